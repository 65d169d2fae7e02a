/*
 * Gson builds each family physician in Response's list, binding each property to its
 * @SerializedName key; Serializable allows Java serialization of the whole object.
 */
package com.galrizo.ui.dashboard.model.familydoc.response

import com.belretia.citrustelemedicines.base.BaseData
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Unlike SpecialistDoctor, this adds an EnablePayment flag and types Salutation as a non-null
 * String.
 */
data class Familyphysician(
        @SerializedName("City")
        var city: String,
        @SerializedName("FirstName")
        var firstName: String,
        @SerializedName("Id")
        var id: Int,
        @SerializedName("EnablePayment")
        var EnablePayment: Boolean,
        @SerializedName("ImageName")
        var imageName: String,
        @SerializedName("LastName")
        var lastName: String,
        @SerializedName("Qualification")
        var qualification: String,
        @SerializedName("Salutation")
        var salutation: String,
        @SerializedName("Speciality")
        var speciality: String) : Serializable, BaseData
