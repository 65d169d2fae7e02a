package com.galrizo.ui.dashboard.model.profile.response

import com.google.gson.annotations.SerializedName

/**
 * A specialist's profile. Gson leaves response or its profile null when the reply lacks them, so
 * readers check both despite the non-null types.
 */
data class DoctorProfileResponse(
    @SerializedName("Message") val message: String,
    @SerializedName("Response") val response: Response
) {
    data class Response(
        @SerializedName("SpecialistProfile") val specialistProfile: SpecialistProfile
    )
}
