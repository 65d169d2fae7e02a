package com.galrizo.ui.bookappointment.model.response

import com.google.gson.annotations.SerializedName

/**
 * The outcome of a guest invitation; response is the text shown to the patient.
 */
data class InvitationResponse(
    @SerializedName("Message") val message: String,
    @SerializedName("Response") val response: String,
    @SerializedName("AppointmentId") val appointmentId: String?
)
