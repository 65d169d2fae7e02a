package com.belretia.citrustelemedicines.ui.dashboard.model.city

import com.cyteza.easytouchind.ui.bottomSheet.CommonModel

/**
 * CityList may be null as well as empty; handle both cases.
 */
data class Response(
    val CityList: ArrayList<CommonModel>?
)
