/*
 * Supplies the dialog content for an UnknownHostException on the city-list request. It reuses the
 * connection message shown for ConnectException, and its OK button retries through callCitylist.
 */
package com.belretia.citrustelemedicines.ui.dashboard.activity

import androidx.appcompat.app.AlertDialog
import com.belretia.citrustelemedicines.R
import com.galrizo.utils.positiveButton

class ErrorUnknownHostDialog(private val owner: CallCitylistError) : (AlertDialog.Builder) -> Unit {

    override fun invoke(builder: AlertDialog.Builder) {
        builder.setMessage(owner.activity.resources.getString(R.string.str_connection))
        builder.positiveButton(owner.activity.getString(R.string.str_ok)) {
            owner.activity.callCitylist()
        }
    }
}
