/*
 * Turns a failed login call into a dialog for the user, after hiding progress. Timeout,
 * unknown-host and connection failures each get their own dialog object, built with this handler.
 * Any other error shows a generic failure message, and its OK button retries the login through the
 * activity's callLogin.
 */
package com.belretia.citrustelemedicines.ui.loginSignup.activity

import com.belretia.citrustelemedicines.R
import com.galrizo.utils.hideProgress
import com.galrizo.utils.positiveButton
import com.galrizo.utils.showDialog
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class CallLoginErrorHandler (
    private val activity: LoginActivity) : (Throwable) -> Unit {
    /**
     * Gives read-only access to the activity this handler was built with, to whatever code holds
     * the handler.
     */
    val loginActivity: LoginActivity get() = activity
    override fun invoke(error: Throwable) {
        activity.hideProgress()
        // Only showing the dialog is guarded here: an Exception is printed by the catch and not
        // rethrown. The hideProgress call above runs outside this guard, so its failures still
        // reach the caller.
        try {
            when (error) {
                is SocketTimeoutException -> {
                    activity.showDialog(
                        dialogFunction = CallLoginTimeoutDialog(this)
                    )
                }
                is UnknownHostException -> {
                    activity.showDialog(
                        dialogFunction = CallLoginUnknownHostDialog(this)
                    )
                }
                is ConnectException -> {
                    activity.showDialog(
                        dialogFunction = CallLoginConnectDialog(this)
                    )
                }
                else -> {
                    activity.showDialog(
                        dialogFunction = {
                            setMessage(activity.resources.getString(R.string.str_fail))
                                .positiveButton(
                                    activity.getString(R.string.str_ok), dialogFunction = {
                                        activity.callLogin()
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
