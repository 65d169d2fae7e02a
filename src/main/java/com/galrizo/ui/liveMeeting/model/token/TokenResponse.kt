package com.galrizo.ui.liveMeeting.model.token

import com.google.gson.annotations.SerializedName

/**
 * The video session of an appointment; message is "Token Generated" when the fields are set.
 */
data class TokenResponse(
    @SerializedName("Message") val message: String?,
    @SerializedName("ApiKey") val apiKey: String,
    @SerializedName("SessionId") val sessionId: String,
    @SerializedName("Token") val token: String
)
