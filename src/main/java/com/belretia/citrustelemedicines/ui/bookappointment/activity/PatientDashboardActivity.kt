package com.belretia.citrustelemedicines.ui.bookappointment.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.belretia.citrustelemedicines.R
import com.belretia.citrustelemedicines.ui.bookappointment.fragment.BookAppointmentFragment
import com.belretia.citrustelemedicines.ui.bookappointment.fragment.MyWalletsFragment
import com.belretia.citrustelemedicines.ui.bookappointment.fragment.RateFragment
import com.belretia.citrustelemedicines.ui.dashboard.activity.FamilyDoctorActivity
import com.belretia.citrustelemedicines.ui.loginSignup.activity.LoginActivity
import com.galrizo.openTok.OpenTokState
import com.galrizo.ui.bookappointment.fragment.ChangePasswordFragment
import com.galrizo.ui.bookappointment.fragment.MyAppointmentFragment
import com.galrizo.utils.AppConstants
import com.opentok.android.Connection
import com.opentok.android.OpentokError
import com.opentok.android.Session
import com.opentok.android.Stream

/**
 * The patient's home screen: a drawer of sections over one fragment container. Each section's own
 * header calls toggleDrawer() from its menu icon. The appointment list opens a video session here
 * (connectSession), which stays open until the dashboard closes or a caller disables it.
 */
class PatientDashboardActivity : AppCompatActivity(), Session.SessionListener, Session.SignalListener {
    companion object {
        var opentok: OpenTokState = OpenTokState()
    }

    lateinit var drawerLayout: DrawerLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_patient_dashboard)
        drawerLayout = findViewById(R.id.drawerLayout)
        setListener()

        // "rateFragment" comes from a consultation the specialist ended, "from" = "instant" from a
        // paid instant appointment; otherwise the dashboard opens on booking. A recreated
        // dashboard keeps the section the fragment manager restored.
        if (savedInstanceState != null) {
            return
        } else if (intent.hasExtra("rateFragment")) {
            loadFragment(RateFragment.newInstance(intent.getStringExtra("applicationId").toString()))
        } else if (intent.getStringExtra("from") == "instant") {
            loadFragment(MyAppointmentFragment())
        } else {
            loadFragment(BookAppointmentFragment())
        }
    }

    private fun setListener() {
        findViewById<TextView>(R.id.tvDrawerBookAppointment).setOnClickListener {
            loadFragment(BookAppointmentFragment())
        }
        findViewById<TextView>(R.id.tvDrawerMyAppointments).setOnClickListener {
            loadFragment(MyAppointmentFragment())
        }
        findViewById<TextView>(R.id.tvDrawerMyWallet).setOnClickListener {
            loadFragment(MyWalletsFragment())
        }
        findViewById<TextView>(R.id.tvDrawerChangePassword).setOnClickListener {
            loadFragment(ChangePasswordFragment())
        }
        findViewById<TextView>(R.id.tvDrawerFamilyDoctor).setOnClickListener {
            drawerLayout.closeDrawer(GravityCompat.START)
            startActivity(Intent(this, FamilyDoctorActivity::class.java))
        }
        findViewById<TextView>(R.id.tvDrawerLogin).setOnClickListener {
            drawerLayout.closeDrawer(GravityCompat.START)
            startActivity(Intent(this, LoginActivity::class.java))
        }
    }

    /**
     * Called from the sections' menu icons: opens the drawer when it is closed, closes it when it
     * is open.
     */
    fun toggleDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            drawerLayout.openDrawer(GravityCompat.START)
        }
    }

    fun loadFragment(fragment: Fragment) {
        drawerLayout.closeDrawer(GravityCompat.START)
        supportFragmentManager.beginTransaction()
            .replace(R.id.flDashboardContainer, fragment)
            .commit()
    }

    //open tok
    fun connectSession(token: String?, sessionId: String?) {
        // A reload of the appointment list connects again, so an open session is closed first.
        disableSession()
        opentok.session = Session.Builder(this, AppConstants.API_KEY, sessionId).build()
        opentok.session.setSessionListener(this)
        opentok.session.setSignalListener(this)
        opentok.session.connect(token)
        opentok.initialized = true
    }

    fun disableSession() {
        if (opentok.initialized) {
            opentok.session.disconnect()
            opentok.initialized = false
        }
    }

    override fun onConnected(session: Session?) {}

    override fun onDisconnected(session: Session?) {}

    override fun onStreamReceived(session: Session?, stream: Stream?) {}

    override fun onStreamDropped(session: Session?, stream: Stream?) {}

    override fun onError(session: Session?, opentokError: OpentokError?) {}

    /**
     * The doctor's program signals "<appointment id>~<true|false>" about one of the appointments
     * that My Appointments lists: the meeting went live, its status changed, or the doctor is busy.
     */
    override fun onSignalReceived(session: Session?, type: String?, data: String?, connection: Connection?) {
        val fragment = supportFragmentManager.findFragmentById(R.id.flDashboardContainer) as? MyAppointmentFragment ?: return
        val fields = data.orEmpty().split("~")
        val position = fragment.getAppointmentData().indexOfFirst { "${it.id}" == fields[0] }
        if (position < 0) return
        val flag = fields.getOrNull(1) == "true"
        when (type) {
            "blinkLiveAppointment" -> fragment.blinkLiveAppointment(position, flag)
            "statusChangedAppointment" -> fragment.statusChangedAppointment(position, flag)
            "busyDoctor" -> fragment.busyDoctor(position, flag)
        }
    }

    override fun onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        if (isFinishing) {
            disableSession()
        }
        super.onDestroy()
    }
}
