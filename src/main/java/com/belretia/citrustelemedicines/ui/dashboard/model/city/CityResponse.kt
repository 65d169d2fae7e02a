/*
 * City envelope where a missing "Message" or "Response" key leaves that property null.
 */
package com.belretia.citrustelemedicines.ui.dashboard.model.city

import com.google.gson.annotations.SerializedName

data class CityResponse(
    @SerializedName("Message") val message: String?,
    @SerializedName("Response") val response: Response?
)
