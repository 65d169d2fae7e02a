/*
 * Configures an AlertDialog.Builder with the str_fail message and an OK button whose click action
 * is empty, so nothing on the activity is called.
 */
package com.belretia.citrustelemedicines.ui.dashboard.activity

import androidx.appcompat.app.AlertDialog

import com.belretia.citrustelemedicines.R
import com.galrizo.utils.positiveButton

class FailureDialogBuilder(private val activity: DoctorProfileActivity): (AlertDialog.Builder) -> Unit {
    override fun invoke(it: AlertDialog.Builder) {
        it.setMessage(activity.resources.getString(R.string.str_fail))

        it.positiveButton(activity.getString(R.string.str_ok)) {
        }
    }

}
