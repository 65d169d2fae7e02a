/*
 * Carries a specialist's profile as Gson parses it from JSON, with each property bound to a
 * capitalised JSON key through SerializedName. The profile nests a list of Services entries and a
 * list of PartnerClinic entries. It implements Serializable so that a whole profile can be passed
 * on in one piece.
 */
package com.galrizo.ui.dashboard.model.profile.response

import com.belretia.citrustelemedicines.ui.dashboard.model.profile.response.PartnerClinic
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Most properties are nullable and mutable. Gson fills them by reflection, so the non-null types
 * on expertiseSkill, specialistKeySkills, isPartner and partnerClinics are not checked while
 * parsing. ShortSummary's empty default applies only when the constructor is called directly.
 */
data class SpecialistProfile(

    @SerializedName("City")
    var city: String?,

    @SerializedName("CurrentRole")
    var currentRole: String?,

    @SerializedName("ExpertiseSkill")
    var expertiseSkill: String,

    @SerializedName("FirstName")
    var firstName: String?,

    @SerializedName("Id")
    var id: Int?,

    @SerializedName("ImageName")
    var imageName: String?,

    @SerializedName("LanguageKnown")
    var languageKnown: String?,

    @SerializedName("LastName")
    var lastName: String?,

    @SerializedName("Qualifications")
    var qualifications: String?,

    @SerializedName("Salutation")
    var salutation: String?,

    @SerializedName("SignificantPastRoles")
    var significantPastRoles: String?,

    @SerializedName("SpecialistKeySkills")
    var specialistKeySkills: String,

    @SerializedName("Speciality")
    var speciality: String?,

    @SerializedName("SpecialCreadentailsorAwards")
    var specialCreadentailsorAwards: String?,

    @SerializedName("ContributiontoHelthcareeducation")
    var contributiontoHelthcareeducation: String?,

    @SerializedName("EnablePayment")
    var enablePayment: Boolean?,

    @SerializedName("Fees")
    var fees: String?,

    @SerializedName("Services")
    val services: ArrayList<Services>?,

    @SerializedName("ShortSummary")
    val ShortSummary: String? = "",

    @SerializedName("IsPartner")
    var isPartner: Boolean,

    @SerializedName("PartnerClinics")
    val partnerClinics: List<PartnerClinic>

):Serializable
