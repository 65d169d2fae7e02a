package com.belretia.citrustelemedicines.ui.dashboard.activity

import com.galrizo.utils.hideProgress
import com.galrizo.utils.showDialog
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Every exit hides the progress indicator first, so it goes away for every failure type, including
 * unmatched ones.
 */
internal class CallFamilySpecialistErrorHandler(private val activity: FamilyDoctorActivity) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        activity.hideProgress()
        // A failure while showing the dialog is only printed, so this handler never throws back to
        // its caller.
        try {
            when (it) {
                is SocketTimeoutException -> activity.showDialog(body = CallFamilySpecialistTimeoutDialog(this))
                is UnknownHostException -> activity.showDialog(body = CallFamilySpecialistUnknownHostDialog(this))
                is ConnectException -> activity.showDialog(body = CallFamilySpecialistConnectDialog(this))
                else -> activity.showDialog(body = CallFamilySpecialistFailDialog(this))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
