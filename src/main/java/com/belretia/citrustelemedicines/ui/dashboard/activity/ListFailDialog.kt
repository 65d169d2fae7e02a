/*
 * Sets up the generic failure dialog with an OK button that calls setTimer on the activity.
 * ListErrorHandler uses it for errors that are neither timeouts nor connection failures.
 */
package com.belretia.citrustelemedicines.ui.dashboard.activity

import androidx.appcompat.app.AlertDialog
import com.belretia.citrustelemedicines.R
import com.galrizo.utils.positiveButton

internal class ListFailDialog(private val handler: ListErrorHandler) : (AlertDialog.Builder) -> Unit {
    override fun invoke(builder: AlertDialog.Builder) {
        builder.apply {
            setMessage(handler.activity.resources.getString(R.string.str_fail))
            // OK starts polling again, so the user can retry the load.
            positiveButton(handler.activity.getString(R.string.str_ok)) {
                handler.activity.setTimer()
            }
        }
    }
}
