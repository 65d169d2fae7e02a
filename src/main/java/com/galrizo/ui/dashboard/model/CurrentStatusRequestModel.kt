package com.galrizo.ui.dashboard.model

import com.google.gson.annotations.SerializedName

/**
 * Asks for the live status of the specialists of one speciality and type ("0" for all).
 */
class CurrentStatusRequestModel {
    @SerializedName("SpecialityId")
    var specialityId: String? = null

    @SerializedName("SpecialistType")
    var specialistType: String? = null
}
