package com.belretia.citrustelemedicines.ui.liveMeeting.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.belretia.citrustelemedicines.R
import com.belretia.citrustelemedicines.ui.liveMeeting.fragments.HomeFragment

/**
 * The live consultation screen. It hosts HomeFragment, which reads the "appointmentId" argument.
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_meeting)
        if (savedInstanceState == null) {
            val fragment = HomeFragment()
            val bundle = Bundle()
            bundle.putString("appointmentId", intent.getStringExtra("appointmentId"))
            fragment.arguments = bundle
            supportFragmentManager.beginTransaction()
                .replace(R.id.flMeetingContainer, fragment)
                .commit()
        }
    }
}
