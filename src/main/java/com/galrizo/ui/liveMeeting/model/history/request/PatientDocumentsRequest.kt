package com.galrizo.ui.liveMeeting.model.history.request

import com.google.gson.annotations.SerializedName

/**
 * The documents of one type shared in an appointment; documentType is "id~name".
 */
class PatientDocumentsRequest {
    @SerializedName("UniqueKey")
    var uniqueKey: String? = null

    @SerializedName("AppointmentId")
    var appointmentId: String? = null

    @SerializedName("DocumentType")
    var documentType: String? = null
}
