package com.belretia.citrustelemedicines.ui.dashboard.model.city

/**
 * Both fields are nullable, so check them before reaching CityList.
 */
data class CityResponse(
    val Message: String?,
    val Response: Response?
)
