package com.galrizo.ui.bookappointment.model.response.myappointment

import com.google.gson.annotations.SerializedName

/**
 * The patient's appointments, with the video session the dashboard connects to for live status.
 */
data class MyAppointmentResponse(
    @SerializedName("Message") val message: String,
    @SerializedName("Response") val response: Response
) {
    data class Response(
        @SerializedName("Appointments") val appointments: List<Appointment>,
        @SerializedName("SessionID") val sessionID: String,
        @SerializedName("SessionToken") val sessionToken: String
    )
}
