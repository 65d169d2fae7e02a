package com.galrizo.ui.bookappointment.fragment

import androidx.appcompat.app.AlertDialog
import com.belretia.citrustelemedicines.R
import com.galrizo.utils.positiveButton

/**
 * Shown when the connection is refused or the host cannot be resolved while sending a message.
 * OK resends the same message.
 */
class ConnectDialogHandler(private val handler: SendMessageErrorHandler) : (AlertDialog.Builder) -> Unit {
    override fun invoke(builder: AlertDialog.Builder) {
        builder.setMessage(handler.fragment.resources.getString(R.string.str_connection))
        builder.positiveButton(handler.fragment.getString(R.string.str_ok)) {
            handler.fragment.sendMessage(handler.message, handler.id)
        }
    }
}

/** An unknown host gets the same dialog as a refused connection. */
typealias UnknownHostDialogHandler = ConnectDialogHandler
