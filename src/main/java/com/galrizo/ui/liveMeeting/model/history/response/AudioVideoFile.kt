package com.galrizo.ui.liveMeeting.model.history.response

import com.google.gson.annotations.SerializedName

/**
 * A shared file; document is its URL.
 */
data class AudioVideoFile(
    @SerializedName("Document") val document: String
)
