package com.belretia.citrustelemedicines.ui.liveMeeting.fragments

import android.text.InputType
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.belretia.citrustelemedicines.R
import com.galrizo.utils.toast
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The consultation's invite icon: asks for a guest's email address or mobile number and sends the
 * guest an invitation link to this appointment, by email when the entry holds an "@", else by SMS.
 */
class InviteClickListener(private val fragment: HomeFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val activity = fragment.mainActivity!!
        val input = EditText(activity)
        input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        input.hint = activity.getString(R.string.str_guest_email_or_mobile)
        AlertDialog.Builder(activity)
            .setTitle(R.string.str_invite_guest)
            .setView(input)
            .setPositiveButton(R.string.str_send) { _, _ ->
                val guest = input.text.toString().trim()
                if (guest == "") {
                    activity.toast("Please enter an email address or mobile number.")
                } else {
                    val date = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(fragment.cal.time)
                    if (guest.contains("@")) {
                        fragment.callInvitaionLinkSMS(fragment.appointmentId, "", guest, "", date, "Email")
                    } else {
                        fragment.callInvitaionLinkSMS(fragment.appointmentId, "", "", guest, date, "SMS")
                    }
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
