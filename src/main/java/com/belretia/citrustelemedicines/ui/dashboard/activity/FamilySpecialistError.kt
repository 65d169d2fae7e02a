/*
 * Handles a failed family-specialist request on FamilyDoctorActivity. It first hides the progress
 * indicator, then picks a dialog builder by exception type: timeout, unknown host, refused
 * connection, or a generic fail dialog for anything else. Each builder is given this handler.
 */
package com.belretia.citrustelemedicines.ui.dashboard.activity

import com.galrizo.utils.hideProgress
import com.galrizo.utils.showDialog
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class FamilySpecialistError(val activity: FamilyDoctorActivity) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        activity.hideProgress()
        // An Exception raised while showing the dialog is printed and not rethrown.
        try {
            when (it) {
                is SocketTimeoutException -> activity.showDialog(dialogFunction = FamilySpecialistTimeoutDialog(this))
                is UnknownHostException -> activity.showDialog(dialogFunction = FamilySpecialistConnectionDialog(this))
                is ConnectException -> activity.showDialog(dialogFunction = FamilySpecialistConnectDialog(this))
                else -> activity.showDialog(dialogFunction = FamilySpecialistFailDialog(this))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
