/*
 * Builds the timeout dialog for CallLoginErrorHandler, with the timeout message and an OK button
 * that retries the login by calling callLogin on that handler's login activity.
 */
package com.belretia.citrustelemedicines.ui.loginSignup.activity

import androidx.appcompat.app.AlertDialog
import com.belretia.citrustelemedicines.R
import com.galrizo.utils.positiveButton

class CallLoginTimeoutDialog(private val outer: CallLoginErrorHandler) : (AlertDialog.Builder) -> Unit {
    override fun invoke(it: AlertDialog.Builder) {
        it.setMessage(outer.loginActivity.resources.getString(R.string.str_timeout))
        it.positiveButton(outer.loginActivity.getString(R.string.str_ok)) {
            outer.loginActivity.callLogin()
        }
    }

}
