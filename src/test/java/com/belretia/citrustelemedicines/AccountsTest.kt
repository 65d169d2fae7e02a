/*
 * Robolectric tests drive the account screens against StubServer: OTP login, password login,
 * sign-up, forgot password, and where a login leads next. Each test builds activities, types into
 * fields and clicks views, then checks toasts, dialogs, stored preferences and the next started
 * activity. The stub logs every SMS and email it would send, and the tests read OTP codes and new
 * passwords back from the last log line. So an OTP must be sent or resent before lastOtp is
 * called. Replies arrive asynchronously, so waitFor or awaitDialog comes before each assertion on
 * their outcome.
 */
package com.belretia.citrustelemedicines

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belretia.citrustelemedicines.ui.bookappointment.activity.FreeSlotListActivity
import com.belretia.citrustelemedicines.ui.bookappointment.activity.PatientDashboardActivity
import com.belretia.citrustelemedicines.ui.bookappointment.activity.PaymentBookAppointmentActivity
import com.belretia.citrustelemedicines.ui.loginSignup.activity.CallVerifyOtpErrorHandler
import com.belretia.citrustelemedicines.ui.loginSignup.activity.ForgotPasswordActivity
import com.belretia.citrustelemedicines.ui.loginSignup.activity.LoginActivity
import com.belretia.citrustelemedicines.ui.loginSignup.activity.CallInstantAppointmentErrorHandler
import com.belretia.citrustelemedicines.ui.loginSignup.activity.CallLoginErrorHandler
import com.belretia.citrustelemedicines.ui.loginSignup.activity.LoginWithEmailActivity
import com.belretia.citrustelemedicines.ui.loginSignup.activity.SendOtpErrorHandler
import com.belretia.citrustelemedicines.ui.loginSignup.activity.SignUpActivity
import com.belretia.citrustelemedicines.ui.loginSignup.activity.WebViewActivity
import com.cyteza.easytouch.uiKt.bottomSheet.CommonBottomSheet
import com.galrizo.ui.dashboard.model.profile.response.SpecialistProfile
import com.galrizo.utils.loadPreferences
import com.google.gson.Gson
import com.hbb20.CountryCodePicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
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
import java.net.UnknownHostException
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AccountsTest {

    /**
     * JUnit runs this before every test method, so each test starts by calling startStub.
     */
    @Before
    fun setUp() = startStub()

    /** The launcher's dashboard -> its drawer's Login entry -> LoginActivity. */
    private fun openLogin(): LoginActivity {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are clicked.
        val dashboard = Robolectric.buildActivity(PatientDashboardActivity::class.java).setup().get()
        click(dashboard, R.id.tvDrawerLogin)
        return follow(dashboard, LoginActivity::class.java)
    }

    /**
     * The stub logs each SMS as "... your OTP is <code>", so the code is whatever follows that
     * phrase in the latest line. If the phrase is missing, substringAfter returns the whole line.
     */
    private fun lastOtp() = StubServer.log.last().substringAfter("your OTP is ")

    private fun sendOtp(login: LoginActivity, number: String) {
        type(login, R.id.edtMobileNumber, number)
        click(login, R.id.cvSendOtp)
        // The verify button only shows once the server has accepted the send; waiting for it keeps
        // the next steps from running too early.
        waitFor { login.findViewById<View>(R.id.cvVerifyOtp).visibility == View.VISIBLE }
    }

    /**
     * Only types and clicks; each caller waits for the outcome itself.
     */
    private fun verify(login: LoginActivity, code: String) {
        type(login, R.id.edtCodeOTP, code)
        click(login, R.id.cvVerifyOtp)
    }

    @Test
    fun otpLoginOfNewNumberSignsUpThenLogsIn() {
        val login = openLogin()
        // A device token must already be stored when the login screen opens.
        assertNotEquals("", loadPreferences(login, "deviceToken"))
        // The number is typed with a leading 0 but the SMS goes to the picker's country code
        // followed by "3001234567", so the 0 is expected to be dropped.
        val mobile = login.findViewById<CountryCodePicker>(R.id.ccp).selectedCountryCode + "3001234567"
        sendOtp(login, "03001234567")
        assertEquals("SMS to $mobile: your OTP is ${lastOtp()}", StubServer.log.last())

        // "0000x" can never match a sent code, so the server refuses it.
        verify(login, "0000x")
        assertEquals("Invalid OTP.", awaitDialog())
        pressOk()
        // The new code is verified once its key has come back, with the "OTP sent" toast.
        val toasts = ShadowToast.shownToastCount()
        click(login, R.id.txt_resend_code)
        assertEquals("", login.text(R.id.edtCodeOTP))
        waitFor { ShadowToast.shownToastCount() > toasts }

        verify(login, lastOtp())
        // The number has no account yet (isRegistered false), so verifying opens sign-up with the
        // full number already filled in.
        val signUp = follow(login, SignUpActivity::class.java)
        assertEquals(mobile, signUp.text(R.id.edtMobile))
        // An empty first name is caught on the screen with a toast before anything is sent.
        click(signUp, R.id.cvRegister)
        assertEquals("Please enter first name.", ShadowToast.getTextOfLatestToast())
        type(signUp, R.id.edtFirstName, "Amna")
        type(signUp, R.id.edtLastName, "Malik")
        click(signUp, R.id.cvRegister)
        // Registering finishes the sign-up screen and returns to the login screen.
        waitFor { signUp.isFinishing }

        // The verified code is still in the field; clicking again now logs in, because the number
        // has an account.
        click(login, R.id.cvVerifyOtp)
        waitFor { login.isFinishing }
        assertEquals(PatientDashboardActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        // The stored name is the first and last name joined by a space.
        assertEquals("Amna Malik", loadPreferences(login, "name"))
        assertNotEquals("", loadPreferences(login, "uniquekey"))
        // This is the only patient registered in this test, and the test expects the stub to give
        // it id 1.
        assertEquals("1", loadPreferences(login, "patientID"))
    }

    @Test
    fun otpSendRefusesEmptyNumberAndShowsServerReason() {
        val login = openLogin()
        // The layout around the number, the country code and the send button.
        val entry = listOf(R.id.linearMain, R.id.txtCountryCode, R.id.cvSendOtp).map { login.findViewById<View>(it) }
        // An empty number gets a toast from the screen itself.
        click(login, R.id.cvSendOtp)
        assertEquals(login.getString(R.string.str_enter_mobile_number), ShadowToast.getTextOfLatestToast())
        type(login, R.id.edtMobileNumber, "123")
        click(login, R.id.cvSendOtp)
        // "123" passes the screen's check, but the server rejects it and its reason shows in a
        // dialog.
        assertEquals("Please enter a valid mobile number.", awaitDialog())
        // The number entry stays until an OTP has been sent.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE), entry.map { it.visibility })
        pressOk()
        // A number typed without the leading 0 is accepted as well.
        sendOtp(login, "3001234567")
        assertEquals(listOf(View.GONE, View.GONE, View.GONE), entry.map { it.visibility })
    }

    @Test
    fun loginFromBookingOrInstantConsultRoutesOnBothLogins() {
        val app = RuntimeEnvironment.getApplication()
        // The country code is read from a separate login screen, so the "Data" extra has the same
        // form the OTP login sends.
        val code = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            .findViewById<CountryCodePicker>(R.id.ccp).selectedCountryCode
        val signUp = Robolectric.buildActivity(SignUpActivity::class.java,
            Intent(app, SignUpActivity::class.java).putExtra("Data", code + "3001234567")).setup().get()
        type(signUp, R.id.edtFirstName, "Amna")
        type(signUp, R.id.edtLastName, "Malik")
        click(signUp, R.id.cvRegister)
        waitFor { signUp.isFinishing }
        signUpPatient(logIn = false)
        // Specialist 3 is marked online in the stub before the instant-consult logins.
        StubServer.setSpecialistStatus(3, "online")
        // Only the first name is checked after the hand-off, so the profile JSON carries just the
        // id and that name.
        val profile = Gson().fromJson("{\"Id\": 3, \"FirstName\": \"Sana\"}", SpecialistProfile::class.java)
        for (otp in listOf(true, false)) {
            // Each of the three entry cases runs once with OTP login and once with password login,
            // six logins in all.
            for ((from, type) in listOf("bookAppointment" to false, "instantAppointment" to true, "instantAppointment" to false)) {
                val intent = Intent(app, LoginActivity::class.java).putExtra("from", from).putExtra("specialistID", "3")
                    .putExtra("type", type).putExtra("specialistProfile", profile).putExtra("serviceId", "31")
                val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
                waitFor { true }
                if (otp) {
                    sendOtp(login, "3001234567")
                    verify(login, lastOtp())
                } else {
                    passwordLogin(login, "omar@example.com", "secret")
                }
                val next = startedIntent(login)
                // Booking goes to FreeSlotListActivity with specialistID "3". An instant consult
                // with type true goes to payment with freeSlot "3". An instant consult with type
                // false goes to the dashboard with from "instant".
                val (cls, extra, value) = when {
                    from == "bookAppointment" -> Triple(FreeSlotListActivity::class.java, "specialistID", "3")
                    type -> Triple(PaymentBookAppointmentActivity::class.java, "freeSlot", "3")
                    else -> Triple(PatientDashboardActivity::class.java, "from", "instant")
                }
                assertEquals(cls.name, next.component!!.className)
                assertEquals(value, next.getStringExtra(extra))
                // The profile and serviceId are checked only on the booking and payment hand-offs;
                // the dashboard receives just the from flag.
                if (from == "bookAppointment" || type) {
                    assertEquals("Sana", (next.getSerializableExtra("specialistProfile") as SpecialistProfile).firstName)
                    assertEquals("31", next.getStringExtra("serviceId"))
                }
            }
        }
    }

    @Test
    fun passwordLoginWithAccountSignedUpByEmail() {
        val login = openLogin()
        // Password login has its own screen, which links to forgot password and to registration.
        click(login, R.id.cvloginWithPassword)
        val withEmail = follow(login, LoginWithEmailActivity::class.java)
        click(withEmail, R.id.tvForgotPass)
        assertEquals(ForgotPasswordActivity::class.java.name, shadowOf(withEmail).nextStartedActivity.component!!.className)
        click(withEmail, R.id.cvRegister)
        val signUp = follow(withEmail, SignUpActivity::class.java)
        // Opened from the email login, sign-up hides the mobile field, so the account is
        // registered by email.
        assertEquals(View.GONE, signUp.findViewById<View>(R.id.tilMobile).visibility)
        type(signUp, R.id.edtFirstName, "Omar")
        type(signUp, R.id.edtLastName, "Farooq")
        // Each click reports the first field still missing or wrong, and then that field is
        // filled. The third pass types "secret!" as confirmation, so the fourth click reports the
        // mismatch with "secret" before the confirmation is retyped correctly.
        for ((field, text, toast) in listOf(
            Triple(R.id.edtEmail, "omar@example.com", "Please enter valid email."),
            Triple(R.id.edtPass, "secret", "Please enter password."),
            Triple(R.id.edtConfirmPass, "secret!", "Please enter confirm password."),
            Triple(R.id.edtConfirmPass, "secret", "Password and Confirm password don't match.")
        )) {
            click(signUp, R.id.cvRegister)
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
            type(signUp, field, text)
        }
        click(signUp, R.id.cvRegister)
        waitFor { signUp.isFinishing }
        // The back arrow only finishes the email screen; the login screen beneath it is used next.
        click(withEmail, R.id.ivLoginBack)
        assertEquals(true, withEmail.isFinishing)

        // The login screen checks the username before the password, each with its own toast.
        click(login, R.id.btnLoginWithPassword)
        assertEquals("Please enter username.", ShadowToast.getTextOfLatestToast())
        type(login, R.id.edtUsername, "omar@example.com")
        click(login, R.id.btnLoginWithPassword)
        assertEquals("Please enter password.", ShadowToast.getTextOfLatestToast())
        // A wrong password reaches the server, and its reason shows in a dialog.
        passwordLogin(login, "omar@example.com", "wrong1")
        assertEquals("Invalid username or password.", awaitDialog())
        pressOk()
        passwordLogin(login, "omar@example.com", "secret")
        waitFor { login.isFinishing }
        assertEquals(PatientDashboardActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertEquals("Omar Farooq", loadPreferences(login, "name"))
    }

    @Test
    fun signUpLinksOpenTheirPagesAndBirthDateIsPickedAndCapped() {
        val signUp = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        // The terms link opens its page with model 1 and the privacy link with model 2, both in
        // WebViewActivity.
        for ((id, model) in listOf(R.id.cbTerms to 1, R.id.cbPrivacyPolicy to 2)) {
            val text = signUp.findViewById<TextView>(id).text as Spanned
            // single() fails unless the checkbox text holds exactly one clickable span.
            text.getSpans(0, text.length, ClickableSpan::class.java).single().onClick(signUp.findViewById(id))
            val page = follow(signUp, WebViewActivity::class.java)
            assertEquals("https://clinic-portal.example/ContentPage/Index?model=$model", page.intent.getStringExtra("weburl"))
        }
        // The lists come from the server as the screen opens; a row picked in a field's sheet fills it.
        for ((field, row, text) in listOf(
            Triple(R.id.edtSalutation, 3, "Dr"), Triple(R.id.edtGender, 1, "Female"), Triple(R.id.edtCountry, 2, "United Kingdom")
        )) {
            // While no sheet is open, the condition clicks the field, and "&& false" keeps it
            // false. So it retries the click until the list has loaded from the server and a sheet
            // appears.
            waitFor { signUp.supportFragmentManager.fragments.isNotEmpty() || click(signUp, field) && false }
            val sheet = signUp.supportFragmentManager.fragments.single() as CommonBottomSheet
            // Row 3 of the salutations is "Dr", row 1 of the genders "Female" and row 2 of the
            // countries "United Kingdom", as the stub orders them.
            sheet.requireView().findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(row)!!.itemView.performClick()
            // Picking a row closes the sheet before the field is read.
            waitFor { signUp.supportFragmentManager.fragments.isEmpty() }
            assertEquals(text, signUp.text(field))
        }

        click(signUp, R.id.edtBirthDate)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // No date after today can be picked.
        assert(picker.datePicker.maxDate <= System.currentTimeMillis())
        picker.updateDate(1990, Calendar.MARCH, 5)
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        waitFor { true }
        // The date is written day, month, year with two-digit day and month: 5 March 1990 becomes
        // "05/03/1990".
        assertEquals("05/03/1990", signUp.text(R.id.edtBirthDate))
        // Reopened, it still lets a later date be picked, up to today.
        click(signUp, R.id.edtBirthDate)
        // The limit is set back to about now, not to the date picked before; the 60-second margin
        // allows for the test's running time.
        assert((ShadowDialog.getLatestDialog() as DatePickerDialog).datePicker.maxDate > System.currentTimeMillis() - 60_000)
    }

    @Test
    fun forgotPasswordEmailsANewPasswordThatLogsIn() {
        signUpPatient(logIn = false)
        // The login screen is opened before the reset and used afterwards.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        waitFor { true }
        val forgot = Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup().get()
        // An empty email gets a toast from the screen itself, without a request.
        click(forgot, R.id.tvForgotSubmit)
        assertEquals("Please enter email address.", ShadowToast.getTextOfLatestToast())
        type(forgot, R.id.edtForgotEmail, "nobody@example.com")
        click(forgot, R.id.tvForgotSubmit)
        // An unknown address reaches the server, and its reason shows.
        assertEquals("No account has this email address.", awaitDialog())
        pressOk()
        type(forgot, R.id.edtForgotEmail, "omar@example.com")
        click(forgot, R.id.tvForgotSubmit)
        assertEquals("A new password has been sent to your email address.", awaitDialog())
        // The new password is read from the email the stub logged.
        val password = StubServer.log.last().substringAfter("Email to omar@example.com: your new password is ")

        // After the reset the old password no longer works.
        passwordLogin(login, "omar@example.com", "secret")
        assertEquals("Invalid username or password.", awaitDialog())
        pressOk()
        passwordLogin(login, "omar@example.com", password)
        waitFor { login.isFinishing }
    }

    @Test
    fun eachFailureClassShowsItsDialogAndOkRetries() {
        val login = openLogin()
        // The OTP step, code and credentials are filled in first, so every retried call has input
        // to send again.
        sendOtp(login, "3001234567")
        type(login, R.id.edtCodeOTP, "x")
        type(login, R.id.edtUsername, "nobody")
        type(login, R.id.edtPassword, "nothing")
        // A timeout maps to str_timeout, an unknown host or a refused connection to
        // str_connection, and any other exception to str_fail.
        val failures = listOf(
            SocketTimeoutException() to R.string.str_timeout, UnknownHostException() to R.string.str_connection,
            ConnectException() to R.string.str_connection, IllegalStateException() to R.string.str_fail
        )
        // Each handler's OK runs its call again: a new OTP is sent, or the server's reason shows.
        val handlers = listOf<Pair<(Throwable) -> Unit, String?>>(
            SendOtpErrorHandler(login) to null,
            CallVerifyOtpErrorHandler(login) to "Invalid OTP.",
            CallLoginErrorHandler(login) to "Invalid username or password.",
            CallInstantAppointmentErrorHandler(login) to "Invalid username or password."
        )
        // Four handlers times four failures gives sixteen cases, each ending with its dialogs
        // dismissed.
        for ((handler, retried) in handlers) {
            for ((failure, message) in failures) {
                // The log size from before the call shows whether the OTP retry has sent a new
                // SMS.
                val sent = StubServer.log.size
                handler(failure)
                assertEquals(login.getString(message), dialogText())
                pressOk()
                // A retried send adds a log line. The other retries reach the server, and its
                // rejection shows in a new dialog.
                if (retried == null) waitFor { StubServer.log.size > sent } else assertEquals(retried, awaitDialog())
                if (retried != null) pressOk()
            }
        }

        // The API base URL now points at a closed local port, so the next real call cannot
        // connect.
        System.setProperty("api.baseUrl", "http://127.0.0.1:${closedPort()}/api/Mobileapi/")
        click(login, R.id.cvVerifyOtp)
        assertEquals(login.getString(R.string.str_connection), awaitDialog())
        // A failed verification must leave the user on the login screen.
        assertNull(shadowOf(login).nextStartedActivity)
    }
}
