/*
 * Top-level Gson result: a Message string plus a Response holding the physician list.
 */
package com.galrizo.ui.dashboard.model.familydoc.response

import com.google.gson.annotations.SerializedName

data class FamilyDoctorResponse(
        @SerializedName("Message")
        var message: String,
        @SerializedName("Response")
        var response: Response)
