/*
 * Failure callback for the instant-appointment request on DoctorProfileActivity. It hides the
 * progress indicator first, then maps the exception to one of three messages for the dialog.
 */
package com.belretia.citrustelemedicines.ui.dashboard.activity

import com.belretia.citrustelemedicines.R
import com.galrizo.utils.hideProgress
import com.galrizo.utils.positiveButton
import com.galrizo.utils.showDialog
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Shows a dialog for a failed instant-appointment request; OK sends the request again.
 */
class InstantAppointmentError(private val activity: DoctorProfileActivity) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        activity.hideProgress()
        // An unknown host and a refused connection share the connection message.
        val message = when (it) {
            is SocketTimeoutException -> R.string.str_timeout
            is UnknownHostException, is ConnectException -> R.string.str_connection
            else -> R.string.str_fail
        }
        // Only building and showing the dialog is guarded; choosing the message cannot throw.
        try {
            activity.showDialog {
                setMessage(activity.resources.getString(message))
                positiveButton(activity.getString(R.string.str_ok)) {
                    // No retry count is kept, so a failed retry comes back here and shows another
                    // dialog.
                    activity.callInstantAppointment()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
