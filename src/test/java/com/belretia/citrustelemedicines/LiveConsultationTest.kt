/*
 * Drives the app's live-consultation screen end to end under Robolectric: each test books
 * appointment 1 for a logged-in patient on the stub API server, opens MainActivity for it and acts
 * as the doctor through an in-process OpenTok session with the same session id. The doctor's
 * signals and streams reach the app's HomeFragment as callbacks posted to the main looper, so
 * every check runs only after waitFor has idled that looper. doctorStreams tracks what the
 * doctor's session sees of the patient. leave disconnects every session and stops the server so
 * that nothing carries into the next test.
 */
package com.belretia.citrustelemedicines

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.os.Environment
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import com.belretia.citrustelemedicines.ui.bookappointment.activity.PatientDashboardActivity
import com.belretia.citrustelemedicines.ui.liveMeeting.activity.MainActivity
import com.belretia.citrustelemedicines.ui.liveMeeting.fragments.HomeFragment
import com.galrizo.ui.liveMeeting.fragments.RecordsFragment
import com.galrizo.ui.liveMeeting.fragments.ViewDownLoadPrescriptionFragment
import com.galrizo.utils.loadPreferences
import com.galrizo.utils.savePreferences
import com.opentok.android.Connection
import com.opentok.android.OpentokError
import com.opentok.android.Publisher
import com.opentok.android.Session
import com.opentok.android.Stream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class LiveConsultationTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Streams the doctor's session receives from others and has not yet lost, kept up to date by
     * the listener set in patientInWaitingRoom; empty means no one else is publishing to him.
     */
    private val doctorStreams = ArrayList<Stream>()
    /**
     * Sessions made by guestJoins, kept only so leave can disconnect them.
     */
    private val guests = ArrayList<Session>()
    /**
     * Only sessions with the same id meet in the in-process registry, so the app's session for
     * appointment 1 must carry this id for the doctor to see the patient.
     */
    private val doctor = Session.Builder(app, "stub-video-key", "appointment-1").build()
    private lateinit var meeting: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    private lateinit var home: HomeFragment

    /** A registered patient, logged in, waiting in Dr Sana Javed's room with appointment 1. */
    @Before
    fun patientInWaitingRoom() {
        // The server must be up before any call below, and the login inside signUpPatient must run
        // before the booking, which sends the unique key that login saved.
        startStub()
        signUpPatient(logIn = true)
        StubServer.setSpecialistStatus(3, "online")
        postToStub("InstantAppointment", """{"UniqueKey": "${loadPreferences(app, "uniquekey")}", "SpecialistId": "3"}""")
        // The app names the patient's stream from this preference, which is why the first test
        // expects "Patient:  Amna Raza" rather than the signed-up Omar Khan.
        savePreferences(app, "name", "Amna Raza")
        // The listener is set before the doctor connects in joinMeeting, so no stream callback can
        // be missed; its callbacks run only when waitFor idles the main looper.
        doctor.setSessionListener(object : Session.SessionListener {
            override fun onConnected(session: Session?) {}
            override fun onDisconnected(session: Session?) {}
            override fun onStreamReceived(session: Session?, stream: Stream?) { doctorStreams.add(stream!!) }
            override fun onStreamDropped(session: Session?, stream: Stream?) { doctorStreams.remove(stream) }
            override fun onError(session: Session?, opentokError: OpentokError?) {}
        })
    }

    @After
    fun leave() {
        // The session registry lives in a companion object and outlives the test, so a session
        // left connected would still meet the next test's sessions under appointment-1.
        doctor.disconnect()
        guests.forEach { it.disconnect() }
        // refusedTokenIsToasted never assigns home, hence the check.
        if (::home.isInitialized) home.mSession.disconnect()
        StubServer.stop()
    }

    /** My Appointments' go-to-meeting intent; the doctor joins the appointment's session and publishes. */
    private fun joinMeeting() {
        val intent = Intent(app, MainActivity::class.java).putExtra("appointmentId", "1")
        meeting = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        activity = meeting.get()
        // single() fails the test unless the meeting screen holds exactly one fragment when it
        // opens.
        home = activity.supportFragmentManager.fragments.single() as HomeFragment
        // Connecting after the activity works in either order because connect replays the streams
        // already published to a newcomer.
        doctor.connect("doctor-token")
        doctor.publish(Publisher.Builder(app).build().apply { name = "Doctor: Sana Javed" })
        // Waits for both directions: the doctor has the patient's stream, and the app has
        // subscribed to at least one stream.
        waitFor { doctorStreams.isNotEmpty() && home.subscriberArrayList.isNotEmpty() }
    }

    private fun view(id: Int) = activity.findViewById<View>(id)

    /** A guest, Ali, joins the appointment's session and publishes. */
    private fun guestJoins() = Session.Builder(app, "", "appointment-1").build().apply {
        connect("guest-token")
        publish(Publisher.Builder(app).build().apply { name = "Ali" })
        guests.add(this)
    }

    @Test
    fun patientJoinsConsultationAndTheDoctorEndsIt() {
        joinMeeting()
        assertEquals("Patient:  Amna Raza", doctorStreams.single().name)
        assertEquals("Doctor: Sana Javed", activity.text(R.id.tvDoctor))
        // Exactly one child, the view of the doctor's subscriber.
        assertEquals(1, (view(R.id.subscriber_doctor) as FrameLayout).childCount)

        // The signal also comes back to the doctor's own session, which has no signal listener, so
        // only the app reacts.
        doctor.sendSignal("endCall", "endCall")
        waitFor { activity.isFinishing }
        assertEquals("Consultation has been ended by medical specialist.", ShadowToast.getTextOfLatestToast())
        val dashboard = shadowOf(activity).nextStartedActivity
        assertEquals(PatientDashboardActivity::class.java.name, dashboard.component!!.className)
        // The dashboard is asked to open its rating page, with the appointment id passed under
        // applicationId.
        assertEquals("rating", dashboard.getStringExtra("rateFragment"))
        assertEquals("1", dashboard.getStringExtra("applicationId"))

        // The closed meeting leaves the session: the doctor loses the patient's stream, and no signal reaches it.
        meeting.pause().stop().destroy()
        waitFor { doctorStreams.isEmpty() }
        doctor.sendSignal("endCall", "endCall")
        // Idling once lets any posted signal callback run; the toast count staying at 1 shows that
        // the second endCall reached no listener.
        waitFor { true }
        assertEquals(1, ShadowToast.shownToastCount())
    }

    /**
     * Null when content_meeting holds no fragment or holds one that is not a RecordsFragment.
     */
    private fun records() = activity.supportFragmentManager.findFragmentById(R.id.content_meeting) as? RecordsFragment

    /**
     * The rows on display as strings, or an empty list while there is no records fragment, view or
     * adapter, so it can be polled safely from waitFor.
     */
    private fun rows() = records()?.view?.findViewById<ListView>(R.id.lvRecords)?.adapter
        ?.let { adapter -> (0 until adapter.count).map { adapter.getItem(it).toString() } }.orEmpty()

    @Test
    fun othersStreamsFillThePatientFramesAndTheDoctorsDropEmptiesHisFrame() {
        val guest = guestJoins()
        joinMeeting()
        // Ali published before the app connected, so his stream arrives among the replayed ones
        // and fills the first patient frame.
        waitFor { view(R.id.rlPatientOne).visibility == View.VISIBLE }
        // The app puts "Patient " in front of the publisher's name.
        assertEquals("Patient Ali", activity.text(R.id.tvPatientOneName))

        // The guest came before the doctor and leaves first; then the doctor's drop still empties his frame.
        guest.disconnect()
        waitFor { (view(R.id.subscriber_patient_one) as FrameLayout).childCount == 0 }
        doctor.disconnect()
        waitFor { (view(R.id.subscriber_doctor) as FrameLayout).childCount == 0 }
    }

    @Test
    fun micVideoAndSpeakerButtonsSwitch() {
        joinMeeting()
        val patientStream = doctorStreams.single()
        // ivPatient switches the patient's microphone and videoMute switches the camera; the first
        // pair of clicks turns both off and the second turns them back on, as the doctor's copy of
        // the stream shows.
        view(R.id.ivPatient).performClick()
        view(R.id.videoMute).performClick()
        assertFalse(patientStream.hasAudio() || patientStream.hasVideo())
        view(R.id.ivPatient).performClick()
        view(R.id.videoMute).performClick()
        assertTrue(patientStream.hasAudio() && patientStream.hasVideo())

        guestJoins()
        // Index 0 is the doctor's subscriber, since the app subscribed to him in joinMeeting
        // before Ali joined here.
        waitFor { home.subscriberArrayList.size == 2 }
        view(R.id.ivDoctor).performClick()
        assertFalse(home.subscriberArrayList[0].subscribeToAudio)
        // One click on ivDoctor must switch both speaker icons to the off drawable.
        for (speaker in listOf(R.id.ivDoctor, R.id.ivDoctorSide)) {
            assertEquals(R.drawable.ic_audio_off, shadowOf((view(speaker) as ImageView).drawable).createdFromResId)
        }
    }

    @Test
    fun documentAnatomicalSlideAndWebSignalsSwitchTheMainView() {
        joinMeeting()
        // The stub server logs each image the app fetches, which is how the test sees what is
        // shown. patientSlideAdvnc with the same data moves on within the set opened last: from
        // lab-report to blood-count, then from front to back.
        doctor.sendSignal("patientDocumentView", "1~Lab Report")
        waitFor { "File 1/lab-report.png served" in StubServer.log }
        assertEquals(View.VISIBLE, view(R.id.ivSlide).visibility)
        assertEquals(View.GONE, view(R.id.fmDoctor).visibility)
        doctor.sendSignal("patientSlideAdvnc", "1")
        waitFor { "File 1/blood-count.png served" in StubServer.log }
        doctor.sendSignal("anatomicalView", "0~Anatomical")
        waitFor { "File 1/front.png served" in StubServer.log }
        doctor.sendSignal("patientSlideAdvnc", "1")
        waitFor { "File 1/back.png served" in StubServer.log }

        // This URL must not be loaded: after one idle the web view is still hidden.
        doctor.sendSignal("PatientIframeUrl", "javascript:alert(1)")
        waitFor { true }
        assertEquals(View.GONE, view(R.id.webView).visibility)
        // A page under the stub's base URL is shown and loaded unchanged.
        val form = System.getProperty("api.baseUrl") + "Files/1/form.html"
        doctor.sendSignal("PatientIframeUrl", form)
        waitFor { view(R.id.webView).visibility == View.VISIBLE }
        assertEquals(form, shadowOf(view(R.id.webView) as WebView).lastLoadedUrl)

        // With empty data, chngDoctorView returns the main view to the doctor's frame and hides
        // the web page.
        doctor.sendSignal("chngDoctorView", "")
        waitFor { view(R.id.fmDoctor).visibility == View.VISIBLE }
        assertEquals(View.GONE, view(R.id.webView).visibility)
    }

    @Test
    fun recordSignalsShowTheAppointmentsRecordsOfTheirKind() {
        joinMeeting()
        // Seventeen signals in all: two sent under their own type and fifteen sent as patientView,
        // with the record kind as the data.
        val signals = listOf("patientOtherFormView" to "0~History Form", "patientDocumentView" to "6") +
            listOf("PatientPhysicalRecord", "Diagnosis", "Observation", "Investigation", "Drugs", "SurgicalProcedure",
                "ReferTherapist", "PateintBloodPressure", "PateintBloodGlucose", "PateintBloodOxygen", "PateintVAS",
                "GetCardioRiskData", "PateintLungsSound", "PateintPatientHeart", "GetPatientTempratureData")
                .map { "patientView" to it }
        // Keyed by the page title. Two of the seventeen signals open pages with the same title, so
        // sixteen entries remain.
        val shown = HashMap<String, List<String>>()
        for ((type, data) in signals) {
            val before = records()
            doctor.sendSignal(type, data)
            // Comparing with the previous fragment by identity makes the test wait for the new
            // page instead of reading the old one; each kind is expected to show exactly two rows
            // from the stub.
            waitFor { records() !== before && rows().size == 2 }
            shown[records()!!.title] = rows()
        }
        assertEquals(16, shown.size)
        assertEquals("13/05/2024 09:30: 38.1 °C", shown["Temperature"]!![1])
        assertEquals("12/05/2024 Pain score\nLower back pain 6/10", shown["VAS"]!![0])
        assertEquals("Diagnosis: Essential hypertension\nCode: I10", shown["Clinical Impression"]!![0])
        assertEquals(View.VISIBLE, view(R.id.content_meeting).visibility)
    }

    @Test
    fun ownAndArchiveSignals() {
        joinMeeting()
        // A stub signal also reaches its sender, so the app receives its own endCall. The app must
        // not end the call, and the first toast must be the doctor's recording notice.
        home.mSession.sendSignal("endCall", "endCall")
        doctor.sendSignal("archivesignal", "start")
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Doctor has started recording.", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }

    private fun prescriptionDialog(previous: Dialog?): Dialog {
        doctor.sendSignal("SendPrescription", "")
        // Waits for a dialog other than the previous one that also has the email field, so
        // repeated calls never return the old dialog.
        waitFor { ShadowDialog.getLatestDialog().let { it !== previous && it?.findViewById<View>(R.id.tvEmailPre) != null } }
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun prescriptionDialogEmailsAndDownloads() {
        joinMeeting()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        var dialog = prescriptionDialog(null)
        click(dialog, R.id.tvEmailPre)
        // No waitFor here: the empty-address toast appears on the click itself, before any server
        // call.
        assertEquals("Email address require", ShadowToast.getTextOfLatestToast())
        type(dialog, R.id.edtEmailpre, "amna@example.com")
        click(dialog, R.id.tvEmailPre)
        waitFor { ShadowToast.getTextOfLatestToast() == "Prescription sent successfully" }
        // The stub server logs each prescription it emails.
        assertTrue("Prescription of appointment 1 emailed to amna@example.com" in StubServer.log)

        dialog = prescriptionDialog(dialog)
        click(dialog, R.id.tvDownloadpre)
        waitFor { records() is ViewDownLoadPrescriptionFragment && rows().isNotEmpty() }
        // The download lands under Citrus in external storage, and the page lists that path as its
        // only row.
        val file = File(Environment.getExternalStorageDirectory(), "Citrus/prescription.pdf")
        assertEquals(listOf(file.absolutePath), rows())
        assertEquals("Clinic record 1/prescription.pdf\n", file.readText())

        // With the server stopped, the signal still arrives because it travels in-process, but the
        // download fails with a toast whose text ends in a space.
        StubServer.stop()
        click(prescriptionDialog(dialog), R.id.tvDownloadpre)
        waitFor { ShadowToast.getTextOfLatestToast() == "Download not available right now " }
    }

    @Test
    fun inviteSendsTheGuestALinkAndMenuLeavesTheConsultation() {
        joinMeeting()
        // Opens the invite dialog, types into the EditText the app places in the dialog's custom
        // frame, and presses OK.
        val invite = { guest: String ->
            view(R.id.invite).performClick()
            (ShadowDialog.getLatestDialog().findViewById<FrameLayout>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as EditText).setText(guest)
            pressOk()
        }
        invite("")
        waitFor { ShadowToast.getTextOfLatestToast() == "Please enter an email address or mobile number." }
        invite("0300 1234567")
        // The app drops spaces from the number: 0300 1234567 is confirmed as 03001234567.
        waitFor { ShadowToast.getTextOfLatestToast() == "Invitation sent to 03001234567." }
        StubServer.stop()
        invite("0300 1234567")
        // With the server down, the failure comes as an alert dialog showing str_fail, not as a
        // toast.
        assertEquals(activity.getString(R.string.str_fail), awaitDialog())

        // The menu button leaves the call: the doctor loses the patient's stream, the activity
        // finishes and the dashboard opens.
        view(R.id.imgvw_menu).performClick()
        waitFor { doctorStreams.isEmpty() }
        assertTrue(activity.isFinishing)
        assertEquals(PatientDashboardActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun refusedTokenIsToasted() {
        // The stub server does not know appointment 7, so the app gets no session, and home stays
        // unassigned.
        activity = Robolectric.buildActivity(MainActivity::class.java,
            Intent(app, MainActivity::class.java).putExtra("appointmentId", "7")).setup().get()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Appointment not found.", ShadowToast.getTextOfLatestToast())
        // Clicking camera switch and video mute with no session set up must not throw; the test
        // makes no other check.
        view(R.id.cameraSwitch).performClick()
        view(R.id.videoMute).performClick()
    }
}
