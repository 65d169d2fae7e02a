package com.belretia.citrustelemedicines.ui.dashboard.activity

import android.content.Intent
import com.belretia.citrustelemedicines.R
import com.belretia.citrustelemedicines.ui.bookappointment.activity.PatientDashboardActivity
import com.galrizo.utils.hideProgress
import com.galrizo.utils.positiveButton
import com.galrizo.utils.returnJsonObject
import com.galrizo.utils.showDialog
import com.galrizo.utils.toast
import okhttp3.ResponseBody

/**
 * Handles the instant-appointment reply the same way LoginActivity does: "Success", or the server
 * saying the patient is already waiting, opens the dashboard; any other reply is shown in a dialog.
 */
class InstantAppointmentSuccess(private val activity: DoctorProfileActivity) : (ResponseBody) -> Unit {
    override fun invoke(it: ResponseBody) {
        activity.hideProgress()
        val resJson = it.returnJsonObject()
        if (resJson.getString("Message") == "Success") {
            openDashboard()
        } else if (resJson.getString("Response") == "You are already in waiting room.") {
            activity.toast(resJson.getString("Response"))
            openDashboard()
        } else {
            activity.showDialog {
                setMessage(resJson.getString("Response"))
                positiveButton(activity.getString(R.string.str_ok)) {
                }
            }
        }
    }

    private fun openDashboard() {
        val intent = Intent(activity, PatientDashboardActivity::class.java)
        intent.putExtra("from", "instant")
        activity.startActivity(intent)
        activity.finish()
    }
}
