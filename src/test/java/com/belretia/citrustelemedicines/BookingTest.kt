/*
 * Robolectric tests that drive a patient through booking a scheduled slot and requesting an
 * instant consult. The path runs from a doctor's profile through login, the free-slot list and the
 * payment screen to the web payment page and the dashboard, and every answer comes from the local
 * stub server. The private helpers bundle repeated taps: openProfile waits for the profile to
 * load, chooseService confirms the service dialog, and pickWallet fills the wallet field. Each
 * next screen is built from the Intent its predecessor started, then extras, texts, toasts,
 * dialogs and the stub's own state are checked. Failures are forced by pointing the api.baseUrl
 * system property at a closed port and restoring it before OK is pressed, so the retry that OK
 * triggers reaches the stub.
 */
package com.belretia.citrustelemedicines

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.belretia.citrustelemedicines.ui.bookappointment.activity.FreeSlotListActivity
import com.belretia.citrustelemedicines.ui.bookappointment.activity.PatientDashboardActivity
import com.belretia.citrustelemedicines.ui.bookappointment.activity.PaymentBookAppointmentActivity
import com.belretia.citrustelemedicines.ui.bookappointment.activity.PaymentWebActivity
import com.belretia.citrustelemedicines.ui.dashboard.activity.DoctorProfileActivity
import com.belretia.citrustelemedicines.ui.dashboard.activity.InstantAppointmentError
import com.belretia.citrustelemedicines.ui.loginSignup.activity.LoginActivity
import com.cyteza.easytouch.uiKt.bottomSheet.CommonBottomSheet
import com.galrizo.ui.dashboard.model.profile.response.SpecialistProfile
import com.galrizo.utils.loadPreferences
import com.galrizo.utils.savePreferences
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException

@RunWith(RobolectricTestRunner::class)
class BookingTest {

    /**
     * Runs before each test; every screen opened below sends its requests to the stub that
     * startStub sets up.
     */
    @Before
    fun setUp() = startStub()

    /** The profile screen as the app opens it for a doctor, once loaded. */
    private fun openProfile(id: Int): DoctorProfileActivity {
        // The Int id is sent as a String extra, the same form DoctorsTest passes it in.
        val intent = Intent(RuntimeEnvironment.getApplication(), DoctorProfileActivity::class.java).putExtra("id", "$id")
        // setup() runs create, start and resume; waiting until specialistProfile is non-null means
        // the profile call has answered, so callers can tap Book or Consult now at once instead of
        // racing the load.
        return Robolectric.buildActivity(DoctorProfileActivity::class.java, intent).setup().get()
            .also { profile -> waitFor { profile.specialistProfile != null } }
    }

    /** Taps the card (Book or Consult now), picks the service row (if any) in its dialog and confirms. */
    private fun chooseService(profile: DoctorProfileActivity, card: Int, row: Int?) {
        // card is R.id.cvBook for a scheduled booking or R.id.cvAppointment for an instant consult
        // in these tests.
        click(profile, card)
        waitFor { true }
        // getLatestDialog returns the most recently shown dialog, here the service dialog the card
        // opened.
        val dialog = ShadowDialog.getLatestDialog()
        // A null row confirms with no service chosen, which is how the tests reach the
        // select-one-service toast; a row not yet laid out gives a null holder, and the !! fails
        // the test there.
        if (row != null) dialog.findViewById<RecyclerView>(R.id.rvList).findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        click(dialog, R.id.btnDialog)
        waitFor { true }
    }

    /** Opens the wallet sheet and picks the first wallet. */
    private fun pickWallet(payment: PaymentBookAppointmentActivity) {
        // Tapping the wallet field opens a CommonBottomSheet listing the patient's wallets.
        click(payment, R.id.edtClinic)
        waitFor { true }
        // single() also asserts that the sheet is the only attached fragment; any other fragment
        // count fails here.
        val sheet = payment.supportFragmentManager.fragments.single() as CommonBottomSheet
        // Position 0 is the first wallet, which the later assertions expect the field to show with
        // its balance.
        sheet.requireView().findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor { true }
    }

    @Test
    fun bookingASlotAfterLoginPaysFromAWallet() {
        // The patient exists but has no session, so the booking must detour through login.
        signUpPatient(logIn = false)
        val profile = openProfile(4)
        chooseService(profile, R.id.cvBook, null)
        assertEquals("Please select  one Service", ShadowToast.getTextOfLatestToast())
        // Row 1 of doctor 4's services is service 42, the serviceId checked on the payment screen.
        chooseService(profile, R.id.cvBook, 1)
        val login = follow(profile, LoginActivity::class.java)
        // The from extra tells the login screen to resume the booking, which is why login leads
        // straight on to the slot list below.
        assertEquals("bookAppointment", login.intent.getStringExtra("from"))
        passwordLogin(login, "omar@example.com", "secret")

        val slots = follow(login, FreeSlotListActivity::class.java)
        val free = StubServer.freeSlots(4)
        // Waits until the list has one row per free slot the stub reports for doctor 4.
        waitFor { slots.findViewById<ViewGroup>(R.id.llFreeSlots).childCount == free.size }
        val row = slots.findViewById<ViewGroup>(R.id.llFreeSlots).getChildAt(0)
        // Date and time are compared joined, so both fields must match the first slot.
        assertEquals(free[0].date + free[0].time, row.text(R.id.tvSlotDate) + row.text(R.id.tvSlotTime))
        row.performClick()

        val payment = follow(slots, PaymentBookAppointmentActivity::class.java)
        // Service 42 from the chosen row and slot 1031, the first free slot, reach the payment
        // screen as String extras.
        assertEquals(listOf("42", "1031"), listOf("serviceId", "freeSlot").map { payment.intent.getStringExtra(it) })
        assertEquals(
            listOf("Usman Tariq", "Scheduled Appointment", free[0].date, free[0].time, "1000 PKR"),
            listOf(R.id.txtSpecialistValue, R.id.txtAppointmentTypeValue, R.id.txtDateValue, R.id.txtTimeValue, R.id.txtAmountValue)
                .map { payment.text(it) }
        )
        // Confirming before a wallet is chosen only toasts.
        click(payment, R.id.txtSelect)
        assertEquals("Please select at least one patient Wallet.", ShadowToast.getTextOfLatestToast())
        pickWallet(payment)
        assertEquals("Lahore Care Wallet (5000 PKR)", payment.text(R.id.edtClinic))
        click(payment, R.id.txtSelect)
        // A confirmed booking opens the dashboard and toasts the slot, and the stub no longer
        // lists slot 1031 for doctor 4, leaving only 1032.
        assertEquals(PatientDashboardActivity::class.java.name, startedIntent(payment).component!!.className)
        assertEquals("Appointment booked for ${free[0].date} ${free[0].time}.", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(1032), StubServer.freeSlots(4).map { it.id })
        // Confirming again on the same screen sends the now-booked slot 1031 a second time, which
        // the stub refuses.
        click(payment, R.id.txtSelect)
        assertEquals("This slot is no longer free.", awaitDialog())
        // The first wallet object is kept so the wait below can see OK replace the list by
        // identity; the reload yields new objects, two wallets.
        val wallet = payment.paymentWallet[0]
        pressOk()
        waitFor { payment.paymentWallet[0] !== wallet }
        assertEquals(2, payment.paymentWallet.size)
    }

    @Test
    fun startPaymentShowsTheUnpaidPaymentPageAndOnlyASuccessOpensTheDashboard() {
        // Logged in already, so Book goes straight to the slot list.
        signUpPatient(logIn = true)
        val profile = openProfile(2)
        chooseService(profile, R.id.cvBook, 0)
        val slots = follow(profile, FreeSlotListActivity::class.java)
        // Row 0 of doctor 2's services is service 21.
        assertEquals("21", slots.intent.getStringExtra("serviceId"))
        waitFor { slots.findViewById<ViewGroup>(R.id.llFreeSlots).childCount == 2 }
        // The second of two free slots, which the payment URL later shows as freeslotid=1012.
        slots.findViewById<ViewGroup>(R.id.llFreeSlots).getChildAt(1).performClick()
        val payment = follow(slots, PaymentBookAppointmentActivity::class.java)
        // Choosing the clMWallet option gives paymethod=1 in the URL; txtStartPayment then starts
        // the web payment screen.
        click(payment, R.id.clMWallet)
        click(payment, R.id.txtStartPayment)
        val started = startedIntent(payment)
        // The web screen is built from the exact Intent the payment screen started, so its extras
        // are what the app sent.
        val web = Robolectric.buildActivity(PaymentWebActivity::class.java, started).setup().get()
        val view = web.findViewById<WebView>(R.id.wvPayment)
        val url = shadowOf(view).lastLoadedUrl
        // uniquekey comes from the saved preferences, specialistid is empty, and the slot and
        // service are the ones picked above.
        assertEquals("${StubServer.paymentUrl}?uniquekey=${loadPreferences(web, "uniquekey")}&specialistid=&freeslotid=1012&paymethod=1&isandroid=true&serviceid=21", url)
        // Reads the page straight from the stub: the payment is still unpaid.
        assert(URL(url).readText().contains("unpaid"))
        shadowOf(view).webViewClient.onPageFinished(view, url)
        // A finished load of the unpaid page leaves the web screen open.
        assertEquals(false, web.isFinishing)

        // Only a test may pass the payment: the gateway lands on its own Success page.
        shadowOf(view).webViewClient.onPageFinished(view, url.replace("Index", "PaymentUnsuccessful"))
        assertEquals(false, web.isFinishing)
        shadowOf(view).webViewClient.onPageFinished(view, StubServer.paymentUrl.replace("Index", "Success"))
        assertEquals(Activity.RESULT_OK, shadowOf(web).resultCode)
        assertEquals("Scheduled Appointment", shadowOf(web).resultIntent.getStringExtra("AppointmentType"))
        // Delivers the web screen's result to the payment screen as the system would once the web
        // screen finishes.
        shadowOf(payment).receiveResult(started, Activity.RESULT_OK, shadowOf(web).resultIntent)
        val dashboard = startedIntent(payment)
        // The dashboard is opened with no from extra, unlike the instant flow's from=instant.
        assertEquals(PatientDashboardActivity::class.java.name to null, dashboard.component!!.className to dashboard.getStringExtra("from"))
        // Cancel finishes the payment screen and starts nothing further.
        click(payment, R.id.txtCancel)
        assertEquals(true, payment.isFinishing)
        assertNull(shadowOf(payment).nextStartedActivity)
    }

    @Test
    fun instantConsultPaysFromAWalletOrJoinsTheWaitingRoom() {
        signUpPatient(logIn = true)
        val paid = openProfile(2)
        chooseService(paid, R.id.cvAppointment, 0)
        // Doctor 2 is offline in the stub, so an instant consult ends at a dialog instead of the
        // payment screen.
        assertEquals("The specialist is offline. Please book an appointment.", awaitDialog())
        StubServer.setSpecialistStatus(2, "online")
        chooseService(paid, R.id.cvAppointment, 0)
        val payment = follow(paid, PaymentBookAppointmentActivity::class.java)
        // For an instant consult the screen receives the appointment type, a freeSlot extra and
        // service 21.
        assertEquals(listOf("Instant Appointment", "2", "21"), listOf("AppointmentType", "freeSlot", "serviceId").map { payment.intent.getStringExtra(it) })
        pickWallet(payment)
        // A refused connection's OK sends the confirmation again.
        val stub = System.getProperty("api.baseUrl")
        System.setProperty("api.baseUrl", "http://127.0.0.1:${closedPort()}/")
        click(payment, R.id.txtSelect)
        // str_connection is the app's text for a refused connection.
        assertEquals(payment.getString(R.string.str_connection), awaitDialog())
        // Restored before OK, so the resent confirmation reaches the stub and succeeds.
        System.setProperty("api.baseUrl", stub)
        pressOk()
        // Success starts the next screen with from=instant and toasts the waiting-room message.
        assertEquals("instant", startedIntent(payment).getStringExtra("from"))
        assertEquals("You are in the waiting room.", ShadowToast.getTextOfLatestToast())
        // A second confirmation finds the patient already waiting, shown as a dialog rather than a
        // toast.
        click(payment, R.id.txtSelect)
        assertEquals("You are already in waiting room.", awaitDialog())
        click(payment, R.id.ivSpecialClinicBack)
        assertEquals(PatientDashboardActivity::class.java.name, startedIntent(payment).component!!.className)
        assertEquals(true, payment.isFinishing)

        // Without payment the consult is requested at once; a second request finds the patient waiting.
        StubServer.setSpecialistStatus(3, "online")
        // The first pass checks no toast (null), the second the already-waiting toast; both passes
        // must start the instant screen.
        for (toast in listOf(null, "You are already in waiting room.")) {
            val free = openProfile(3)
            chooseService(free, R.id.cvAppointment, 0)
            assertEquals("instant", startedIntent(free).getStringExtra("from"))
            if (toast != null) assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
        // A saved uniquekey the stub does not accept makes the next request answer with the
        // log-in-again dialog.
        savePreferences(payment, "uniquekey", "expired")
        chooseService(openProfile(3), R.id.cvAppointment, 0)
        assertEquals("Please log in again.", awaitDialog())
    }

    @Test
    fun instantConsultAfterLoginKeepsTheChosenService() {
        signUpPatient(logIn = false)
        StubServer.setSpecialistStatus(4, "online")
        val profile = openProfile(4)
        chooseService(profile, R.id.cvAppointment, 1)
        val login = follow(profile, LoginActivity::class.java)
        assertEquals("instantAppointment", login.intent.getStringExtra("from"))
        passwordLogin(login, "omar@example.com", "secret")
        // After login the instant flow resumes on the payment screen with the chosen service 42
        // and its fee.
        val payment = follow(login, PaymentBookAppointmentActivity::class.java)
        assertEquals(listOf("42", "1000 PKR"), listOf(payment.serviceId, payment.text(R.id.txtAmountValue)))
    }

    @Test
    fun failuresShowTheirDialogsAndOkRetries() {
        signUpPatient(logIn = true)
        val stub = System.getProperty("api.baseUrl")
        val app = RuntimeEnvironment.getApplication()
        // The slot list for specialist 1, whose stub data gives three rows once loaded.
        val slots = Intent(app, FreeSlotListActivity::class.java).putExtra("specialistID", "1")
        val payment = Intent(app, PaymentBookAppointmentActivity::class.java).putExtra("serviceId", "11")
            .putExtra("specialistProfile", Gson().fromJson("{\"Fees\": \"\"}", SpecialistProfile::class.java))
        // Each screen first loads against a closed port and shows the connection dialog; after OK,
        // with the stub URL back, it must reach its loaded state.
        for ((intent, loaded) in listOf<Pair<Intent, (Activity) -> Boolean>>(
            slots to { it.findViewById<ViewGroup>(R.id.llFreeSlots).childCount == 3 },
            payment to { (it as PaymentBookAppointmentActivity).paymentWallet.size == 2 && it.text(R.id.txtAmountValue) == "0.0" }
        )) {
            // The failing base URL keeps the api/Mobileapi/ path; only the port differs.
            System.setProperty("api.baseUrl", "http://127.0.0.1:${closedPort()}/api/Mobileapi/")
            @Suppress("UNCHECKED_CAST")
            val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            assertEquals(app.getString(R.string.str_connection), awaitDialog())
            System.setProperty("api.baseUrl", stub)
            pressOk()
            waitFor { loaded(screen) }
        }

        // Doctor 3 must be online so that OK's retry of the instant request succeeds.
        StubServer.setSpecialistStatus(3, "online")
        val profile = openProfile(3)
        // Each failure class maps to its message: a timeout to str_timeout, an unknown host or
        // refused connection to str_connection, anything else to str_fail.
        for ((failure, message) in listOf(
            SocketTimeoutException() to R.string.str_timeout, UnknownHostException() to R.string.str_connection,
            ConnectException() to R.string.str_connection, IllegalStateException() to R.string.str_fail
        )) {
            // The error handler is invoked directly with the exception, as if the instant request
            // had failed that way; after OK the retry starts the instant screen.
            InstantAppointmentError(profile)(failure)
            assertEquals(app.getString(message), dialogText())
            pressOk()
            assertEquals("instant", startedIntent(profile).getStringExtra("from"))
        }
        // A refused wallet list shows the server's message.
        savePreferences(app, "uniquekey", "expired")
        Robolectric.buildActivity(PaymentBookAppointmentActivity::class.java, payment).setup()
        assertEquals("Failed", awaitDialog())
    }
}
