package com.ablerhealth.ui.loginSignup.model

import com.google.gson.annotations.SerializedName

/**
 * The code the user typed, with the uniquekey that the send-OTP reply handed out.
 */
data class VerifyOTPRequest(
    @SerializedName("AndroidDeviceID") val androidDeviceID: String?,
    @SerializedName("IosDeviceID") val iosDeviceID: String?,
    @SerializedName("IsAndroid") val isAndroid: Boolean,
    @SerializedName("OTP") val otp: String,
    @SerializedName("UniqueKey") val uniquekey: String
)
