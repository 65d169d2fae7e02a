/*
 * Carries a guest invitation for an appointment to the server. Gson writes each property under its
 * annotated name, so renaming a Kotlin property leaves the JSON keys unchanged.
 */
package com.galrizo.ui.bookappointment.model.request

import com.google.gson.annotations.SerializedName

/**
 * Invites a guest to an appointment by SMS or email.
 */
class InvitationRequest {
    @SerializedName("UniqueKey")
    var uniquekey: String? = null

    @SerializedName("AppointmentId")
    var appointmentId: String? = null

    @SerializedName("ExtentionNo")
    var extentionNo: String? = null

    @SerializedName("InvitationType")
    var invitationType: String? = null

    @SerializedName("MobileNo")
    var mobileNo: String? = null

    @SerializedName("Date")
    var date: String? = null

    @SerializedName("EmailId")
    var emailid: String? = null
}
