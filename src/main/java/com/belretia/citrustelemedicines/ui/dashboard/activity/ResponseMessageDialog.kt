/*
 * Builds the dialog for a status reply whose message is not "Success" and shows that message. OK
 * calls specialistCurrentStatus with the activity's doctorId, so each confirmation runs the status
 * check again.
 */
package com.belretia.citrustelemedicines.ui.dashboard.activity

import androidx.appcompat.app.AlertDialog
import com.belretia.citrustelemedicines.R
import com.belretia.citrustelemedicines.ui.dashboard.model.CheckStatusResponse
import com.galrizo.utils.positiveButton

internal class ResponseMessageDialog(
        private val handler: SpecialistStatusHandler,
        private val response: CheckStatusResponse) : (AlertDialog.Builder) -> Unit {
    override fun invoke(builder: AlertDialog.Builder) {
        builder.apply {
            setMessage(response.message)
            positiveButton(handler.activity.getString(R.string.str_ok)) {
                handler.activity.specialistCurrentStatus(handler.activity.doctorId)
            }
        }
    }
}
