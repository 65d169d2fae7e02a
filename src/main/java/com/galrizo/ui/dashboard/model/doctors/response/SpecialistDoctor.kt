/*
 * Gson fills one specialist doctor by matching each property to the capitalised JSON key named in
 * its @SerializedName annotation.
 */
package com.galrizo.ui.dashboard.model.doctors.response

import com.belretia.citrustelemedicines.base.BaseData
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Salutation is Any?, so a JSON null or any value type is accepted.
 */
data class SpecialistDoctor(
    @SerializedName("City")
    var city: String,
    @SerializedName("FirstName")
    var firstName: String,
    @SerializedName("Id")
    var id: Int,
    @SerializedName("ImageName")
    var imageName: String,
    @SerializedName("LastName")
    var lastName: String,
    @SerializedName("Qualification")
    var qualification: String,
    @SerializedName("Salutation")
    var salutation: Any?,
    @SerializedName("Speciality")
    var speciality: String
) :  BaseData, Serializable
