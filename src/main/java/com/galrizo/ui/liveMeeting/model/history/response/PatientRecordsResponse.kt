package com.galrizo.ui.liveMeeting.model.history.response

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * An appointment's records of one kind; each row holds the record's named values.
 */
data class PatientRecordsResponse(
    @SerializedName("Message") val message: String,
    @SerializedName("Response") val response: List<JsonObject>
)
