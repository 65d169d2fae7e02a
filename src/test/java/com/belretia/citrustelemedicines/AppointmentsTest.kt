/*
 * Drives the dashboard's drawer sections under Robolectric and checks each against what StubServer
 * holds or logs. Tests first set server state with signUpPatient, book, completeAppointment or
 * setSpecialistStatus, and only then open the dashboard, because each section loads when it opens.
 * Failure cases switch the api.baseUrl system property to an unreachable or wrong URL and restore
 * stubUrl afterwards. Menu and dialog helpers read Robolectric's latest popup window and latest
 * dialog, so they must be called right after the click that opens them.
 */
package com.belretia.citrustelemedicines

import android.content.Intent
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import com.belretia.citrustelemedicines.ui.bookappointment.activity.PatientDashboardActivity
import com.belretia.citrustelemedicines.ui.liveMeeting.activity.MainActivity
import com.cyteza.easytouch.uiKt.bottomSheet.CommonBottomSheet
import com.galrizo.ui.bookappointment.fragment.MyAppointmentFragment
import com.galrizo.ui.bookappointment.model.request.CancelAppointmentRequest
import com.galrizo.ui.bookappointment.model.request.MyAppointmentRequest
import com.galrizo.ui.bookappointment.model.request.WalletByServiceIdRequest
import com.galrizo.ui.loginSignup.model.SubmitFeedBackRequest
import com.galrizo.utils.loadPreferences
import com.galrizo.utils.returnJsonObject
import com.opentok.android.Session
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import unnamed.ApiProvider
import java.time.Duration
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * My appointments, rating, my wallet and change password, each opened on
 * the dashboard against the stub server, for a patient registered by email and logged in.
 */
@RunWith(RobolectricTestRunner::class)
class AppointmentsTest {
    /**
     * The application context, used for preferences, string resources and the popup-window shadow.
     */
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use calls provideApi again instead of keeping one instance from
     * construction.
     */
    private val api get() = ApiProvider.provideApi()
    /**
     * Saved after startStub so the failure helpers can point api.baseUrl away from the stub and
     * back again.
     */
    private lateinit var stubUrl: String

    @Before
    fun setUp() {
        startStub()
        stubUrl = System.getProperty("api.baseUrl")!!
    }

    //region helpers
    private fun loginAs(password: String) = postToStub("Login", """{"Username": "omar@example.com", "Password": "$password"}""")

    /**
     * The key saved on login, which every direct API call here sends as uniquekey.
     */
    private fun key() = loadPreferences(context, "uniquekey")

    /** Pays slot 1001 of Dr Ayesha Karim (2500 PKR) from the Lahore wallet, as the payment screen does. */
    private fun book() = runBlocking {
        // Awaited inside runBlocking, so the booking exists on the server before the dashboard
        // loads.
        api.getScheduleAppointmentConfirmedPaymentAsync(WalletByServiceIdRequest().apply {
            uniquekey = key(); serviceId = "11"; freeSlots = "1001"; clinicId = "1"
        }).await()
    }

    /**
     * Advances the main looper by 50 ms so posted UI work, such as binding rows or showing
     * dialogs, runs.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** The dashboard (the launcher's activity) on one of its drawer entries. */
    private fun dashboard(entry: Int, intent: Intent? = null): PatientDashboardActivity {
        // An entry of 0 keeps the section the intent opens, which the rating tests use.
        val activity = Robolectric.buildActivity(PatientDashboardActivity::class.java, intent).setup().get()
        if (entry != 0) click(activity, entry)
        idle()
        return activity
    }

    /**
     * The fragment in the dashboard's container; the !! makes a test fail if none is shown.
     */
    private val PatientDashboardActivity.section
        get() = supportFragmentManager.findFragmentById(R.id.flDashboardContainer)!!

    private fun RecyclerView.row(position: Int): View {
        idle()
        // Idles first so the row is bound; a row that is not laid out returns null and the !!
        // throws.
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun appointments(activity: PatientDashboardActivity): RecyclerView {
        val list = activity.section.requireView().findViewById<RecyclerView>(R.id.rvMyAppointment)
        // Exactly one item is expected because every test that uses this helper books once.
        waitFor { list.adapter!!.itemCount == 1 }
        return list
    }

    private fun menu() = shadowOf(context).latestPopupWindow.contentView as ListView

    private fun ListView.titles() = (0 until adapter.count).map { (adapter.getItem(it) as MenuItem).title.toString() }

    /** Opens the row's options; returns the items the popup menu shows. */
    private fun options(list: RecyclerView): List<String> {
        list.row(0).findViewById<View>(R.id.btnAppointmentOptions).performClick()
        return menu().titles()
    }

    private fun pick(title: String) {
        // An unknown title gives index -1, so the click picks no existing item.
        menu().performItemClick(null, menu().titles().indexOf(title), 0)
        idle()
    }

    /** Types text into the screen's text dialog and sends it; returns the dialog's heading. */
    private fun answer(text: String): String {
        val dialog = ShadowDialog.getLatestDialog()
        type(dialog, R.id.edtEmail, text)
        click(dialog, R.id.btnSendEmail)
        idle()
        // The heading is read after sending, from the same dialog object.
        return dialog.text(R.id.txt_payment_refund)
    }

    /**
     * Synchronized on the log itself because the server appends to it from its own thread.
     */
    private fun logged(line: String) = synchronized(StubServer.log) { line in StubServer.log }

    /** An unknown host or refused connection shows str_connection, an HTTP error str_fail; OK sends again. */
    private fun assertFailureDialogsRetry(send: () -> Unit) {
        // Two unreachable hosts that should show str_connection, and an unknown path on the stub
        // that should show str_fail.
        val failures = listOf(
            "http://api-host.invalid/" to R.string.str_connection,
            "http://127.0.0.1:${closedPort()}/" to R.string.str_connection,
            stubUrl + "Missing/" to R.string.str_fail
        )
        for ((url, message) in failures) {
            System.setProperty("api.baseUrl", url)
            // Taken before sending so awaitDialog waits for a new dialog rather than reading an
            // old one.
            val before = ShadowDialog.getLatestDialog()
            send()
            assertEquals(context.getString(message), awaitDialog(before))
            val dialog = ShadowDialog.getLatestDialog()
            // Pressing OK sends the same request again against the same failing URL, so the same
            // message must come back in a fresh dialog.
            pressOk()
            assertEquals(context.getString(message), awaitDialog(dialog))
        }
        System.setProperty("api.baseUrl", stubUrl)
    }

    /** Sends against a refused port; the failure shows as a toast. */
    private fun assertFailureToast(send: () -> Unit) {
        val port = closedPort()
        System.setProperty("api.baseUrl", "http://127.0.0.1:$port/")
        send()
        // The toast repeats the connection error's own text, which includes the refused port.
        waitFor { ShadowToast.getTextOfLatestToast() == "Failed to connect to /127.0.0.1:$port" }
        System.setProperty("api.baseUrl", stubUrl)
    }
    //endregion

    //region My appointments
    @Test
    fun myAppointmentsShowsTheServersAppointmentsAndCancelsOne() {
        signUpPatient(logIn = true)
        book()
        val activity = dashboard(R.id.tvDrawerMyAppointments)
        val list = appointments(activity)
        val row = list.row(0)
        // The stub's booked slot is expected tomorrow at 10:00, formatted dd/MM/yyyy as the row
        // shows it.
        val tomorrow = LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))
        assertEquals(
            listOf("Dr Ayesha Karim", "$tomorrow 10:00", "Scheduled Appointment", "Scheduled"),
            listOf(R.id.tvAppointmentSpecialist, R.id.tvAppointmentDateTime, R.id.tvAppointmentType)
                .map { row.text(it) } + row.text(R.id.tvAppointmentStatus)
        )
        // Opening My Appointments joins this session, and the live test later signals on it.
        assertEquals("patient-1", PatientDashboardActivity.opentok.session.sessionId)
        assertEquals(listOf("Cancel Appointment", "Pre-Consultation", "Invite Guest"), options(list))

        pick("Cancel Appointment")
        // An empty reason keeps the request from going out and only shows str_enter_reason.
        assertEquals("Reason for Cancellation", answer(""))
        assertEquals(context.getString(R.string.str_enter_reason), ShadowToast.getTextOfLatestToast())
        // A request that fails after the dialog has closed shows its failure.
        assertFailureToast { answer("I feel better.") }
        options(list)
        pick("Cancel Appointment")
        answer("I feel better.")
        // The row is expected to change in place; waitFor keeps polling until it is rebound with
        // the new status.
        waitFor { list.findViewHolderForAdapterPosition(0)?.itemView?.text(R.id.tvAppointmentStatus) == "Cancelled" }
    }

    @Test
    fun completedAppointmentOpensSummaryAndPrescriptionAndIsRefunded() {
        signUpPatient(logIn = true)
        book()
        // Set before the dashboard opens, so the list loads the completed state and offers the
        // completed-row options.
        StubServer.completeAppointment(1)
        val activity = dashboard(R.id.tvDrawerMyAppointments)
        val list = appointments(activity)
        assertEquals(listOf("Refund Appointment", "Consultation Summary", "Prescription"), options(list))
        for ((item, file) in listOf("Consultation Summary" to "summary", "Prescription" to "prescription")) {
            options(list)
            pick(item)
            val intent = startedIntent(activity)
            assertEquals(Intent.ACTION_VIEW, intent.action)
            // Each file's URL is built from the current base URL plus the appointment's file path.
            assertEquals(System.getProperty("api.baseUrl") + "Files/1/$file.pdf", intent.dataString)
        }
        assertFailureToast { options(list); pick("Prescription") }
        options(list)
        pick("Refund Appointment")
        assertEquals("Payment Refund", answer("The doctor did not join."))
        waitFor { list.findViewHolderForAdapterPosition(0)?.itemView?.text(R.id.tvAppointmentStatus) == "Refunded" }
    }

    @Test
    fun liveRowAsksForAnInstantAppointmentThenGoesToTheMeeting() {
        signUpPatient(logIn = true)
        book()
        // An online specialist turns the row's live button into "Consult Now".
        StubServer.setSpecialistStatus(1, "online")
        val activity = dashboard(R.id.tvDrawerMyAppointments)
        val list = appointments(activity)
        val consult = list.row(0).findViewById<Button>(R.id.btnAppointmentLive)
        assertEquals("Consult Now", consult.text.toString())
        consult.performClick()
        // Polls the server rather than the UI, since the click's effect is a status change stored
        // on the server.
        waitFor {
            runBlocking { api.getAppointmentAsync(MyAppointmentRequest().apply { uniquekey = key() }).await() }
                .response.appointments[0].appointmentStatus == "Waiting"
        }

        // The doctor's program starts the meeting and signals it on the session My Appointments joined.
        val doctor = Session.Builder(activity, "", PatientDashboardActivity.opentok.session.sessionId).build()
        doctor.connect("")
        // The row has to react to this signal by offering "Join Consultation".
        doctor.sendSignal("blinkLiveAppointment", "1~true")
        waitFor { list.row(0).findViewById<Button>(R.id.btnAppointmentLive).text.toString() == "Join Consultation" }
        doctor.disconnect()
        val join = list.row(0).findViewById<Button>(R.id.btnAppointmentLive)
        join.performClick()
        // The meeting activity is expected to start with the row's appointment id as a string
        // extra.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals("1", intent.getStringExtra("appointmentId"))
    }

    @Test
    fun preConsultationMessagesTheSpecialistInviteGuestInvitesByEmailOrSmsAndFailuresRetry() {
        signUpPatient(logIn = true)
        book()
        val list = appointments(dashboard(R.id.tvDrawerMyAppointments))
        options(list)
        pick("Pre-Consultation")
        assertEquals("Message to the specialist", answer("I have had a fever since Monday."))
        waitFor { logged("Message from Omar Khan to Dr Ayesha Karim: I have had a fever since Monday.") }
        // An email address and a mobile number go through the same dialog, and each is expected in
        // the server log.
        for (guest in listOf("guest@example.com", "3001234567")) {
            options(list)
            pick("Invite Guest")
            assertEquals(context.getString(R.string.str_guest_email_or_mobile), answer(guest))
            waitFor { logged("Invitation to appointment 1 sent to $guest") }
        }
        assertFailureDialogsRetry {
            options(list)
            pick("Pre-Consultation")
            answer("Hello")
        }
    }

    @Test
    fun myAppointmentsShowsNoDataOrTheFailure() {
        signUpPatient(logIn = true)
        val activity = dashboard(R.id.tvDrawerMyAppointments)
        // With nothing booked the list is empty and the no-data text shows.
        waitFor { activity.findViewById<View>(R.id.tvNoData).visibility == View.VISIBLE }
        assertEquals(context.getString(R.string.str_no_data_found), activity.text(R.id.tvNoData))
        val port = closedPort()
        System.setProperty("api.baseUrl", "http://127.0.0.1:$port/")
        // Clicking the drawer entry loads the section again, this time against the closed port,
        // and the error text goes into the no-data view.
        click(activity, R.id.tvDrawerMyAppointments)
        waitFor { activity.text(R.id.tvNoData) == "Failed to connect to /127.0.0.1:$port" }
    }
    //endregion

    //region Rate an appointment
    private fun rating() = dashboard(
        0, Intent(context, PatientDashboardActivity::class.java)
            .putExtra("rateFragment", "rating").putExtra("applicationId", "1")
    )

    @Test
    fun rateAppointmentStoresTheFeedbackAndOkOpensMyAppointments() {
        signUpPatient(logIn = true)
        book()
        val activity = rating()
        click(activity, R.id.imgYellow)
        // Picking a rating icon reveals the feedback box that the submit button reads.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.linerfeedback).visibility)
        click(activity, R.id.btnSubmitFeedback)
        assertEquals("Please enter Feedback", ShadowToast.getTextOfLatestToast())

        type(activity, R.id.edtRate, "Clear advice, thank you.")
        click(activity, R.id.btnSubmitFeedback)
        assertEquals("Your feedback is saved successfully.", awaitDialog())
        pressOk()
        assertTrue(activity.section is MyAppointmentFragment)
        // A second submission being refused shows the first one was stored.
        val again = runBlocking {
            api.submitFeedBack(SubmitFeedBackRequest().apply { uniquekey = key(); appointmentId = "1" }).await()
        }.returnJsonObject()
        assertEquals("Feedback is already submitted.", again.getString("Response"))
    }

    @Test
    fun rateFailuresShowTheirDialogsAndRetry() {
        // No sign-up is needed, because only the failure paths are checked.
        val activity = rating()
        click(activity, R.id.imgGreen)
        type(activity, R.id.edtRate, "Good.")
        assertFailureDialogsRetry { click(activity, R.id.btnSubmitFeedback) }
    }
    //endregion

    //region My wallet
    @Test
    fun myWalletPagesTransactionsAndFiltersThemByClinic() {
        signUpPatient(logIn = true)
        // Each round books once and then refunds that booking, so appointments 1 to 10 each get a
        // booking and a refund in the wallet.
        repeat(10) {
            book()
            runBlocking {
                api.refundAppointmentAsync(CancelAppointmentRequest().apply {
                    uniquekey = key(); appointmentId = "${it + 1}"; reason = "Changed plans."
                }).await()
            }
        }
        val activity = dashboard(R.id.tvDrawerMyWallet)
        val view = activity.section.requireView()
        val list = view.findViewById<RecyclerView>(R.id.rvconsulationSummary)
        // The first page is expected to hold 20 transactions; scrolling to the end loads the next
        // 2.
        waitFor { list.adapter!!.itemCount == 20 }
        assertEquals(
            listOf("Transaction Date", "Clinic Name", "Credit", "Debit"),
            listOf(R.id.tvrpmMedicin, R.id.tvrpmFrequency, R.id.tvClinicName, R.id.tvrpmReason).map { view.text(it) }
        )
        val newest = list.row(0)
        assertTrue(newest.text(R.id.tvWalletDate).matches(Regex("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d")))
        assertEquals(
            listOf("Lahore Clinic", "2500 PKR", ""),
            listOf(R.id.tvWalletClinic, R.id.tvWalletCredit, R.id.tvWalletDebit).map { newest.text(it) }
        )
        list.scrollBy(0, 100000)
        waitFor { list.adapter!!.itemCount == 22 }
        // Back up and down to the end again: the next page comes back empty.
        list.scrollBy(0, -100000)
        list.scrollBy(0, 100000)
        // Gives the empty next page time to arrive; no count is asserted afterwards.
        Thread.sleep(200)
        idle()

        click(view, R.id.edtClinic)
        idle()
        val sheet = (activity.section.childFragmentManager.fragments.single() as CommonBottomSheet).requireView()
        val clinics = sheet.findViewById<RecyclerView>(R.id.recyclerView)
        val noMatch = sheet.findViewById<View>(R.id.ivNoDataFound)
        sheet.findViewById<EditText>(R.id.edtSearch).setText("zzz")
        // "zzz" matches no clinic, so the list is empty and the no-match image shows.
        assertEquals(0 to View.VISIBLE, clinics.adapter!!.itemCount to noMatch.visibility)
        sheet.findViewById<EditText>(R.id.edtSearch).setText("LAHORE")
        // "LAHORE" still finds the clinic, so the search ignores case.
        assertEquals(1 to View.GONE, clinics.adapter!!.itemCount to noMatch.visibility)
        clinics.row(0).performClick()
        assertEquals("Lahore Clinic", view.text(R.id.edtClinic))
        // Paging starts again and keeps the clinic: Lahore's 21 transactions, without Karachi's.
        waitFor { list.scrollBy(0, -100000); list.scrollBy(0, 100000); list.adapter!!.itemCount == 21 }
    }

    @Test
    fun myWalletShowsNoDataWithoutLoginAndFailuresRetry() {
        val activity = dashboard(R.id.tvDrawerMyWallet)
        // Without a login the wallet has nothing to show.
        waitFor { activity.findViewById<View>(R.id.tvMyMsgNoData).visibility == View.VISIBLE }
        assertFailureDialogsRetry { click(activity, R.id.tvDrawerMyWallet) }
    }
    //endregion

    //region Change password
    private fun changePassword(activity: PatientDashboardActivity, current: String, new: String, confirm: String) {
        val view = activity.section.requireView()
        view.findViewById<EditText>(R.id.edtChangePass).setText(current)
        view.findViewById<EditText>(R.id.edtNewPass).setText(new)
        view.findViewById<EditText>(R.id.edtConfirmPass).setText(confirm)
        click(view, R.id.cvChange)
        idle()
    }

    @Test
    fun changePasswordChangesItOnTheServerAndOpensMyAppointments() {
        signUpPatient(logIn = true)
        val activity = dashboard(R.id.tvDrawerChangePassword)
        val view = activity.section.requireView()
        // "secret" is the password signUpPatient registers, as the later login checks confirm.
        changePassword(activity, "secret", "newpass1", "newpass1")
        waitFor { activity.section is MyAppointmentFragment }
        assertEquals("Password changed successfully.", ShadowToast.getTextOfLatestToast())
        // A successful change empties all three fields.
        assertEquals(
            listOf("", "", ""),
            listOf(R.id.edtChangePass, R.id.edtNewPass, R.id.edtConfirmPass).map { view.text(it) }
        )
        assertEquals("Success", loginAs("newpass1").getString("Message"))
        assertEquals("Failed", loginAs("secret").getString("Message"))
    }

    @Test
    fun changePasswordChecksItsFieldsInOrderShowsTheServersReasonAndFailuresRetry() {
        signUpPatient(logIn = true)
        val activity = dashboard(R.id.tvDrawerChangePassword)
        val minimum = "Minimum 6 characters with any combination."
        // Each row gets past the previous checks and fails at the next one, in this order:
        // current, new, new-length, confirm, confirm-length. The last row shows that a short
        // confirmation gets the length message and not a mismatch message.
        for ((fields, toast) in listOf(
            listOf("", "abc12", "") to "Please enter current password.",
            listOf("secret", "", "newpass1") to "Please enter new password.",
            listOf("secret", "abc12", "") to minimum,
            listOf("secret", "newpass1", "") to "Please confirm new password",
            listOf("secret", "newpass1", "abc12") to minimum
        )) {
            changePassword(activity, fields[0], fields[1], fields[2])
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
        // A wrong current password reaches the server, and its reason comes back in a dialog
        // rather than a toast.
        changePassword(activity, "wrong12", "newpass1", "newpass1")
        assertEquals("Current password is wrong.", awaitDialog())
        assertFailureDialogsRetry { changePassword(activity, "secret", "newpass1", "newpass1") }
    }
    //endregion
}
