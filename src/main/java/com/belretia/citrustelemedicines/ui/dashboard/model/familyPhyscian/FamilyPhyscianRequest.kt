/*
 * Search text and city id filters plus paging; pageSize and pageNumber are mutable strings that
 * default to empty.
 */
package com.belretia.citrustelemedicines.ui.dashboard.model.familyPhyscian

import com.google.gson.annotations.SerializedName

data class FamilyPhyscianRequest (
    val Search: String?,
    val CityId: String?,
    @SerializedName("PageSize") var pageSize: String = "",
    @SerializedName("PageNumber") var pageNumber: String = "",
)
