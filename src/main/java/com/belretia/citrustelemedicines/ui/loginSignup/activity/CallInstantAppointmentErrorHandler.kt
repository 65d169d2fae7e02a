/*
 * Handles a failed instant-appointment request made from the login screen. It hides the progress
 * indicator, then picks a dialog message from the exception type, and each dialog's OK button
 * calls callLogin again. A timeout gets the timeout text, an unknown host or a refused connection
 * gets the connection text, and any other error gets the generic failure text.
 */
package com.belretia.citrustelemedicines.ui.loginSignup.activity

import com.belretia.citrustelemedicines.R
import com.galrizo.utils.hideProgress
import com.galrizo.utils.positiveButton
import com.galrizo.utils.showDialog
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class CallInstantAppointmentErrorHandler(private val loginActivity: LoginActivity) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        // This runs outside the try block, so the spinner is cleared even when building the dialog
        // throws.
        loginActivity.hideProgress()
        try {
            if (it is SocketTimeoutException) {
                loginActivity.showDialog {
                    setMessage(loginActivity.resources.getString(R.string.str_timeout))
                    positiveButton(loginActivity.getString(R.string.str_ok)) {
                        loginActivity.callLogin()
                    }
                }
            } else if (it is UnknownHostException) {
                loginActivity.showDialog {
                    setMessage(loginActivity.resources.getString(R.string.str_connection))

                    positiveButton(loginActivity.getString(R.string.str_ok)) {
                        loginActivity.callLogin()
                    }
                }
            } else if (it is ConnectException) {
                loginActivity.showDialog {
                    setMessage(loginActivity.resources.getString(R.string.str_connection))

                    positiveButton(loginActivity.getString(R.string.str_ok)) {
                        loginActivity.callLogin()

                    }
                }
            } else {
                // Any other Throwable lands here, including server or parsing errors.
                loginActivity.showDialog {
                    setMessage(loginActivity.resources.getString(R.string.str_fail))

                    positiveButton(loginActivity.getString(R.string.str_ok)) {
                        loginActivity.callLogin()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
