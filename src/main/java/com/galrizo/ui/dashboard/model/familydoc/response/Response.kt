package com.galrizo.ui.dashboard.model.familydoc.response

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * totalRecord binds to the JSON key TotalRecord and holds the count as text.
 */
data class Response(
        @SerializedName("TotalRecord")
        var totalRecord: String,
        @SerializedName("Familyphysician")
        var familyphysician: ArrayList<Familyphysician> = arrayListOf()
)
