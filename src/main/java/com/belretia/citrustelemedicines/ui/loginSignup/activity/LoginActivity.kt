/*
 * Signs a user in either by a one-time code sent to a phone number or by username and password,
 * and opens the sign-up or email-login screens on request. onCreate first asks Firebase for the
 * instance ID token and stores it under the "deviceToken" preference, which the password login and
 * OTP verification requests later read back. Each server call goes through Network.request with
 * handler objects that receive this activity, plus two lambdas that show and hide the progress
 * indicator. callInstantAppointment books an instant appointment and moves on to the patient
 * dashboard.
 */
package com.belretia.citrustelemedicines.ui.loginSignup.activity

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.style.StyleSpan
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity

import com.ablerhealth.ui.loginSignup.model.VerifyOTPRequest
import com.ablerhealth.ui.loginSignup.model.sendOTPRequest
import com.belretia.citrustelemedicines.R
import com.belretia.citrustelemedicines.ui.bookappointment.activity.PatientDashboardActivity
import com.galrizo.ui.bookappointment.model.request.InstantAppointment
import com.galrizo.ui.loginSignup.model.LoginRequest
import com.galrizo.utils.CustomTabHelper
import com.galrizo.utils.hideProgress
import com.galrizo.utils.isShouldHideKeyboard
import com.galrizo.utils.loadPreferences
import com.galrizo.utils.positiveButton
import com.galrizo.utils.returnJsonObject
import com.galrizo.utils.savePreferences
import com.galrizo.utils.showDialog
import com.galrizo.utils.showProgress
import com.galrizo.utils.toast
import com.google.firebase.iid.FirebaseInstanceId

import kotlinx.android.synthetic.main.activity_mobile_otp.*

import unnamed.ApiProvider
import unnamed.Network

class LoginActivity : AppCompatActivity() {

    var mobile = ""
    /**
     * Sent with the verify-OTP request; nothing in this class assigns it, so it has to be set from
     * outside before callVerifyOTP runs.
     */
    var uniqueKey = ""

    private var customTabHelper = CustomTabHelper()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mobile_otp)

        // Runs before any button can be tapped, so the token is usually saved before a login
        // request reads it.
        generateToken() //generate device token for every device where user logged in
        setListener()

        val spannable = Spannable.Factory.getInstance()
            .newSpannable("Country code - Your mobile number without leading zero, e.g.: 23052551234")
        // Counting the string, indices 62 to 64 are the first three digits of the example number,
        // and those are made bold; the end index is exclusive. If the text is edited, these
        // indices must be moved with it, or setSpan throws when they fall outside the text.
        spannable.setSpan(StyleSpan(Typeface.BOLD), 62, 65, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        txtCountryCode.text = spannable

    }

    private fun generateToken() {

        // The callback arrives asynchronously; on failure it only logs, so no token is saved and
        // the "deviceToken" preference keeps its earlier value.
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.w("TaxiApp", "getInstanceId failed", task.exception)
                return@addOnCompleteListener
            }


            val token = task.result?.token
            savePreferences(this@LoginActivity, "deviceToken", token!!)

        }
    }

    private fun setListener() {
        ivLoginBack.setOnClickListener {
            finish()
        }
        cvRegister.setOnClickListener {
            val intent = Intent(this, SignUpActivity::class.java)
            intent.putExtra("isFromEmail", true)
            startActivity(intent)


        }

        cvSendOtp.setOnClickListener {
            if (edtMobileNumber.text.toString().isNotEmpty()) {
                // Only one leading zero is removed: "0712" becomes "712", but "00712" becomes
                // "0712". The field is rewritten before callSendOTP because that call reads the
                // number back from the field.
                if (edtMobileNumber.text[0].toString().contains("0", ignoreCase = true)) {

                    edtMobileNumber.setText(
                        edtMobileNumber.text.toString().substring(
                            1,
                            edtMobileNumber.text.toString().length
                        )
                    )
                }

                callSendOTP()
            } else {
                toast(getString(R.string.str_enter_mobile_number))
            }
        }

        cvloginWithPassword.setOnClickListener {
            val intent = Intent(this, LoginWithEmailActivity::class.java)
            startActivity(intent)
        }

        txt_resend_code.setOnClickListener {

            // Clears any code typed earlier, so the old code is not verified against the newly
            // sent one.
            edtCodeOTP.setText("")
            callSendOTP()

        }

        cvVerifyOtp.setOnClickListener {

            callVerifyOTP()


        }

        btnLoginWithPassword.setOnClickListener { checkValidation() }
    }


    private fun checkValidation() {

        try {

            if (edtUsername.text.toString() == "") {
                toast("Please enter username.")
            } else if (edtPassword.text.toString() == "") {
                toast("Please enter password.")

            } else {
                // With no saved token, this tap only starts token generation and sends no login;
                // callLogin runs on a later tap, once the token has been saved.
                if (loadPreferences(this, "deviceToken") == "") {
                    generateToken()
                } else {
                    callLogin()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    fun callLogin() {
        try {
            // Arguments are positional and match the LoginRequest constructor order, with the
            // password before the username.
            val loginRequest = LoginRequest(
                edtPassword.text.toString(),
                edtUsername.text.toString(),
                true,
                loadPreferences(this, "deviceToken"),
                ""
            )

            Network.request(
                this,
                ApiProvider.provideApi().loginAsync(request = loginRequest),
                CallLoginResponseHandler(this),
                CallLoginErrorHandler(this),
                { showProgress() },
                { hideProgress() }
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun callInstantAppointment() {
        try {

            // The unique key comes from the "uniquekey" preference and the specialist from the
            // "specialistID" intent extra; the extra may be absent, giving null.
            val instantAppoinmtmentRequest = InstantAppointment()

            instantAppoinmtmentRequest.uniquekey = loadPreferences(this, "uniquekey")

            instantAppoinmtmentRequest.specialistId = intent.getStringExtra("specialistID")

            Network.request(
                this, ApiProvider.provideApi().instantAppointmentAsync(request = instantAppoinmtmentRequest), {
                    hideProgress()

                    val resJson = it.returnJsonObject()

                    // Success is decided by an exact match on the "Message" field. A non-success
                    // whose "Response" is exactly the waiting-room text is still treated as a way
                    // into the dashboard, with a toast.
                    if (resJson.getString("Message") == "Success") {
                        val intent = Intent(this, PatientDashboardActivity::class.java)
                        intent.putExtra("from", "instant")
                        startActivity(intent)
                        finish()
                    } else {
                        if (resJson.getString("Response") == "You are already in waiting room.") {
                            toast(resJson.getString("Response"))
                            val intent = Intent(this, PatientDashboardActivity::class.java)
                            intent.putExtra("from", "instant")
                            startActivity(intent)
                            finish()
                        } else {
                            // Any other failure shows the server's "Response" text in a dialog
                            // whose OK button does nothing further, so the user stays on this
                            // screen.
                            showDialog {
                                setMessage(resJson.getString("Response"))
                                positiveButton(getString(R.string.str_ok)) {

                                }
                            }
                        }
                    }

                }, CallInstantAppointmentErrorHandler(this),
                { showProgress() }, { hideProgress() })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //remove keyboard when activity touch from outside
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only the initial press is checked, so a drag or lift does not hide the keyboard again.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (isShouldHideKeyboard(v, ev)) {
                try {
                    val inputManager =
                        this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // The focused view's window token tells the input manager which window's
                    // keyboard to close.
                    inputManager.hideSoftInputFromWindow(
                        v!!.windowToken,
                        InputMethodManager.HIDE_NOT_ALWAYS
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // The event is always passed on, so touches still reach the views after the keyboard is
        // hidden.
        return super.dispatchTouchEvent(ev)
    }

    fun callSendOTP() {
        try {

            // The number is the selected country code of ccp joined to the field text with no
            // separator, e.g. "230" plus "52551234" gives "23052551234".
            val request = sendOTPRequest(
                ccp.selectedCountryCode + edtMobileNumber.text.toString()
            )

            Network.request(
                this,
                ApiProvider.provideApi().sendOTPAsync(request = request),
                SendOtpResponseHandler(this),
                SendOtpErrorHandler(this),
                { showProgress() },
                { hideProgress() }
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun callVerifyOTP() {
        try {

            // The token is read from preferences at call time, so verification uses whatever
            // generateToken last saved. The typed code is sent as-is, with no empty check.
            val request = VerifyOTPRequest(
                loadPreferences(this, "deviceToken"),
                "",
                true,
                edtCodeOTP.text.toString(),
                uniqueKey
            )
            Network.request(
                this,
                ApiProvider.provideApi().verifyOTPAsync(request = request),
                CallVerifyOtpResponseHandler(this),
                CallVerifyOtpErrorHandler(this),
                { showProgress() },
                { hideProgress() }
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
