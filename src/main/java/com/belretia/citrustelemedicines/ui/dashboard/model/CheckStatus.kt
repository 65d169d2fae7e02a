/*
 * Gson-mapped result pairing a boolean "Status" flag with its "StatusMessage" text.
 */
package com.belretia.citrustelemedicines.ui.dashboard.model

import com.google.gson.annotations.SerializedName

data class CheckStatus(
    @SerializedName("Status") val status: Boolean,
    @SerializedName("StatusMessage") val statusMessage: String
)
