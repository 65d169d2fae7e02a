/*
 * Builds the dialog for a "Success" reply whose status is false. The server's statusMessage is the
 * text. OK runs NoOpIntAction, so pressing it starts no further work.
 */
package com.belretia.citrustelemedicines.ui.dashboard.activity

import androidx.appcompat.app.AlertDialog
import com.belretia.citrustelemedicines.R
import com.belretia.citrustelemedicines.ui.dashboard.model.CheckStatusResponse
import com.galrizo.utils.positiveButton

internal class ResponseFailureDialog(
        private val handler: SpecialistStatusHandler,
        private val response: CheckStatusResponse) : (AlertDialog.Builder) -> Unit {
    override fun invoke(builder: AlertDialog.Builder) {
        builder.apply {
            setMessage(response.response.statusMessage)
            positiveButton(handler.activity.getString(R.string.str_ok), NoOpIntAction)
        }
    }
}
