/*
 * Builds the generic failure alert. It shows the fail message and adds an OK button that runs
 * callVerifyOTP again on the handler's activity.
 */
package com.belretia.citrustelemedicines.ui.loginSignup.activity

import androidx.appcompat.app.AlertDialog
import com.belretia.citrustelemedicines.R
import com.galrizo.utils.positiveButton

internal class CallVerifyOtpFailDialog(private val outer:CallVerifyOtpErrorHandler):(AlertDialog.Builder) -> Unit{
    override fun invoke(it: AlertDialog.Builder) {
        it.setMessage(outer.activity.resources.getString(R.string.str_fail))
        it.positiveButton(
            outer.activity.getString(R.string.str_ok),
        ) {
           // The retry goes back through the same request, so a repeated failure reaches the error
           // handler again.
           outer.activity.callVerifyOTP()
        }
    }
}
