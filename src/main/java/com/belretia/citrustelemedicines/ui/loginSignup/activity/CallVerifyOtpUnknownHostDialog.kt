/*
 * Builds the alert for an unresolved host. It reuses the connection message that ConnectException
 * shows, and its OK button retries OTP verification.
 */
package com.belretia.citrustelemedicines.ui.loginSignup.activity

import androidx.appcompat.app.AlertDialog
import com.belretia.citrustelemedicines.R
import com.galrizo.utils.positiveButton

internal class CallVerifyOtpUnknownHostDialog(private val outer: CallVerifyOtpErrorHandler) :
    (AlertDialog.Builder) -> Unit {
    override fun invoke(it: AlertDialog.Builder) {
        it.setMessage(outer.activity.resources.getString(R.string.str_connection))
        it.positiveButton(
            outer.activity.getString(R.string.str_ok),
        ) {
            // Each retry calls callVerifyOTP on the handler's activity.
            outer.activity.callVerifyOTP()
        }
    }
}
