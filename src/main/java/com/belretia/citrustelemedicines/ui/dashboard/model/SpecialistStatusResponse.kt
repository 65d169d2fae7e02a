package com.belretia.citrustelemedicines.ui.dashboard.model

/**
 * Response is a list, so one reply can hold several statuses.
 */
data class SpecialistStatusResponse(
    val Message: String,
    val Response: List<StatusResponse>
)
