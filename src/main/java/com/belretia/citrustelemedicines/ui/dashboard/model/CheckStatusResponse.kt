package com.belretia.citrustelemedicines.ui.dashboard.model

/**
 * Both fields are non-null types wrapping one CheckStatus payload.
 */
data class CheckStatusResponse(
    val Message: String,
    val Response: CheckStatus
)
