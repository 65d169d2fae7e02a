/*
 * Supplies the dialog content for a SocketTimeoutException on the city-list request. It shows the
 * timeout text, and its OK button calls callCitylist to send the request again.
 */
package com.belretia.citrustelemedicines.ui.dashboard.activity

import androidx.appcompat.app.AlertDialog
import com.belretia.citrustelemedicines.R
import com.galrizo.utils.positiveButton

class ErrorTimeoutDialog(private val owner: CallCitylistError) : (AlertDialog.Builder) -> Unit {

    override fun invoke(builder: AlertDialog.Builder) {
        builder.setMessage(owner.activity.resources.getString(R.string.str_timeout))
        builder.positiveButton(owner.activity.getString(R.string.str_ok)) {
            owner.activity.callCitylist()
        }
    }
}
