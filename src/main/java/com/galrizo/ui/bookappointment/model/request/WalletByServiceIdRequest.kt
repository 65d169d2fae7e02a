package com.galrizo.ui.bookappointment.model.request

import com.google.gson.annotations.SerializedName

/**
 * The wallets usable for a service, and the payment that confirms a booking from one of them
 * (freeSlots is "0" for an instant consult).
 */
class WalletByServiceIdRequest {
    @SerializedName("UniqueKey")
    var uniquekey: String? = null

    @SerializedName("ServiceId")
    var serviceId: String? = null

    @SerializedName("FreeSlots")
    var freeSlots: String? = null

    @SerializedName("ClinicId")
    var clinicId: String? = null
}
