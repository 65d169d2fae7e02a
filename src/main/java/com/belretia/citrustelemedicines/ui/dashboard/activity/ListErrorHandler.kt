/*
 * Handles a failed list load. It cancels the activity's timer, then picks a dialog by exception
 * type. Timeouts get ListTimeoutDialog, unknown hosts and refused connections share
 * ListConnectionDialog, and anything else gets ListFailDialog. Each dialog reaches the activity
 * through this handler.
 */
package com.belretia.citrustelemedicines.ui.dashboard.activity

import com.galrizo.utils.showDialog
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

internal class ListErrorHandler(
        val activity: DoctorProfileActivity) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        // Polling stops until OK starts it again, so a lasting failure shows one dialog.
        activity.timer.cancel()
        try {
            if (error is SocketTimeoutException) {
                activity.showDialog(dialogFunction = ListTimeoutDialog(this))
            } else if (error is UnknownHostException) {
                activity.showDialog(dialogFunction = ListConnectionDialog(this))
            } else if (error is ConnectException) {
                activity.showDialog(dialogFunction = ListConnectionDialog(this))
            } else {
                activity.showDialog(dialogFunction = ListFailDialog(this))
            }
        } catch (ex: Exception) {
            // An exception while showing the dialog is only printed, so the timer stays cancelled
            // with no OK button to restart it.
            ex.printStackTrace()
        }
    }
}
