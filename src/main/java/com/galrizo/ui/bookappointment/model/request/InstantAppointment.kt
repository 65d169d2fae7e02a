package com.galrizo.ui.bookappointment.model.request

import com.google.gson.annotations.SerializedName

/**
 * Names the patient and the specialist of an instant consult; the prescription and summary
 * downloads send it with only uniquekey and appointmentId.
 */
class InstantAppointment {
    @SerializedName("UniqueKey")
    var uniquekey: String? = null

    @SerializedName("SpecialistId")
    var specialistId: String? = null

    @SerializedName("ServiceId")
    var serviceId: String? = null

    @SerializedName("AppointmentId")
    var appointmentId: String? = null
}
