/*
 * Serialized by Gson under the names in its annotations; every field starts null, and by default
 * Gson leaves null fields out of the JSON.
 */
package com.galrizo.ui.bookappointment.model.request

import com.google.gson.annotations.SerializedName

/**
 * Changes the password of the logged-in patient.
 */
class ChangePasswordRequest {
    @SerializedName("UniqueKey")
    var uniquekey: String? = null

    @SerializedName("CurrentPassword")
    var currentPassword: String? = null

    @SerializedName("Password")
    var password: String? = null

    @SerializedName("ConfirmPassword")
    var confirmPassword: String? = null
}
