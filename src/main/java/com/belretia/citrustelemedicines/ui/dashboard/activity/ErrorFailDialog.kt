/*
 * Supplies the dialog content for any city-list error not matched by a specific network type. It
 * shows the generic failure text, and its OK button retries through callCitylist.
 */
package com.belretia.citrustelemedicines.ui.dashboard.activity

import androidx.appcompat.app.AlertDialog
import com.belretia.citrustelemedicines.R
import com.galrizo.utils.positiveButton

class ErrorFailDialog(private val owner: CallCitylistError) : (AlertDialog.Builder) -> Unit {

    override fun invoke(builder: AlertDialog.Builder) {
        builder.setMessage(owner.activity.resources.getString(R.string.str_fail))
        builder.positiveButton(owner.activity.getString(R.string.str_ok)) {
            owner.activity.callCitylist()
        }
    }
}
