/*
 * Checks a specialist-status response for the given id in two steps. Only the exact string
 * "Success" counts as a successful call. Any other message is shown with an OK that reruns
 * specialistCurrentStatus for the same id.
 */
package com.belretia.citrustelemedicines.ui.dashboard.activity

import android.content.Intent
import com.belretia.citrustelemedicines.R
import com.belretia.citrustelemedicines.ui.dashboard.model.CheckStatusResponse
import com.galrizo.utils.positiveButton
import com.galrizo.utils.showDialog

/** Opens the doctor profile when the specialist is available, otherwise shows the returned status message. */
internal class SpecialistCurrentStatusHandler(private val activity: FamilyDoctorActivity, private val id : String) : (CheckStatusResponse) -> Unit {
    override fun invoke(it: CheckStatusResponse) {
        if (it.message =="Success") {
            if (it.response.status) {
                // The profile screen gets the id plus fixed SpecialistId "0" and SpecialistType
                // "2" extras.
                val intent = Intent(activity, DoctorProfileActivity::class.java)
                intent.putExtra("id", id)
                intent.putExtra("SpecialistId", "0")
                intent.putExtra("SpecialistType", "2")
                activity.startActivity(intent)
            } else {
                // This dialog can be dismissed by an outside touch, and its OK adds no action.
                activity.showDialog(isTouchOutside = true) {
                    setMessage(it.response.statusMessage)
                    positiveButton(activity.getString(R.string.str_ok)) {}
                }
            }
        } else {
            activity.showDialog {
                setMessage(it.message)
                positiveButton(activity.getString(R.string.str_ok)) { activity.specialistCurrentStatus(id) }
            }
        }
    }
}
