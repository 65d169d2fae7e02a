/*
 * Handles the body of a send-OTP HTTP call by reading its Message field. On Success it shows a
 * toast and maps the JSON into SendOTPResponse with Gson. It then switches the screen from number
 * entry to OTP entry and stores the full phone number and unique key on the activity for the
 * verify step. On Failed it shows the server's Response text in a dialog whose OK does nothing.
 * Any other Message value changes nothing but the hidden progress.
 */
package com.belretia.citrustelemedicines.ui.loginSignup.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.belretia.citrustelemedicines.R
import com.belretia.citrustelemedicines.ui.loginSignup.model.response.SendOTPResponse
import com.galrizo.utils.hideProgress
import com.galrizo.utils.positiveButton
import com.galrizo.utils.returnJsonObject
import com.galrizo.utils.showDialog
import com.galrizo.utils.toast
import com.google.android.material.card.MaterialCardView
import com.google.gson.Gson
import com.hbb20.CountryCodePicker
import okhttp3.ResponseBody

class SendOtpResponseHandler (private val activity: LoginActivity) :
    (ResponseBody) -> Unit {
    override fun invoke(responseBody: ResponseBody) {
        activity.hideProgress()
        val jsonObject = responseBody.returnJsonObject()
        if (jsonObject.getString("Message") == "Success") {
            activity.toast(activity.getString(R.string.str_otp_send_successfully))
            // The JSON object is turned back into a string so that Gson can map it onto the typed
            // response.
            val sendOTPResponse = Gson().fromJson(jsonObject.toString(), SendOTPResponse::class.java)

            // Swaps the number entry and the send card for the OTP message, the OTP field, the
            // verify card and the resend link.
            activity.findViewById<View>(R.id.linearMain).visibility = View.GONE
            activity.findViewById<View>(R.id.txtCountryCode).visibility = View.GONE
            activity.findViewById<View>(R.id.txtOtpmsg).visibility = View.VISIBLE
            activity.findViewById<MaterialCardView>(R.id.cvSendOtp).visibility = View.GONE
            activity.findViewById<EditText>(R.id.edtCodeOTP).visibility = View.VISIBLE
            activity.findViewById<MaterialCardView>(R.id.cvVerifyOtp).visibility = View.VISIBLE
            activity.findViewById<TextView>(R.id.txt_resend_code).visibility = View.VISIBLE
            // Remember the full number and the key needed to verify the OTP
            val code = activity.findViewById<CountryCodePicker>(R.id.ccp).selectedCountryCode
            val mobile = activity.findViewById<EditText>(R.id.edtMobileNumber).text
            // Country code and typed digits are joined with no plus sign or separator, e.g. code
            // 91 and 12345 give 9112345.
            activity.mobile = "${code}${mobile}"
            // If response or uniquekey is null, Kotlin's toString on null stores the text "null".
            activity.uniqueKey = sendOTPResponse.response?.uniquekey.toString()
        } else if (jsonObject.getString("Message") == "Failed") {
            activity.showDialog(
                dialogFunction = {
                    setMessage(jsonObject.getString("Response"))
                        .positiveButton(
                            activity.getString(R.string.str_ok),
                            dialogFunction = {
                            }
                        )
                }
            )
        }

    }
}
