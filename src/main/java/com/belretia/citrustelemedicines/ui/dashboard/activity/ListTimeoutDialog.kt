/*
 * Fills the builder that showDialog hands it with the timeout message and an OK button. It reaches
 * the activity through the handler's activity field, both for strings and for the retry.
 */
package com.belretia.citrustelemedicines.ui.dashboard.activity

import androidx.appcompat.app.AlertDialog
import com.belretia.citrustelemedicines.R
import com.galrizo.utils.positiveButton

/**
 * Dialog for a timeout while loading the list.
 */
internal class ListTimeoutDialog(private val handler: ListErrorHandler) : (AlertDialog.Builder) -> Unit {
    override fun invoke(builder: AlertDialog.Builder) {
        builder.apply {
            setMessage(handler.activity.resources.getString(R.string.str_timeout))
            // OK starts polling again.
            positiveButton(handler.activity.getString(R.string.str_ok)) {
                handler.activity.setTimer()
            }
        }
    }
}
