package com.belretia.citrustelemedicines.ui.liveMeeting.fragments

import android.content.Intent
import android.view.View
import com.belretia.citrustelemedicines.MyApplication
import com.belretia.citrustelemedicines.ui.bookappointment.activity.PatientDashboardActivity

/**
 * The consultation's menu icon: the patient leaves the consultation. The ringing service stops,
 * the video session is closed and the dashboard opens in place of the meeting.
 */
class MenuClickListener(private val fragment: HomeFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.stopMusicService()
        fragment.disconnectSession()
        MyApplication.isActivityVisible = false
        val intent = Intent(fragment.mainActivity!!, PatientDashboardActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        fragment.startActivity(intent)
        fragment.mainActivity!!.finish()
    }
}
