package com.belretia.citrustelemedicines.ui.loginSignup.model.response

import com.google.gson.annotations.SerializedName

/**
 * The uniquekey in response identifies the OTP that was sent; verification sends it back.
 */
data class SendOTPResponse(
    @SerializedName("Message") val message: String?,
    @SerializedName("Response") val response: Response?
) {
    data class Response(
        @SerializedName("UniqueKey") val uniquekey: String?
    )
}
