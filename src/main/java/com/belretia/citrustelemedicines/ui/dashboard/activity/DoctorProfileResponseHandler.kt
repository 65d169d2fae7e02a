/*
 * Applies a DoctorProfileResponse to DoctorProfileActivity. It calls hideProgress first; on a
 * "Success" message it stores the specialist profile, services, id and partner clinics on the
 * activity, calls setTimer and fills the profile views; otherwise it shows the server's message in
 * a dialog. Text fields use "~" as a line-break marker, which becomes a newline before display,
 * and three of them are also decoded as HTML. Each view is looked up by id on every call, so the
 * activity's layout must already be set.
 */
package com.belretia.citrustelemedicines.ui.dashboard.activity

import android.text.Html
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.belretia.citrustelemedicines.R
import com.galrizo.ui.dashboard.model.profile.response.DoctorProfileResponse
import com.galrizo.utils.hideProgress
import com.galrizo.utils.positiveButton
import com.galrizo.utils.showDialog

class DoctorProfileResponseHandler(
    private val activity: DoctorProfileActivity
) : (DoctorProfileResponse) -> Unit {
    override fun invoke(it: DoctorProfileResponse) {
        activity.hideProgress()
        // Only the exact, case-sensitive text "Success" counts; any other message, including a
        // differently cased one, goes to the dialog below.
        if (it.message == "Success") {
            // With Success but no specialistProfile, nothing happens after hideProgress: no view
            // changes and no dialog appears.
            if (it.response.specialistProfile != null) {
                activity.specialistProfile = it.response.specialistProfile
                // services must be non-null here; otherwise the !! throws NullPointerException
                // before any view is touched.
                activity.serviceList = it.response.specialistProfile.services!!
                activity.doctorId = it.response.specialistProfile.id.toString()

                // Clinics are appended to the activity's partnerList, which is not cleared here,
                // so each successful response adds to the clinics already held.
                if (it.response.specialistProfile.partnerClinics!=null) {
                    activity.partnerList.addAll(it.response.specialistProfile.partnerClinics)
                }
                // setTimer runs only after specialistProfile, serviceList, doctorId and
                // partnerList are stored on the activity.
                activity.setTimer()

                // apply runs even when fees is null, so the inner null check is what skips the
                // text; "A~B" shows as A and B on two lines.
                it.response.specialistProfile.fees.apply {
                    if (it.response.specialistProfile.fees != null) {
                        activity.findViewById<TextView>(R.id.txtConsultant).text =
                            it.response.specialistProfile.fees!!.replace("~", "\n", true)
                    }
                }

                // Glide shows the no_profile drawable in ivDoctorProfile while imageName loads.
                Glide.with(activity).load(it.response.specialistProfile.imageName).apply(
                    RequestOptions().placeholder(
                        R.drawable.no_profile
                    )
                ).into(activity.findViewById<ImageView>(R.id.ivDoctorProfile))

                // A null or empty role leaves tvCurrentRole unchanged.
                if (it.response.specialistProfile.currentRole != null && it.response.specialistProfile.currentRole != "") {
                    var currentRole = it.response.specialistProfile.currentRole
                    currentRole = currentRole!!.replace("~", "\n", true)
                    activity.findViewById<TextView>(R.id.tvCurrentRole).text = currentRole
                }

                // A missing or empty part stays "", so no "null" appears in the name.
                var salutation: String? = ""
                var firstName: String? = ""
                var lastName: String? = ""
                if (it.response.specialistProfile.salutation != "" && it.response.specialistProfile.salutation != null
                ) {
                    salutation = it.response.specialistProfile.salutation?.replace("~", "\n", true)
                }
                if (it.response.specialistProfile.firstName != "" && it.response.specialistProfile.firstName != null
                ) {
                    firstName = it.response.specialistProfile.firstName?.replace("~", "\n", true)
                }
                if (it.response.specialistProfile.lastName != "" && it.response.specialistProfile.lastName != null
                ) {
                    lastName = it.response.specialistProfile.lastName?.replace("~", "\n", true)
                }
                // Empty parts still keep their separating spaces: salutation "Dr", no first name
                // and last name "X" give "Dr  X" with two spaces.
                activity.findViewById<TextView>(R.id.tvDocName).text = "$salutation $firstName $lastName"


                // Only null is checked for qualifications, past roles and languages, so an empty
                // string still overwrites the view with blank text.
                if (it.response.specialistProfile.qualifications != null) {
                    activity.findViewById<TextView>(R.id.tvQuali).text =
                        it.response.specialistProfile.qualifications!!.replace("~", "\n", true)
                }

                if (it.response.specialistProfile.significantPastRoles != null) {
                    activity.findViewById<TextView>(R.id.tvSigRoles).text =
                        it.response.specialistProfile.significantPastRoles!!.replace("~", "\n", true)
                }

                if (it.response.specialistProfile.specialCreadentailsorAwards != null) {
                    activity.findViewById<TextView>(R.id.tvSpecialAwards).text =
                        it.response.specialistProfile.specialCreadentailsorAwards!!.replace("~", "\n", true)
                    // The text is decoded as HTML twice, so escaped markup such as "&lt;b&gt;"
                    // first turns into "<b>" and then into bold text.
                    activity.findViewById<TextView>(R.id.tvSpecialAwards).text =
                        Html.fromHtml(
                            Html.fromHtml(activity.findViewById<TextView>(R.id.tvSpecialAwards).text.toString()).toString()
                        )
                }


                // Uses the same two-step HTML decoding as the awards text above.
                if (it.response.specialistProfile.contributiontoHelthcareeducation != null) {
                    activity.findViewById<TextView>(R.id.tvContribution).text =
                        it.response.specialistProfile.contributiontoHelthcareeducation!!.replace("~", "\n", true)
                    activity.findViewById<TextView>(R.id.tvContribution).text =
                        Html.fromHtml(
                            Html.fromHtml(activity.findViewById<TextView>(R.id.tvContribution).text.toString()).toString()
                        )
                }

                // The view is filled if either skill text is non-null and non-empty; equals("",
                // true) on null gives false, so only the != null checks keep out null.
                if (
                    (it.response.specialistProfile.expertiseSkill !=
                            null &&
                            !it.response.specialistProfile.expertiseSkill.equals("", true)) || (
                            !it.response.specialistProfile.specialistKeySkills.equals(
                                "",
                                true
                            ) &&
                                    it.response.specialistProfile.specialistKeySkills != null
                            )
                ) {
                    // The two texts are joined by one space, with orEmpty for a missing one:
                    // expertise "A~B" and null key skills give A, a newline, B and a trailing
                    // space.
                    activity.findViewById<TextView>(R.id.tvSpeInterest).text =
                        "${it.response.specialistProfile.expertiseSkill.orEmpty().replace(
                            "~",
                            "\n",
                            true
                        )} ${it.response.specialistProfile.specialistKeySkills.orEmpty().replace(
                            "~",
                            "\n",
                            true
                        )}"

                    activity.findViewById<TextView>(R.id.tvSpeInterest).text =
                        Html.fromHtml(
                            Html.fromHtml(activity.findViewById<TextView>(R.id.tvSpeInterest).text.toString()).toString()
                        )
                }


                if (it.response.specialistProfile.languageKnown != null) {
                    activity.findViewById<TextView>(R.id.tvlang).text =
                        it.response.specialistProfile.languageKnown!!.replace("~", "\n", true)
                }
            }
        } else {
            // The dialog shows the server's message, and its OK button calls callDoctorProfile on
            // the activity.
            activity.showDialog {
                setMessage(it.message)
                positiveButton(activity.getString(R.string.str_ok)) {
                    activity.callDoctorProfile()
                }
            }
        }
    }
}
