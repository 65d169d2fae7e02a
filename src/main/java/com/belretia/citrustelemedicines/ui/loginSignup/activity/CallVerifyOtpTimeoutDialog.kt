/*
 * Builds the timeout alert: it sets the timeout message and adds an OK button that retries OTP
 * verification through the handler's activity.
 */
package com.belretia.citrustelemedicines.ui.loginSignup.activity

import androidx.appcompat.app.AlertDialog
import com.belretia.citrustelemedicines.R
import com.galrizo.utils.positiveButton

internal class CallVerifyOtpTimeoutDialog(private val outer: CallVerifyOtpErrorHandler) :
    (AlertDialog.Builder) -> Unit {
    override fun invoke(it: AlertDialog.Builder) {
        it.setMessage(outer.activity.resources.getString(R.string.str_timeout))
        it.positiveButton(
            outer.activity.getString(R.string.str_ok)
        ) {
            // Pressing OK starts the whole verification request again.
            outer.activity.callVerifyOTP()
        }
    }
}
