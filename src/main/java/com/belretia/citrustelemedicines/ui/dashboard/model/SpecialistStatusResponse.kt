/*
 * Gson envelope holding a "Message" string and a "Response" list of StatusResponse entries.
 */
package com.belretia.citrustelemedicines.ui.dashboard.model

import com.google.gson.annotations.SerializedName

data class SpecialistStatusResponse(
    @SerializedName("Message") val message: String,
    @SerializedName("Response") val response: List<StatusResponse>
)
