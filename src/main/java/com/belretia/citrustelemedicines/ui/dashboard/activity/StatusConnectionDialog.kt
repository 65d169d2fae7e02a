/*
 * Builds a dialog with the connection-problem message. OK reruns specialistCurrentStatus for the
 * activity's doctorId, so the user can retry the status check. It reaches the activity through
 * SpecialistStatusFailureHandler.
 */
package com.belretia.citrustelemedicines.ui.dashboard.activity

import androidx.appcompat.app.AlertDialog
import com.belretia.citrustelemedicines.R
import com.galrizo.utils.positiveButton

internal class StatusConnectionDialog(private val handler: SpecialistStatusFailureHandler) : (AlertDialog.Builder) -> Unit {
    override fun invoke(builder: AlertDialog.Builder) {
        builder.apply {
            setMessage(handler.activity.resources.getString(R.string.str_connection))
            positiveButton(handler.activity.getString(R.string.str_ok)) {
                handler.activity.specialistCurrentStatus(handler.activity.doctorId)
            }
        }
    }
}
