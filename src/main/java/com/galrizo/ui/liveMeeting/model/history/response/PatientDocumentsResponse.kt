package com.galrizo.ui.liveMeeting.model.history.response

import com.google.gson.annotations.SerializedName

/**
 * The files the patient shared in an appointment.
 */
data class PatientDocumentsResponse(
    @SerializedName("Message") val message: String,
    @SerializedName("Response") val response: List<AudioVideoFile>
)
