/*
 * Registration screen that collects a patient's details and sends one of two sign-up requests,
 * chosen by whether it was opened in email mode. onCreate wires every listener first, then reads
 * the intent extras that prefill the mobile number or switch the form to email fields, and last
 * starts the request that loads the salutation, gender and country options. Picker taps open a
 * bottom sheet that reports the choice back through onUpdate with a position code, which stores
 * the option id that callSignUp later sends. Register runs validations, which calls
 * callSignUpWithEmail or callSignUp; on success the activity finishes, and on failure the error is
 * toasted.
 */
package com.belretia.citrustelemedicines.ui.loginSignup.activity

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat

import com.belretia.citrustelemedicines.R
import com.cyteza.easytouchind.ui.bottomSheet.CommonModel as BaseDataModel
import com.cyteza.easytouch.uiKt.bottomSheet.CommonBottomSheet as CommonBottomSheetDialog
import com.belretia.citrustelemedicines.base.UpdateDataListener
import com.galrizo.ui.bookappointment.model.request.InstantAppointment
import com.galrizo.ui.loginSignup.model.SignUpNewRequest
import com.galrizo.ui.loginSignup.model.response.create.Response
import com.galrizo.utils.CustomTabHelper
import com.galrizo.utils.hideProgress
import com.galrizo.utils.isShouldHideKeyboard
import com.galrizo.utils.loadPreferences
import com.galrizo.utils.returnJsonObject
import com.galrizo.utils.showProgress
import com.galrizo.utils.toast
import com.galrizo.utils.validEmail
import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_sign_up.*

import org.json.JSONObject

import unnamed.ApiProvider
import unnamed.Network

class SignUpActivity : AppCompatActivity(), UpdateDataListener {

    /**
     * Options for the three pickers. They start empty and are filled with addAll only in
     * callAllState's success callback, so picker taps are ignored until that request succeeds.
     */
    private var salutationList: ArrayList<BaseDataModel> = ArrayList()
    private var genderList: ArrayList<BaseDataModel> = ArrayList()
    private var countryList: ArrayList<BaseDataModel> = ArrayList()

    /**
     * Option ids chosen through onUpdate. An empty string means nothing was picked, and callSignUp
     * maps that to its defaults.
     */
    private var salutationId = ""
    private var genderId = ""
    private var countryId = ""

    /**
     * Email mode. It changes which fields are shown, which checks validations runs and which
     * registration request is sent.
     */
    private var isFromEmail = false

    /**
     * Used by the tvTerms handler to choose which package opens the custom tab.
     */
    private var customTabHelper = CustomTabHelper()

    /**
     * Birth date being edited. It starts at the current time, and the picker opens on its value,
     * so a second opening shows the last date picked.
     */
    var cal = Calendar.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)
        setListener()
        setArgument()
        callAllState()
    }

    /**
     * The "Data" extra, when present, prefills the mobile field. Without an "isFromEmail" extra,
     * isFromEmail stays false and the layout stays in mobile mode.
     */
    private fun setArgument() {
        if (intent.hasExtra("Data"))
            edtMobile.setText(intent.getStringExtra("Data"))

        if (intent.hasExtra("isFromEmail")) {
            isFromEmail = intent.getBooleanExtra("isFromEmail",false)
            setVisibility()
        }

    }

    /**
     * Swaps the layout to email sign-up: the mobile input is hidden and the email and password
     * inputs are shown. It only changes views; the checks follow isFromEmail.
     */
    private fun setVisibility() {
        tilMobile.visibility = View.GONE
        tilPassword.visibility = View.VISIBLE
        txtpasswordDesc.visibility = View.VISIBLE
        tilConfirmPassword.visibility = View.VISIBLE
        tilEmail.visibility = View.VISIBLE
        txtEmail.visibility = View.VISIBLE

    }

    private fun setListener() {
        ivSignUpBack.setOnClickListener { finish() }
        cvRegister.setOnClickListener {
            validations()

        }

        // Each picker passes its own list and a position code (1 salutation, 2 gender, 3 country).
        // onUpdate uses the same codes to route the chosen item back, so the two sets of codes
        // must stay in step.
        edtSalutation.setOnClickListener {
            if (!salutationList.isEmpty()) {
                var commonBottomSheetDialog =
                    CommonBottomSheetDialog(salutationList, 1, "activity")
                commonBottomSheetDialog.show(
                    supportFragmentManager,
                    commonBottomSheetDialog.javaClass.name
                )
            }
        }

        edtGender.setOnClickListener {
            if (!genderList.isEmpty()) {
                var commonBottomSheetDialog = CommonBottomSheetDialog(genderList, 2, "activity")
                commonBottomSheetDialog.show(
                    supportFragmentManager,
                    commonBottomSheetDialog.javaClass.name
                )
            }
        }

        edtCountry.setOnClickListener {
            if (!countryList.isEmpty()) {
                var commonBottomSheetDialog = CommonBottomSheetDialog(countryList, 3, "activity")
                commonBottomSheetDialog.show(
                    supportFragmentManager,
                    commonBottomSheetDialog.javaClass.name
                )
            }
        }

        edtBirthDate.setOnClickListener {
            setDatePicker()
        }

        val spannableString =
            Spannable.Factory.getInstance().newSpannable("I accept the Terms & Conditions.")

        // A tap opens the in-app WebViewActivity with the page address passed as the "weburl"
        // extra. updateDrawState keeps the link colour but drops the underline.
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {

                var intent = Intent(this@SignUpActivity, WebViewActivity::class.java)
                intent.putExtra("weburl", "https://clinic-portal.example/ContentPage/Index?model=1")
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }

        // Both spans cover the range from 13 up to the end of the label. SPAN_EXCLUSIVE_EXCLUSIVE
        // keeps them from growing over text inserted at either edge.
        spannableString.setSpan(clickableSpan, 13, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(
            StyleSpan(Typeface.BOLD),
            13,
            spannableString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        cbTerms.text = spannableString
        // Without LinkMovementMethod the ClickableSpan would not receive taps on the checkbox
        // label.
        cbTerms.movementMethod = LinkMovementMethod.getInstance()


        // Same construction as the terms label. The prefix is again 13 characters, so the bold
        // link covers "Cookies & Privacy Policy.".
        val privacyString =
            Spannable.Factory.getInstance().newSpannable("I accept the Cookies & Privacy Policy.")

        val privacySpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {

                var intent = Intent(this@SignUpActivity, WebViewActivity::class.java)
                intent.putExtra("weburl", "https://clinic-portal.example/ContentPage/Index?model=2")
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }

        privacyString.setSpan(privacySpan, 13, privacyString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        privacyString.setSpan(
            StyleSpan(Typeface.BOLD),
            13,
            privacyString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        cbPrivacyPolicy.text = privacyString
        cbPrivacyPolicy.movementMethod = LinkMovementMethod.getInstance()

        // Opens the terms page in a Custom Tab instead of the WebView. The tab that launches is
        // the one built from builder, which carries the toolbar colour, share item, title and
        // slide animations.
        tvTerms.setOnClickListener {
            val builder = CustomTabsIntent.Builder()
            builder.setToolbarColor(ContextCompat.getColor(this, R.color.colorAccent))
            builder.addDefaultShareMenuItem()
            val customBuilder = CustomTabsIntent.Builder()
            val customTabsIntent = customBuilder.build()
            val intentT: Intent = customTabsIntent.intent
            intentT.setData(Uri.parse("https://clinic-portal.example/ContentPage/Index?model=1"))
            builder.setShowTitle(true)
            builder.setStartAnimations(
                this,
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            )
            builder.setExitAnimations(
                this,
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            )
            val termsTabIntent: CustomTabsIntent = builder.build()
            // When getPackageNameToUse returns null, setPackage(null) places no package limit on
            // the intent, and the system chooses the handler.
            val packageName: String? = customTabHelper.getPackageNameToUse(this, "https://clinic-portal.example/ContentPage/Index?model=1")
            termsTabIntent.intent.setPackage(packageName)
            termsTabIntent.launchUrl(
                this,
                Uri.parse("https://clinic-portal.example/ContentPage/Index?model=1")
            )
        }

    }

    private fun setDatePicker() {
        // The picker's monthOfYear is zero-based, like Calendar.MONTH, so it is stored as is. For
        // example, picking March gives 2.
        val dateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                cal.set(Calendar.YEAR, year)
                cal.set(Calendar.MONTH, monthOfYear)
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                updateDateInView()
            }

        val datePicker =
            DatePickerDialog(this, dateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
        // Caps selectable dates at one second before now, however often a date is picked.
        datePicker.datePicker.maxDate = Calendar.getInstance().timeInMillis - 1000
        datePicker.show()
    }

    /**
     * Formats the chosen date as day/month/year in the default locale. For example, 5 March 1990
     * is shown as "05/03/1990".
     */
    private fun updateDateInView() {
        val myFormat = "dd/MM/yyyy"
        val sdf = SimpleDateFormat(myFormat)
        edtBirthDate.setText(sdf.format(cal.time).toString())
    }

    /**
     * Receives the bottom sheet's choice. value becomes the stored id and text is shown in the
     * field. A position other than 1 to 3 is ignored, and data that is not a BaseDataModel throws
     * a ClassCastException, which is caught and printed.
     */
    override fun onUpdate(position: Int, data: Any) {
        try {
            val model = data as BaseDataModel
            when (position) {
                1 -> {
                    salutationId = model.value
                    edtSalutation.setText(model.text)
                }
                2 -> {
                    genderId = model.value
                    edtGender.setText(model.text)
                }
                3 -> {
                    countryId = model.value
                    edtCountry.setText(model.text)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Runs the checks in order and stops at the first one that fails, showing its toast, so only
     * one message appears per tap. In mobile mode only the names and the mobile number are
     * checked. In email mode the names, email and passwords are checked: a 5-character password
     * such as "abc12" fails the length check, and "abc123" passes it.
     */
    private fun validations() {
        if (edtFirstName.text.toString() == "")
            toast("Please enter first name.")
        else if (edtLastName.text.toString() == "")
            toast("Please enter last name.")
        else if (!isFromEmail && edtMobile.text.toString() == "")
            toast("Please enter Mobile.")
        else if (isFromEmail && !edtEmail.validEmail(edtEmail.text.toString())) {
            toast("Please enter valid email.")
        } else if (isFromEmail && edtPass.text.toString() == "") {
            toast("Please enter password.")
        } else if (isFromEmail && edtPass.text.toString().length < 6) {
            toast("Minimum 6 characters with any combination.")
        } else if (isFromEmail && edtConfirmPass.text.toString() == "") {
            toast("Please enter confirm password.")
        } else if (isFromEmail && edtPass.text.toString() != edtConfirmPass.text.toString()) {
            toast("Password and Confirm password don't match.")
        } else {
            if (isFromEmail) {
                callSignUpWithEmail()
            } else {
                callSignUp()
            }
        }
    }


    /**
     * At least 4 characters without whitespace,
     * at least 1 digit, 1 lowercase and 1 uppercase letter
     * and at least 1 special character
     */
    private fun checkPasswrod(password: String): Boolean {
        // Each lookahead requires one class somewhere in the whole string, and (?=\S+$) forbids
        // whitespace anywhere. For example, "Ab1@" matches, while "ab1@" fails for lack of an
        // uppercase letter.
        val passwordREGEX = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[@#\$%^&+=])(?=\\S+\$).{4,}\$"
        return Regex(passwordREGEX).find(password) != null
    }

    //region REST-API-CALL
    private fun callSignUpWithEmail() {
        try {
            val signUpNewRequest = SignUpNewRequest()
            signUpNewRequest.firstName = edtFirstName.text.toString()
            signUpNewRequest.lastName = edtLastName.text.toString()
            if (edtEmail.text!!.isNotEmpty())
                signUpNewRequest.emailid = edtEmail.text.toString()
            signUpNewRequest.password = edtPass.text.toString()
            signUpNewRequest.confirmPassword = edtConfirmPass.text.toString()
            signUpNewRequest.isAndroid = true
            // The device token is read from the stored "deviceToken" preference.
            signUpNewRequest.androidDeviceID = loadPreferences(this, "deviceToken")
            signUpNewRequest.state = edtCity.text.toString()

            // Success finishes the activity, and failure shows the error text as a toast.
            Network.request(
                this,
                ApiProvider.provideApi().PatientRegistrationwithEmailAsync(
                    body = signUpNewRequest
                ),
                { finish() },
                { toast(it.toString()) },
                showProgress = { showProgress() },
                hideProgress = { hideProgress() })

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the mobile sign-up request from every form field. The checkbox states are sent as
     * they are, because validations does not require them, and isAge is always sent as true.
     */
    private fun callSignUp() {
        try{
            val signUpNewRequest = SignUpNewRequest()
            // The picked salutation, gender and country; unpicked, the salutation is "1" and the
            // others are left out.
            signUpNewRequest.salutation = salutationId.ifEmpty { "1" }
            signUpNewRequest.gender = genderId.ifEmpty { null }
            signUpNewRequest.country = countryId.ifEmpty { null }
            signUpNewRequest.firstName = edtFirstName.text.toString()
            signUpNewRequest.lastName = edtLastName.text.toString()
            // A blank email is sent as null rather than as an empty string.
            if (edtEmail.text!!.isNotEmpty())
                signUpNewRequest.emailid = edtEmail.text.toString()
            else
                signUpNewRequest.emailid = null
            signUpNewRequest.password = edtPass.text.toString()
            signUpNewRequest.confirmPassword = edtConfirmPass.text.toString()
            signUpNewRequest.city = edtCity.text.toString()
            signUpNewRequest.mobileNo = edtMobile.text.toString()
            signUpNewRequest.termsandCondition = cbTerms.isChecked
            signUpNewRequest.cookies = cbPrivacyPolicy.isChecked
            signUpNewRequest.isAge = true
            signUpNewRequest.nationalID = edtNationalId.text.toString()
            signUpNewRequest.isAndroid = true
            signUpNewRequest.androidDeviceID = loadPreferences(this, "deviceToken")
            Network.request(
                this,
                ApiProvider.provideApi().patientRegistrationAsync(
                    body = signUpNewRequest
                ),
                { finish() },
                { toast(it.toString()) },
                showProgress = { showProgress() },
                hideProgress = { hideProgress() })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Requests an instant appointment using the stored "uniquekey" preference and the
     * "specialistID" extra. The specialist id is null when the extra is absent, and success
     * finishes the activity.
     */
    private fun callInstantAppointment() {
        try {
            val instantAppointment = InstantAppointment()
            instantAppointment.uniquekey = loadPreferences(this, "uniquekey")
            instantAppointment.specialistId = intent.getStringExtra("specialistID")

            Network.request(
                this,
                ApiProvider.provideApi().instantAppointmentAsync(
                    request = instantAppointment
                ),
                { finish() },
                { toast(it.toString()) },
                showProgress = { showProgress() },
                hideProgress = { hideProgress() })


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Posts an empty JSON object to fetch the option lists. The request starts from onCreate, so
     * the lists fill in whenever the response arrives.
     */
    private fun callAllState() {
        try {
            val jsonObject = JSONObject()
            Network.request(
                this,
                ApiProvider.provideApi().getSelectAsync(
                    body = jsonObject
                ),
                {
                    // Fills the lists that the salutation, gender and country fields open.
                    val response = Gson().fromJson(it.returnJsonObject().getJSONObject("Response").toString(), Response::class.java)
                    salutationList.addAll(response.Salutation)
                    genderList.addAll(response.Gender)
                    countryList.addAll(response.CountryList)
                },
                { toast(it.toString()) },
                showProgress = { showProgress() },
                hideProgress = { hideProgress() })


        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    //endregion
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v: View? = currentFocus
            if (isShouldHideKeyboard(v, ev)) {
                try {
                    val imm: InputMethodManager =
                        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Always passes the event on, so the touch still reaches its target after the keyboard is
        // hidden.
        return super.dispatchTouchEvent(ev)
    }
}
