/*
 * Handles a failed doctor-list request for BookAppointmentFragment by hiding the progress
 * indicator and showing a dialog chosen by the exception type. Every branch gives the dialog a
 * single OK button that calls callGetDoctors, so dismissing the dialog always retries the same
 * request. Timeouts get the timeout message, unknown-host and connect failures share the
 * connection message, and anything else gets the generic failure message.
 */
package com.belretia.citrustelemedicines.ui.bookappointment.fragment

import com.belretia.citrustelemedicines.R
import com.galrizo.utils.hideProgress
import com.galrizo.utils.positiveButton
import com.galrizo.utils.showDialog
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

internal class GetDoctorsErrorHandler(private val fragment: BookAppointmentFragment) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        // This runs before the try block, so a null patientActivity throws out of invoke here
        // instead of reaching the catch below.
        fragment.patientActivity!!.hideProgress()
        try {
            // The branches differ only in their message, and when picks the first matching type,
            // so subclasses of ConnectException land in the connection branch.
            when (it) {
                is SocketTimeoutException -> {
                    fragment.patientActivity!!.showDialog {
                        setMessage(fragment.resources.getString(R.string.str_timeout))
                        positiveButton(fragment.getString(R.string.str_ok)) {
                            // Retrying from OK calls callGetDoctors again, which can end in this
                            // handler again on another failure.
                            fragment.callGetDoctors()
                        }
                    }
                }
                is UnknownHostException -> {
                    fragment.patientActivity!!.showDialog {
                        setMessage(fragment.resources.getString(R.string.str_connection))
                        positiveButton(fragment.getString(R.string.str_ok)) {
                            fragment.callGetDoctors()
                        }
                    }
                }

                is ConnectException ->{
                    fragment.patientActivity!!.showDialog {
                        setMessage(fragment.resources.getString(R.string.str_connection))
                        positiveButton(fragment.getString(R.string.str_ok)) {
                            fragment.callGetDoctors()
                        }
                    }
                }
                else ->{
                    fragment.patientActivity!!.showDialog {
                        setMessage(fragment.resources.getString(R.string.str_fail))
                        positiveButton(fragment.getString(R.string.str_ok)) {
                            fragment.callGetDoctors()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Exceptions raised while building or showing the dialog are only logged, so the user
            // may see nothing.
            e.printStackTrace()
        }
    }
}
