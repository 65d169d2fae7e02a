package com.galrizo.ui.liveMeeting.model.history.response.anatomical

import com.google.gson.annotations.SerializedName

/**
 * The anatomical conditions marked in an appointment.
 */
data class AnatomicalListResponse(
    @SerializedName("Message") val message: String,
    @SerializedName("Response") val response: List<AnatomicalResponse>
)
