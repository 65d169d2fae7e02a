/*
 * Maps a Throwable to an error dialog on DoctorProfileActivity, choosing the dialog builder by the
 * exception's type. Being a (Throwable) -> Unit, an instance can be passed directly as an error
 * callback.
 */
package com.belretia.citrustelemedicines.ui.dashboard.activity

import com.galrizo.utils.showDialog
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class SpecialistCurrentStatusErrorHandler(private val activity: DoctorProfileActivity) : (Throwable) -> Unit  {
    override fun invoke(it: Throwable) {
        try {
            when (it){
                is SocketTimeoutException ->{
                    activity.showDialog { TimeoutDialogBuilder(activity).invoke(this) }
                }
                is UnknownHostException ->{
                    activity.showDialog { ConnectionRetryDialogBuilder(activity).invoke(this) }
                }
                is ConnectException ->{
                    activity.showDialog { ConnectionDialogBuilder(activity).invoke(this) }
                }
                else ->{
                    // Any other exception, including non-network errors, gets the generic failure
                    // dialog.
                    activity.showDialog { FailureDialogBuilder(activity).invoke(this) }
                }
            }
        }catch (e: Exception){
            // Errors from building or showing the dialog are only printed, so this callback itself
            // does not throw.
            e.printStackTrace()
        }
    }
}
