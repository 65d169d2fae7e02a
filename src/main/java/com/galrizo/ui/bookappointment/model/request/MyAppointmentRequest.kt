package com.galrizo.ui.bookappointment.model.request

import com.google.gson.annotations.SerializedName

/**
 * The patient's appointments; timezone is the device's time zone name.
 */
class MyAppointmentRequest {
    @SerializedName("UniqueKey")
    var uniquekey: String? = null

    @SerializedName("Search")
    var search: String? = null

    @SerializedName("Timezone")
    var timezone: String? = null
}
