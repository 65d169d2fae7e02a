/*
 * Handles a failed city-list request for FamilyDoctorActivity. It hides the progress indicator,
 * then picks one of four dialogs by the exception's type. Each of those dialogs calls callCitylist
 * again from its positive button, so every failure path can retry.
 */
package com.belretia.citrustelemedicines.ui.dashboard.activity

import com.galrizo.utils.hideProgress
import com.galrizo.utils.showDialog

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class CallCitylistError(val activity: FamilyDoctorActivity) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        // Runs outside the try, so the progress indicator is hidden whichever branch is taken,
        // even if showing the dialog throws.
        activity.hideProgress()
        try {
            // The three network exception types are unrelated classes, so the order of these
            // branches does not change which dialog is chosen.
            when (error) {
                is SocketTimeoutException -> {
                    activity.showDialog { ErrorTimeoutDialog(this@CallCitylistError).invoke(this) }
                }

                is UnknownHostException -> {
                    activity.showDialog { ErrorUnknownHostDialog(this@CallCitylistError).invoke(this) }
                }

                is ConnectException -> {
                    activity.showDialog { ErrorConnectDialog(this@CallCitylistError).invoke(this) }
                }
                else -> {
                    // Any Throwable not matched above gets the generic failure text.
                    activity.showDialog { ErrorFailDialog(this@CallCitylistError).invoke(this) }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
