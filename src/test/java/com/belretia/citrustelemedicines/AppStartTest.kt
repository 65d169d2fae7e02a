package com.belretia.citrustelemedicines

import android.net.ConnectivityManager
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.belretia.citrustelemedicines.ui.bookappointment.activity.PatientDashboardActivity
import kotlinx.coroutines.CompletableDeferred
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.Network

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Before
    fun setUp() = startStub()

    @Test
    fun launcherOpensBookAnAppointment() {
        val activity = launchApp()
        assertEquals(PatientDashboardActivity::class.java, activity.javaClass)
        assertEquals("Book an Appointment", activity.findViewById<TextView>(R.id.tvTitle).text.toString())
    }

    @Test
    fun offlineRequestShowsRetryDialogWhoseRetryRunsTheCall() {
        val activity = Robolectric.buildActivity(PatientDashboardActivity::class.java).setup().get()
        // The doctor list it opens on loads first.
        waitFor { activity.findViewById<ViewGroup>(R.id.rvMyAppointment).childCount == 10 }
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val results = ArrayList<String>()
        Network.request(activity, CompletableDeferred("doctors"), { results.add(it) }, {}, {}, {})
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.str_no_internet), dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        assertEquals(emptyList<String>(), results)

        pressOk()
        assertEquals(listOf("doctors"), results)
    }
}
