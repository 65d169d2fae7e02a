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
        try {
            if (it is SocketTimeoutException) {
                activity.showDialog {
                    setMessage(activity.resources.getString(R.string.str_timeout))
                    positiveButton(activity.getString(R.string.str_ok)) {
                        activity.callInstantAppointment()
                    }
                }
            } else if (it is UnknownHostException || it is ConnectException) {
                activity.showDialog {
                    setMessage(activity.resources.getString(R.string.str_connection))
                    positiveButton(activity.getString(R.string.str_ok)) {
                        activity.callInstantAppointment()
                    }
                }
            } else {
                activity.showDialog {
                    setMessage(activity.resources.getString(R.string.str_fail))
                    positiveButton(activity.getString(R.string.str_ok)) {
                        activity.callInstantAppointment()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
