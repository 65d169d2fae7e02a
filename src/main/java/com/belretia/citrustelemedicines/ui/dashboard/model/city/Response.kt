/*
 * Holds the "CityList" array as a mutable list of CommonModel items, null when that key is
 * missing.
 */
package com.belretia.citrustelemedicines.ui.dashboard.model.city

import com.cyteza.easytouchind.ui.bottomSheet.CommonModel
import com.google.gson.annotations.SerializedName

data class Response(
    @SerializedName("CityList") val cityList: ArrayList<CommonModel>?
)
