package com.galrizo.ui.loginSignup.model.response.login

import com.google.gson.annotations.SerializedName

/**
 * The reply to password login and to OTP verification. response is null when the login failed.
 */
data class LoginResponse(
    @SerializedName("Message") val message: String?,
    @SerializedName("Response") val response: Response?
) {
    /**
     * isRegistered is false for a verified mobile number that has no account yet.
     */
    data class Response(
        @SerializedName("UniqueKey") val uniquekey: String,
        @SerializedName("PatientID") val patientID: Int?,
        @SerializedName("FirstName") val firstName: String?,
        @SerializedName("LastName") val lastName: String?,
        @SerializedName("IsRegistered") val isRegistered: Boolean
    )
}
