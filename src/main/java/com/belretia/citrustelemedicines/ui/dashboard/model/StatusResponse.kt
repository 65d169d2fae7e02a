package com.belretia.citrustelemedicines.ui.dashboard.model

/**
 * CurrentStatus is a plain Int code, paired with its specialist's id.
 */
data class StatusResponse(
    val CurrentStatus: Int,
    val SpecialistId: Int
)
