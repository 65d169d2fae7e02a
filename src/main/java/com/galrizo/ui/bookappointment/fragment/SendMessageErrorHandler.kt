/*
 * Turns a failed message send into a user-facing dialog. It first hides the progress indicator,
 * then picks a dialog by exception type. Timeout, unknown-host and connection errors each hand
 * dialog setup to their own handler class; any other error shows a generic failure message.
 * Exceptions thrown while building a dialog are caught and printed.
 */
package com.galrizo.ui.bookappointment.fragment

import com.belretia.citrustelemedicines.R
import com.galrizo.utils.hideProgress
import com.galrizo.utils.positiveButton
import com.galrizo.utils.showDialog
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Implementing Function1 lets an instance be passed as a (Throwable) -> Unit error callback, and
 * message and id are kept for a later resend.
 */
class SendMessageErrorHandler(val fragment: MyAppointmentFragment, val message :String, val id :String): Function1<Throwable,Unit>{

    override fun invoke(it: Throwable) {
        // Runs before the try, so the progress indicator is dismissed for every error type;
        // patientActivity must be non-null here or invoke throws.
        fragment.patientActivity!!.hideProgress()
        try {
            when (it) {
                is SocketTimeoutException -> {
                    fragment.patientActivity!!.showDialog {
                        // Passing this handler gives the dialog handler access to the same
                        // fragment, message and id; it is applied to the showDialog lambda's
                        // receiver.
                        TimeoutDialogHandler(this@SendMessageErrorHandler).invoke(this)
                    }
                }
                is UnknownHostException -> {
                    fragment.patientActivity!!.showDialog {
                        UnknownHostDialogHandler(this@SendMessageErrorHandler).invoke(this)
                    }

                }
                is ConnectException -> {
                    fragment.patientActivity!!.showDialog {
                        ConnectDialogHandler(this@SendMessageErrorHandler).invoke(this)
                    }


                }
                else -> {
                    fragment.patientActivity!!.showDialog {
                        setMessage(fragment.resources.getString(R.string.str_fail))
                        // Retrying resends the same message
                        positiveButton(fragment.getString(R.string.str_ok)) {
                            fragment.sendMessage(message, id)

                        }

                    }
                }
            }
        } catch (e: Exception) {
            // Only dialog-building failures are caught here, so hideProgress failures still
            // propagate.
            e.printStackTrace()

        }
    }

}
