/*
 * Routes a specialist status reply to the next step. A message other than "Success" shows
 * ResponseMessageDialog, and a "Success" reply with status false shows ResponseFailureDialog.
 * Status true starts an instant appointment. With no stored "uniquekey" it opens LoginActivity
 * carrying the booking extras. Otherwise enablePayment picks PaymentBookAppointmentActivity or the
 * activity's callInstantAppointment. Every value comes from the activity, and specialistProfile
 * must be non-null on the logged-in path because enablePayment is read with !!.
 */
package com.belretia.citrustelemedicines.ui.dashboard.activity

import android.content.Intent
import com.belretia.citrustelemedicines.ui.bookappointment.activity.PaymentBookAppointmentActivity
import com.belretia.citrustelemedicines.ui.dashboard.model.CheckStatusResponse
import com.belretia.citrustelemedicines.ui.loginSignup.activity.LoginActivity
import com.galrizo.utils.loadPreferences
import com.galrizo.utils.showDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class SpecialistStatusHandler(
        val activity: DoctorProfileActivity) : (CheckStatusResponse) -> Unit {

    override fun invoke(status: CheckStatusResponse) {
        // Exact, case-sensitive match: "success" or any other text goes to ResponseMessageDialog.
        if (status.message == "Success") {
            if (status.response.status) {
                // No stored session key: the user has to log in first
                if (loadPreferences(activity, "uniquekey") == "") {
                    activity.run {
                        startActivity(Intent(this, LoginActivity::class.java).apply {
                            putExtra("from", "instantAppointment")
                            putExtra("specialistID", doctorId)
                            putExtra("type", specialistProfile?.enablePayment)
                            putExtra("specialistProfile", specialistProfile)
                            putExtra("serviceId", serviceId)
                        })
                    }
                } else {
                    val enablePayment = activity.specialistProfile?.enablePayment!!
                    if (enablePayment) {
                        activity.run {
                            startActivity(Intent(
                                    this,
                                    PaymentBookAppointmentActivity::class.java
                            ).apply {
                                // Current device time as 24-hour HH:mm in the default locale, e.g.
                                // 09:30 or 21:45.
                                putExtra(
                                        "time",
                                        SimpleDateFormat(
                                        "HH:mm",
                                        Locale.getDefault()
                                ).format(Date())
                                )
                                // Today's date as two-digit day, two-digit month and four-digit
                                // year, separated by slashes.
                                putExtra(
                                        "date",
                                        SimpleDateFormat(
                                        "dd/MM/yyyy",
                                        Locale.getDefault()
                                ).format(Date()))
                                putExtra("AppointmentType", "Instant Appointment")
                                // For an instant appointment the freeSlot extra carries doctorId,
                                // not a time slot.
                                putExtra("freeSlot", doctorId)

                                putExtra("serviceId", serviceId)
                                putExtra("specialistProfile", specialistProfile)
                            })
                        }
                    } else {
                        // Without payment the activity books directly and opens no payment screen.
                        activity.callInstantAppointment()
                    }
                }
            } else {
                // This is the only showDialog call here that passes isTouchOutside = true.
                activity.showDialog(isTouchOutside = true, dialogFunction = ResponseFailureDialog(this, status))
            }
        } else {
            activity.showDialog(dialogFunction = ResponseMessageDialog(this, status))
        }
    }
}
