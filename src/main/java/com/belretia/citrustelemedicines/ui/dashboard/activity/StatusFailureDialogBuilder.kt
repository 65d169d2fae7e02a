/*
 * Fills an AlertDialog.Builder with the failure message and an OK button that calls
 * specialistCurrentStatus again for the activity.
 */
package com.belretia.citrustelemedicines.ui.dashboard.activity

import androidx.appcompat.app.AlertDialog
import com.belretia.citrustelemedicines.R
import com.galrizo.utils.positiveButton

class StatusFailureDialogBuilder(private val activity: DoctorProfileActivity) : (AlertDialog.Builder) -> Unit {
    override fun invoke(builder: AlertDialog.Builder) {
        builder.setMessage(activity.resources.getString(R.string.str_fail))

        // Retry the status request when the user confirms
        builder.positiveButton(activity.getString(R.string.str_ok), {
            // doctorId is read when the button is pressed, not when the dialog is built.
            activity.specialistCurrentStatus(activity.doctorId)
        })
    }
}
