package com.galrizo.ui.bookappointment.model.request

import com.google.gson.annotations.SerializedName

/**
 * One page of the patient's wallet transactions, optionally for one clinic.
 */
class SummaryConsultationRequest {
    @SerializedName("UniqueKey")
    var uniquekey: String? = null

    @SerializedName("PageNumber")
    var pageNumber: String? = null

    @SerializedName("PageSize")
    var pageSize: String? = null

    @SerializedName("ClinicId")
    var clinicId: String? = null
}
