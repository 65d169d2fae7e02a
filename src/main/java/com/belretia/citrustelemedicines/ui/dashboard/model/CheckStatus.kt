package com.belretia.citrustelemedicines.ui.dashboard.model

/**
 * Status is the boolean outcome; StatusMessage is free text alongside it.
 */
data class CheckStatus(
    val Status: Boolean,
    val StatusMessage: String
)
