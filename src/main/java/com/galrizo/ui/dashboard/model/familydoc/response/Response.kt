package com.galrizo.ui.dashboard.model.familydoc.response

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Without SerializedName, TotalRecord binds only to the exact JSON key TotalRecord.
 */
data class Response(
        var TotalRecord: String,
        @SerializedName("Familyphysician")
        var familyphysician: ArrayList<Familyphysician> = arrayListOf()
)
