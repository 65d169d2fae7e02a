package com.belretia.citrustelemedicines.ui.liveMeeting.model.prescription

import com.google.gson.annotations.SerializedName

/**
 * Asks for the download URL of an appointment's prescription.
 */
class PrescprionRequest {
    @SerializedName("UniqueKey")
    var uniqueKey: String? = null

    @SerializedName("AppointmentId")
    var appointmentId: String? = null
}
