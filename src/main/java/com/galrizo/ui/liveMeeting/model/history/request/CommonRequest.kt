package com.galrizo.ui.liveMeeting.model.history.request

import com.google.gson.annotations.SerializedName

/**
 * The patient's key and the appointment the meeting belongs to.
 */
class CommonRequest {
    @SerializedName("UniqueKey")
    var uniqueKey: String? = null

    @SerializedName("AppointmentId")
    var appointmentId: String? = null
}
