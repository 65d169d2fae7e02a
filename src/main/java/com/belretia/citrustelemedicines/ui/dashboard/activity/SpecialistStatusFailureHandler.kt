package com.belretia.citrustelemedicines.ui.dashboard.activity

import com.galrizo.utils.showDialog
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Turns a failed status check into a dialog chosen by exception type. Each dialog's OK runs the
 * check again for the activity's doctorId.
 */
internal class SpecialistStatusFailureHandler(
        val activity: DoctorProfileActivity) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        try {
            if (error is SocketTimeoutException) {
                activity.showDialog(dialogFunction = StatusTimeoutDialog(this))
            } else if (error is UnknownHostException) {
                activity.showDialog(dialogFunction = StatusConnectionRetryDialog(this))
            } else if (error is ConnectException) {
                activity.showDialog(dialogFunction = StatusConnectionDialog(this))
            } else {
                activity.showDialog(dialogFunction = StatusFailureDialogBuilder(activity))
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
