/*
 * Processes the body of a completed OTP verification request on the login screen. After hiding
 * progress, it parses the body into JSON and branches on the Message field. On "Success" it maps
 * the JSON to LoginResponse with Gson. Registered users have their key, ID and name saved to
 * preferences and are then routed by the launching intent's "from" extra; unregistered users go to
 * sign-up. On "Failed" it shows a VerifyOtpErrorDialog built from the same JSON, and any other
 * Message value does nothing further.
 */
package com.belretia.citrustelemedicines.ui.loginSignup.activity

import android.content.Intent
import com.belretia.citrustelemedicines.ui.bookappointment.activity.FreeSlotListActivity
import com.belretia.citrustelemedicines.ui.bookappointment.activity.PatientDashboardActivity
import com.belretia.citrustelemedicines.ui.bookappointment.activity.PaymentBookAppointmentActivity
import com.galrizo.ui.loginSignup.model.response.login.LoginResponse
import com.galrizo.utils.hideProgress
import com.galrizo.utils.returnJsonObject
import com.galrizo.utils.savePreferences
import com.galrizo.utils.showDialog
import com.galrizo.utils.toast
import com.google.gson.Gson
import okhttp3.ResponseBody
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class CallVerifyOtpResponseHandler(private val activity: LoginActivity) :
    (ResponseBody) -> Unit {
    override fun invoke(it: ResponseBody) {
        activity.hideProgress()
        val rootobject: JSONObject = it.returnJsonObject()
        // getString throws JSONException when the Message key is absent, and nothing in this
        // method catches it.
        if (rootobject.getString("Message").equals("Success")) {
            val data = Gson().fromJson(rootobject.toString(), LoginResponse::class.java)
            // Gson re-reads the whole JSON text; if response is null, no branch below runs and the
            // user stays on this screen.
            data.response?.let {
                if (it.isRegistered) {
                    activity.toast("Logged in successfully")
                    // patientID is stored as a string, and name joins the first and last names
                    // with a single space.
                    savePreferences(activity, "uniquekey", data.response!!.uniquekey)
                    savePreferences(
                        activity,
                        "patientID",
                        data.response!!.patientID.toString()
                    )
                    savePreferences(
                        activity,
                        "name",
                        data.response!!.firstName + " " + data.response!!.lastName
                    )

                    // The from extra chooses where a registered user lands. A missing or unmatched
                    // value falls through to the dashboard.
                    if (activity.intent.hasExtra("from") && activity.intent.getStringExtra("from")
                            .equals("bookAppointment")
                    ) {
                        // In the booking flow, the specialist, profile and service extras are
                        // copied unchanged onto the slot list intent, and then the login activity
                        // is finished.
                        val intent = Intent(activity, FreeSlotListActivity::class.java)
                        intent.putExtra(
                            "specialistID",
                            activity.intent.getStringExtra("specialistID")
                        )
                        intent.putExtra(
                            "specialistProfile",
                            activity.intent.getSerializableExtra("specialistProfile")
                        )
                        intent.putExtra("serviceId", activity.intent.getStringExtra("serviceId"))
                        activity.startActivity(intent)
                        activity.finish()
                    } else if (activity.intent.hasExtra("from") &&
                        activity.intent.getStringExtra("from")
                            .equals("instantAppointment")
                    ) {
                        // When the type extra is true, the payment screen opens directly. When it
                        // is false or absent, with a default of false, the activity's
                        // callInstantAppointment runs instead.
                        if (activity.intent.getBooleanExtra("type", false)) {
                            val intent =
                                Intent(
                                    activity,
                                    PaymentBookAppointmentActivity::class.java
                                )
                            // Time and date come from the device clock in the default locale; for
                            // example, 2:05 PM formats as 14:05.
                            intent.putExtra(
                                "time",
                                SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
                            )
                            intent.putExtra(
                                "date",
                                SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date())
                            )
                            intent.putExtra("AppointmentType", "Instant Appointment")
                            // Here freeSlot carries the specialist ID extra, not a slot value.
                            intent.putExtra(
                                "freeSlot",
                                activity.intent.getStringExtra("specialistID")
                            )
                            intent.putExtra(
                                "specialistProfile",
                                activity.intent.getSerializableExtra("specialistProfile")
                            )
                            intent.putExtra("serviceId", activity.intent.getStringExtra("serviceId"))
                            // Unlike the booking and dashboard branches, this branch does not
                            // finish the login activity.
                            activity.startActivity(intent)

                        } else {
                            activity.callInstantAppointment()
                        }
                    } else {
                        val intent =
                            Intent(activity, PatientDashboardActivity::class.java)
                        activity.startActivity(intent)
                        activity.finish()
                    }
                } else {
                    // Unregistered numbers go to sign-up with the activity's mobile value under
                    // the Data key, and the login activity is left open beneath it.
                    val intent =
                        Intent(activity, SignUpActivity::class.java)
                    intent.putExtra("Data", activity.mobile)
                    activity.startActivity(intent)
                }
            }
        } else if (rootobject.getString("Message").equals("Failed")) {
            // The dialog gets the whole root object so it can read its own fields from it.
            activity.showDialog {
                VerifyOtpErrorDialog(activity, rootobject).invoke(this)
            }
        }
    }
}
