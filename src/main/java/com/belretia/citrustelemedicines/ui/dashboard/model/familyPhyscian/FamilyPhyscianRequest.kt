package com.belretia.citrustelemedicines.ui.dashboard.model.familyPhyscian

import com.google.gson.annotations.SerializedName

data class FamilyPhyscianRequest (
    val Search: String?,
    val CityId: String?,
    @SerializedName("PageSize") var PageSize: String = "",
    @SerializedName("PageNumber") var PageNumber: String = "",
)
