package com.galrizo.ui.dashboard.model

import com.google.gson.annotations.SerializedName

/**
 * An id with optional paging: the speciality id for the specialist list, the specialist id for a
 * profile.
 */
class BaseRequestModel {
    @SerializedName("Id")
    var id: String? = null

    @SerializedName("PageSize")
    var pageSize: String? = null

    @SerializedName("PageNumber")
    var pageNumber: String? = null
}
