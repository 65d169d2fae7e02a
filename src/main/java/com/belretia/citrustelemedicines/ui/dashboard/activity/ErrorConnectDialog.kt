/*
 * Supplies the dialog content for a ConnectException on the city-list request. It shows the
 * connection message and an OK button whose action calls callCitylist to retry.
 */
package com.belretia.citrustelemedicines.ui.dashboard.activity

import androidx.appcompat.app.AlertDialog
import com.belretia.citrustelemedicines.R
import com.galrizo.utils.positiveButton

class ErrorConnectDialog(private val owner: CallCitylistError) : (AlertDialog.Builder) -> Unit {

    override fun invoke(builder: AlertDialog.Builder) {
        builder.setMessage(owner.activity.resources.getString(R.string.str_connection))
        builder.positiveButton(owner.activity.getString(R.string.str_ok)) {
            owner.activity.callCitylist()
        }

    }
}
