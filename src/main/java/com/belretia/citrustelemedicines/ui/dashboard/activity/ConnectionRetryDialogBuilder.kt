/*
 * Configures an AlertDialog.Builder exactly as ConnectionDialogBuilder does, with the
 * str_connection message and an OK button that calls the activity's callDoctorProfile.
 */
package com.belretia.citrustelemedicines.ui.dashboard.activity

import androidx.appcompat.app.AlertDialog

import com.belretia.citrustelemedicines.R
import com.galrizo.utils.positiveButton

class ConnectionRetryDialogBuilder(private val activity: DoctorProfileActivity): (AlertDialog.Builder) -> Unit {
    override fun invoke(it: AlertDialog.Builder) {
        it.setMessage(activity.resources.getString(R.string.str_connection))

        it.positiveButton(activity.getString(R.string.str_ok)) {
            activity.callDoctorProfile()
        }
    }

}
