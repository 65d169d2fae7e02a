/*
 * Gson fills the Message text and the Specialist list inside Response; a reply without Response
 * leaves it null despite the type.
 */
package com.galrizo.ui.dashboard.model.doctors.response

import com.google.gson.annotations.SerializedName

/**
 * One page of specialists.
 */
data class SpecialistDoctorResponse(
    @SerializedName("Message") val message: String,
    @SerializedName("Response") val response: Response
) {
    data class Response(
        @SerializedName("Specialist") val specialist: List<SpecialistDoctor>
    )
}
