/*
 * One entry pairing a specialist id with an integer current-status code, both mapped by Gson
 * names.
 */
package com.belretia.citrustelemedicines.ui.dashboard.model

import com.google.gson.annotations.SerializedName

data class StatusResponse(
    @SerializedName("CurrentStatus") val currentStatus: Int,
    @SerializedName("SpecialistId") val specialistId: Int
)
