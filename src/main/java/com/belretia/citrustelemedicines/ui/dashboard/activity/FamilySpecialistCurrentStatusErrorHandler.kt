/*
 * Turns a failed specialist-status request into a dialog on the given activity. The exception's
 * runtime type picks the message, and OK calls specialistCurrentStatus again with the id fixed at
 * construction. Because the class implements (Throwable) -> Unit, an instance can be passed
 * wherever a plain error callback is expected.
 */
package com.belretia.citrustelemedicines.ui.dashboard.activity

import com.belretia.citrustelemedicines.R
import com.galrizo.utils.positiveButton
import com.galrizo.utils.showDialog
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

// Shows an error dialog for a failed status request; pressing OK retries it.
class FamilySpecialistCurrentStatusErrorHandler(private val activity: FamilyDoctorActivity,private val id: String): (Throwable) -> Unit{
    override fun invoke(throwable: Throwable) {
        try {
                // Timeouts get str_timeout, unknown hosts and refused connections share
                // str_connection, and any other Throwable falls to else with str_fail.
                when (throwable) {
                    is SocketTimeoutException  -> {
                        activity.showDialog {
                            setMessage(activity.resources.getString(R.string.str_timeout))

                            positiveButton(activity.getString(R.string.str_ok)){
                                // Every branch retries with the same captured id, so one handler
                                // instance keeps targeting a single specialist.
                                activity.specialistCurrentStatus(id)
                            }
                        }
                    }
                    is UnknownHostException -> {
                        activity.showDialog {
                            setMessage(activity.resources.getString(R.string.str_connection))
                            positiveButton(activity.getString(R.string.str_ok)){
                                activity.specialistCurrentStatus(id)
                            }
                        }
                    }
                    is ConnectException -> {
                        activity.showDialog {
                            setMessage(activity.resources.getString(R.string.str_connection))
                            positiveButton(activity.getString(R.string.str_ok)){
                                activity.specialistCurrentStatus(id)
                            }
                        }
                    }
                    else -> {
                        activity.showDialog {
                            setMessage(activity.resources.getString(R.string.str_fail))
                            positiveButton(activity.getString(R.string.str_ok)){
                                activity.specialistCurrentStatus(id)
                            }
                        }
                    }
                }
        } catch (e: Exception) {
            // Anything thrown while building or showing the dialog is printed and swallowed, so
            // invoke never throws back to its caller.
            e.printStackTrace()
        }
    }
}
