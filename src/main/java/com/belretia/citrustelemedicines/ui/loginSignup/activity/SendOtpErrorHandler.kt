/*
 * Reacts to a failed send-OTP request by hiding progress and showing one dialog, chosen by the
 * error's type. Timeouts show the timeout message. Unknown-host and refused-connection errors
 * share the connection message, and anything else shows the generic failure text. In every case
 * the dialog's single OK button calls the activity's callSendOTP, so dismissing it starts a new
 * attempt rather than just closing.
 */
package com.belretia.citrustelemedicines.ui.loginSignup.activity

import com.belretia.citrustelemedicines.R
import com.galrizo.utils.hideProgress
import com.galrizo.utils.positiveButton
import com.galrizo.utils.showDialog
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class SendOtpErrorHandler (private val activity: LoginActivity) :
    (Throwable) -> Unit {

    /**
     * As a (Throwable) -> Unit, this handler can be passed wherever such an error lambda is
     * expected.
     */
    override fun invoke(error: Throwable) {
        activity.hideProgress()
        // An Exception raised while building or showing the dialog is printed and dropped, so the
        // caller never sees it. The hideProgress call runs outside this guard.
        try {
            when (error) {
                is SocketTimeoutException -> {
                    activity.showDialog(
                        dialogFunction = {
                            setMessage(activity.resources.getString(R.string.str_timeout))
                                .positiveButton(
                                    activity.getString(R.string.str_ok), dialogFunction = {
                                        activity.callSendOTP()
                                    }
                                )
                        }
                    )
                }
                is UnknownHostException -> {
                    // UnknownHostException and ConnectException lead to the same str_connection
                    // dialog. They need separate branches because neither type is a subclass of
                    // the other.
                    activity.showDialog(
                        dialogFunction = {
                            setMessage(activity.resources.getString(R.string.str_connection))
                                .positiveButton(
                                    activity.getString(R.string.str_ok), dialogFunction = {
                                        activity.callSendOTP()
                                    }
                                )
                        }
                    )
                }
                is ConnectException -> {
                    activity.showDialog(
                        dialogFunction = {
                            setMessage(activity.resources.getString(R.string.str_connection))
                                .positiveButton(
                                    activity.getString(R.string.str_ok), dialogFunction = {
                                        activity.callSendOTP()
                                    }
                                )
                        }
                    )
                }
                else -> {
                    activity.showDialog(
                        dialogFunction = {
                            setMessage(activity.resources.getString(R.string.str_fail))
                                .positiveButton(
                                    activity.getString(R.string.str_ok), dialogFunction = {
                                        activity.callSendOTP()
                                    }
                                )
                        }
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
