package com.galrizo.ui.loginSignup.model

import com.google.gson.annotations.SerializedName

/**
 * A rating (the smiley picked) and a comment for one appointment.
 */
class SubmitFeedBackRequest {
    @SerializedName("UniqueKey")
    var uniquekey: String? = null

    @SerializedName("AppointmentId")
    var appointmentId: String? = null

    @SerializedName("RatingId")
    var ratingId: Int = 0

    @SerializedName("Comment")
    var comment: String? = null
}
