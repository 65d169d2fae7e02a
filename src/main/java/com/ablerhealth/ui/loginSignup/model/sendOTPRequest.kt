package com.ablerhealth.ui.loginSignup.model

import com.google.gson.annotations.SerializedName

/**
 * The full mobile number, country code first, with no separator.
 */
data class sendOTPRequest(
    @SerializedName("MobileNo") val mobileNo: String
)
