/*
 * Gson envelope pairing a top-level "Message" string with one nested CheckStatus under "Response".
 */
package com.belretia.citrustelemedicines.ui.dashboard.model

import com.google.gson.annotations.SerializedName

data class CheckStatusResponse(
    @SerializedName("Message") val message: String,
    @SerializedName("Response") val response: CheckStatus
)
