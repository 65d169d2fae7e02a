package com.galrizo.ui.loginSignup.model

import com.google.gson.annotations.SerializedName

/**
 * Password login. The device token goes in androidDeviceID; iosDeviceID stays empty on Android.
 */
data class LoginRequest(
    @SerializedName("Password") val password: String?,
    @SerializedName("Username") val username: String?,
    @SerializedName("IsAndroid") val isAndroid: Boolean,
    @SerializedName("AndroidDeviceID") val androidDeviceID: String?,
    @SerializedName("IosDeviceID") val iosDeviceID: String?
)
