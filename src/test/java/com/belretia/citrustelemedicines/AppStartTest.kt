/*
 * Checks app start under Robolectric against the stub server, which setUp starts before each test.
 * The first test expects the launcher to open the patient dashboard titled "Book an Appointment".
 * The second test shows what happens to a request made while the device reports no network: a
 * no-internet dialog appears and nothing is sent until its positive button is pressed. It points
 * api.baseUrl at a closed port and starts StubServer on that port only after checking the dialog,
 * so a call sent too early would fail instead of answering "Success".
 */
package com.belretia.citrustelemedicines

import android.net.ConnectivityManager
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.belretia.citrustelemedicines.ui.bookappointment.activity.PatientDashboardActivity
import com.galrizo.utils.returnJsonObject
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import unnamed.ApiProvider
import unnamed.Network
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Before
    fun setUp() = startStub()

    @Test
    fun launcherOpensBookAnAppointment() {
        val activity = launchApp()
        // Compares the exact class, so a subclass of the dashboard would fail this check.
        assertEquals(PatientDashboardActivity::class.java, activity.javaClass)
        assertEquals("Book an Appointment", activity.findViewById<TextView>(R.id.tvTitle).text.toString())
    }

    @Test
    fun offlineRequestShowsRetryDialogWhoseRetrySendsTheCall() {
        // Built directly rather than through launchApp, because the test needs the activity
        // instance to reach its connectivity shadow.
        val activity = Robolectric.buildActivity(PatientDashboardActivity::class.java).setup().get()
        // The doctor list it opens on loads first.
        waitFor { activity.findViewById<ViewGroup>(R.id.rvMyAppointment).childCount == 10 }
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)
        // With no active network info the app must see itself as offline; the dialog assertion
        // below depends on this.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val port = closedPort()
        // Set before provideApi is called below, so the request is built against the closed port.
        System.setProperty("api.baseUrl", "http://127.0.0.1:$port/api/Mobileapi/")
        val results = ArrayList<String>()
        // The success callback records the response's "Message" and the failure callback records
        // the error, so results tells a real answer from a refused connection.
        Network.request(activity, ApiProvider.provideApi().getSelectAsync(JSONObject()),
            { results.add(it.returnJsonObject().getString("Message")) }, { results.add(it.toString()) }, {}, {})
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.str_no_internet), dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        // Nothing is sent while offline; a call sent at once would have been refused by now.
        Thread.sleep(500)
        // Runs any main-thread callbacks that did arrive, so the empty-list check is not passing
        // only because they were still queued.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<String>(), results)
        // The dashboard's status polls meanwhile add no second dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertSame(dialog, ShadowDialog.getLatestDialog())

        // The server comes up while the dialog shows: Retry sends the call then.
        StubServer.start(port)
        // The server is already listening on the same port, so the call that Retry sends can
        // succeed.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { results.isNotEmpty() }
        assertEquals(listOf("Success"), results)
        // Stopped here so the port is free once the test ends.
        StubServer.stop()
    }
}
