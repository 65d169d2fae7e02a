/*
 * Holds one service entry that Gson reads from JSON: a numeric id, a service name, and a fee kept
 * as text.
 */
package com.galrizo.ui.dashboard.model.profile.response

import com.belretia.citrustelemedicines.base.BaseData
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * isSelected has no SerializedName, so Gson maps it by its own field name, and it starts as false.
 */
data class Services(

    @SerializedName("Id")
    val id: Int,

    @SerializedName("ServiceName")
    val serviceName: String,

    @SerializedName("Fees")
    val fees: String,

    val isSelected: Boolean = false

):Serializable,BaseData
