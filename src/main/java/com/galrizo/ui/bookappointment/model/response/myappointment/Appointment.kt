package com.galrizo.ui.bookappointment.model.response.myappointment

import com.belretia.citrustelemedicines.base.BaseData
import com.google.gson.annotations.SerializedName

/**
 * One of the patient's appointments. isBlink and isBusyDoctor are screen state set from live
 * signals; the server does not send them.
 */
data class Appointment(
    @SerializedName("Id") val id: Int,
    @SerializedName("SpecialistId") val specialistId: Int,
    @SerializedName("SpecialistName") val specialistName: String?,
    @SerializedName("AppointmentDate") val appointmentDate: String?,
    @SerializedName("AppointmentTime") val appointmentTime: String?,
    @SerializedName("AppointmentType") val appointmentType: String?,
    @SerializedName("AppointmentStatus") var appointmentStatus: String?,
    @SerializedName("IsGoliveEnable") var isGoliveEnable: Boolean,
    @SerializedName("RefundType") val refundType: Boolean,
    var isBlink: Boolean = false,
    var isBusyDoctor: Boolean = false
) : BaseData
