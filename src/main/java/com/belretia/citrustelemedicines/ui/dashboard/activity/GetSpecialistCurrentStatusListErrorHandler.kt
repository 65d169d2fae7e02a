/*
 * Handles a failed status-list poll on FamilyDoctorActivity. It cancels the activity's timer, then
 * shows one OK dialog whose message depends on the exception type. UnknownHostException and
 * ConnectException share the connection message, while timeouts and all other errors each have
 * their own. Because OK calls setTimer, the activity's timer has to be restartable after a cancel.
 */
package com.belretia.citrustelemedicines.ui.dashboard.activity

import com.belretia.citrustelemedicines.R
import com.galrizo.utils.positiveButton
import com.galrizo.utils.showDialog
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * On every branch, OK starts the status polling again, so each failure leads back to a fresh
 * request.
 */
internal class GetSpecialistCurrentStatusListErrorHandler(private val activity: FamilyDoctorActivity) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        // Polling stops until OK starts it again, so a lasting failure shows one dialog.
        activity.timer.cancel()
        // If building or showing the dialog throws, the exception is only printed. The timer then
        // stays cancelled, since setTimer runs only from the OK button.
        try {
            when (it) {
                is SocketTimeoutException -> activity.showDialog {
                    setMessage(activity.resources.getString(R.string.str_timeout))
                    positiveButton(activity.getString(R.string.str_ok)) { activity.setTimer() }
                }
                is UnknownHostException -> activity.showDialog {
                    setMessage(activity.resources.getString(R.string.str_connection))
                    positiveButton(activity.getString(R.string.str_ok)) { activity.setTimer() }
                }
                is ConnectException -> activity.showDialog {
                    setMessage(activity.resources.getString(R.string.str_connection))
                    positiveButton(activity.getString(R.string.str_ok)) { activity.setTimer() }
                }
                else -> activity.showDialog {
                    setMessage(activity.resources.getString(R.string.str_fail))
                    positiveButton(activity.getString(R.string.str_ok)) { activity.setTimer() }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
