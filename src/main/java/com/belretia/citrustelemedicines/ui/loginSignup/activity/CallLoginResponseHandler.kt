/*
 * Processes the login response body. After hiding progress, it parses the body as JSON and
 * branches on its Message field. On "Success" it maps the JSON to LoginResponse and stores session
 * and identity values in preferences. It then routes by the launching intent's "from" extra: back
 * into slot booking, into payment or a request for an instant appointment, or to the patient
 * dashboard. On "Failed" it shows the server's Response text in a dialog whose OK action is empty.
 * Any other Message value, or a success with no response object, shows nothing further.
 */
package com.belretia.citrustelemedicines.ui.loginSignup.activity

import android.content.Intent
import com.belretia.citrustelemedicines.R
import com.belretia.citrustelemedicines.ui.bookappointment.activity.FreeSlotListActivity
import com.belretia.citrustelemedicines.ui.bookappointment.activity.PatientDashboardActivity
import com.belretia.citrustelemedicines.ui.bookappointment.activity.PaymentBookAppointmentActivity
import com.galrizo.ui.loginSignup.model.response.login.LoginResponse
import com.galrizo.utils.hideProgress
import com.galrizo.utils.positiveButton
import com.galrizo.utils.returnJsonObject
import com.galrizo.utils.savePreferences
import com.galrizo.utils.showDialog
import com.galrizo.utils.toast
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import okhttp3.ResponseBody
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CallLoginResponseHandler(private val loginActivity: LoginActivity) : (ResponseBody) -> Unit {
    override fun invoke(it: ResponseBody) {
        loginActivity.hideProgress()
        val json = it.returnJsonObject()
        if (json.getString("Message") == "Success") {
            val loginResponse = Gson().fromJson(
                json.toString(),
                LoginResponse::class.java
            )

            // If response is null, nothing below runs, not even the toast.
            if (loginResponse.response != null) {
                loginActivity.toast("Logged in successfully")

                with(loginActivity) {
                    savePreferences(this, "uniquekey", loginResponse.response!!.uniquekey)
                    // Because toString is called on a nullable value, a missing patientID would be
                    // stored as the text "null".
                    savePreferences(this, "patientID", loginResponse.response?.patientID.toString())
                    // If either name part is null, the text "null" is stored in its place.
                    savePreferences(this, "name", loginResponse.response?.firstName + " " + loginResponse.response?.lastName)
                    // These values are read from the form fields when the response arrives, so
                    // they reflect the fields' contents at that moment.
                    savePreferences(this, "email", findViewById<TextInputEditText>(R.id.edtPassword).text.toString())
                    savePreferences(this, "pass", findViewById<TextInputEditText>(R.id.edtUsername).text.toString())

                    // The "from" extra, set by whoever opened this screen, decides where to go
                    // next. An absent or unrecognised value falls through to the dashboard.
                    if (intent.hasExtra("from") && intent.getStringExtra("from") == "bookAppointment") {
                        // Copies specialistID, specialistProfile and serviceId from this intent,
                        // so FreeSlotListActivity receives the same booking context.
                        val freeSlotIntent = Intent(this, FreeSlotListActivity::class.java)
                        freeSlotIntent.putExtra(
                            "specialistID",
                            intent.getStringExtra("specialistID")
                        )
                        freeSlotIntent.putExtra(
                            "specialistProfile", intent.getSerializableExtra(
                                "specialistProfile"
                            )
                        )
                        freeSlotIntent.putExtra("serviceId", intent.getStringExtra("serviceId"))
                        startActivity(freeSlotIntent)
                        // finish removes the login screen from the back stack, so pressing Back on
                        // the slot list does not return here.
                        finish()
                    } else if (intent.hasExtra("from") && intent.getStringExtra("from") == "instantAppointment") {
                        // The boolean "type" extra defaults to false when absent. It chooses
                        // between opening payment now and calling callInstantAppointment.
                        if (intent.getBooleanExtra("type", false)) {
                            val paymentIntent = Intent(this, PaymentBookAppointmentActivity::class.java)
                            // The time is taken from the device clock in the default locale as
                            // two-digit 24-hour HH:mm.
                            var formattedDate: String =
                                SimpleDateFormat(
                                    "HH:mm",
                                    Locale.getDefault()
                                ).format(Date())
                            paymentIntent.putExtra("time", formattedDate)

                            // The same variable is reused for the date string, after the time has
                            // already been copied into the intent.
                            formattedDate =
                                SimpleDateFormat(
                                    "dd/MM/yyyy",
                                    Locale.getDefault()
                                ).format(Date())
                            paymentIntent.putExtra("date", formattedDate)
                            paymentIntent.putExtra("AppointmentType", "Instant Appointment")
                            paymentIntent.putExtra(
                                "freeSlot",
                                intent.getStringExtra("specialistID")
                            )
                            paymentIntent.putExtra(
                                "specialistProfile", intent.getSerializableExtra(
                                    "specialistProfile"
                                )
                            )
                            paymentIntent.putExtra("serviceId", intent.getStringExtra("serviceId"))
                            // This branch does not call finish, so the login activity stays on the
                            // back stack beneath payment.
                            startActivity(paymentIntent)
                        } else {
                            // Without the type flag, no screen is opened here, and the activity's
                            // callInstantAppointment takes over.
                            callInstantAppointment()
                        }
                    } else {
                        // This is the default path, and finish drops the login screen so Back does
                        // not return to it.
                        val intent = Intent(this, PatientDashboardActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                }
            }
        } else if (json.getString("Message") == "Failed") {
            loginActivity.showDialog {
                setMessage(json.getString("Response"))
                positiveButton(loginActivity.getString(R.string.str_ok))
                {}
            }
        }

    }

}
