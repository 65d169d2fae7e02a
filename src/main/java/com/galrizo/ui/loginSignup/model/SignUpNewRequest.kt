/*
 * Holds the registration form as Gson writes it, with each property under its annotated server
 * name.
 */
package com.galrizo.ui.loginSignup.model

import com.google.gson.annotations.SerializedName

/**
 * Registration by mobile number or by email; fields left null are not sent.
 */
class SignUpNewRequest {
    @SerializedName("Salutation")
    var salutation: String? = null

    @SerializedName("FirstName")
    var firstName: String? = null

    @SerializedName("LastName")
    var lastName: String? = null

    @SerializedName("EmailId")
    var emailid: String? = null

    @SerializedName("Password")
    var password: String? = null

    @SerializedName("ConfirmPassword")
    var confirmPassword: String? = null

    @SerializedName("Gender")
    var gender: String? = null

    @SerializedName("Country")
    var country: String? = null

    @SerializedName("City")
    var city: String? = null

    @SerializedName("State")
    var state: String? = null

    /**
     * Filled for registration by mobile number; an email sign-up can leave it null so that it is
     * not sent.
     */
    @SerializedName("MobileNo")
    var mobileNo: String? = null

    @SerializedName("NationalID")
    var nationalID: String? = null

    /**
     * The Boolean flags start false and are always sent, unlike the null strings.
     */
    @SerializedName("TermsandCondition")
    var termsandCondition: Boolean = false

    @SerializedName("Cookies")
    var cookies: Boolean = false

    @SerializedName("IsAge")
    var isAge: Boolean = false

    @SerializedName("IsAndroid")
    var isAndroid: Boolean = false

    @SerializedName("AndroidDeviceID")
    var androidDeviceID: String? = null
}
