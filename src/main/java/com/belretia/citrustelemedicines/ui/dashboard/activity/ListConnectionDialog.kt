package com.belretia.citrustelemedicines.ui.dashboard.activity

import androidx.appcompat.app.AlertDialog
import com.belretia.citrustelemedicines.R
import com.galrizo.utils.positiveButton

/**
 * Dialog for a connection failure while loading the list.
 */
internal class ListConnectionDialog(private val handler: ListErrorHandler) : (AlertDialog.Builder) -> Unit {
    override fun invoke(builder: AlertDialog.Builder) {
        builder.apply {
            setMessage(handler.activity.resources.getString(R.string.str_connection))
            // OK starts polling again, so the dialog also works as a retry prompt.
            positiveButton(handler.activity.getString(R.string.str_ok)) {
                handler.activity.setTimer()
            }
        }
    }
}
