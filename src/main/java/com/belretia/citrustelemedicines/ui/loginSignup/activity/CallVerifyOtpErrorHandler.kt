/*
 * Handles a failed OTP verification call on the login screen. It first hides the progress
 * indicator, then chooses an alert by exception type and shows it through showDialog on the same
 * activity. Every alert's OK button calls callVerifyOTP again, so each failure can be retried. An
 * exception thrown while building or showing a dialog is caught and printed, not propagated.
 */
package com.belretia.citrustelemedicines.ui.loginSignup.activity

import com.galrizo.utils.hideProgress
import com.galrizo.utils.showDialog
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

internal class CallVerifyOtpErrorHandler(val activity: LoginActivity) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        activity.hideProgress()
        try {
            when (it) {
                is SocketTimeoutException -> {
                    activity.showDialog { CallVerifyOtpTimeoutDialog(this@CallVerifyOtpErrorHandler).invoke(this) }
                }
                is UnknownHostException -> {
                    activity.showDialog { CallVerifyOtpUnknownHostDialog(this@CallVerifyOtpErrorHandler).invoke(this) }
                }
                is ConnectException -> {
                    activity.showDialog { CallVerifyOtpConnectDialog(this@CallVerifyOtpErrorHandler).invoke(this) }
                }
                else -> {
                    // Any other throwable falls through to the generic failure message.
                    activity.showDialog { CallVerifyOtpFailDialog(this@CallVerifyOtpErrorHandler).invoke(this) }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
