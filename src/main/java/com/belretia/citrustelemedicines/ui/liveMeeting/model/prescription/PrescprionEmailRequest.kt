package com.belretia.citrustelemedicines.ui.liveMeeting.model.prescription

import com.google.gson.annotations.SerializedName

/**
 * Sends an appointment's prescription to an email address.
 */
class PrescprionEmailRequest {
    @SerializedName("UniqueKey")
    var uniqueKey: String? = null

    @SerializedName("AppointmentId")
    var appointmentId: String? = null

    @SerializedName("EmailId")
    var emailId: String? = null
}
