package com.galrizo.ui.liveMeeting.model.sendMessage

import com.google.gson.annotations.SerializedName

/**
 * A text message from the patient to a specialist.
 */
class SendMessageRequest {
    @SerializedName("UniqueKey")
    var uniqueKey: String? = null

    @SerializedName("SpecialistId")
    var specialistId: String? = null

    @SerializedName("TextMessage")
    var textMessage: String? = null
}
