package com.galrizo.ui.liveMeeting.model.history.response.anatomical

import com.google.gson.annotations.SerializedName

/**
 * One anatomical condition marked in an appointment; imageName is the URL of its picture.
 */
data class AnatomicalResponse(
    @SerializedName("AnatomicalConditions") val anatomicalConditions: AnatomicalConditions
) {
    data class AnatomicalConditions(
        @SerializedName("ImageName") val imageName: String
    )
}
