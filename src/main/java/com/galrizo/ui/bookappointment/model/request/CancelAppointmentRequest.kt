package com.galrizo.ui.bookappointment.model.request

import com.google.gson.annotations.SerializedName

/**
 * Cancels an appointment, or asks for its refund, with the patient's reason.
 */
class CancelAppointmentRequest {
    @SerializedName("UniqueKey")
    var uniquekey: String? = null

    @SerializedName("AppointmentId")
    var appointmentId: String? = null

    @SerializedName("Reason")
    var reason: String? = null
}
