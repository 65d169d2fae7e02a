/*
 * Holds one partner clinic record as read from JSON, with each property filled from the key of the
 * same name; the class also implements Java Serializable and BaseData.
 */
package com.belretia.citrustelemedicines.ui.dashboard.model.profile.response

import com.belretia.citrustelemedicines.base.BaseData
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Renaming a property changes its JSON key unless it has a SerializedName, as telephoneNo does.
 * Gson skips Kotlin null checks, so a missing key leaves a non-null String null.
 */
data class PartnerClinic(
    val Address: Any?,
    val City: String,
    val CliEncryptedId: Any?,
    val ConfirmPassword: String,
    val Country: Any?,
    val CreatedBy: Int,
    val CreatedDate: String,
    val EncryptedId: String,
    val Id: Int,
    val ImagePath: String,
    val IsFav: Boolean,
    val IsPartner: Boolean,
    val IsPasswordEnabled: Boolean,
    val Name: String,
    val Password: String,
    @SerializedName("TelephoneNo") val telephoneNo: String,
    val ThumbnailImage: Any?,
    val UpdatedBy: Int,
    val UpdatedDate: String
):Serializable, BaseData
