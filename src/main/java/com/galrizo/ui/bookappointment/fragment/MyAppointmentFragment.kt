/*
 * Shows the patient's appointments in a list and runs the actions offered on each row. On view
 * creation it sets up the RecyclerView over modelArrayList, wires the drawer button and loads
 * appointments from the server. The adapter reports row taps as action strings that open the
 * meeting screen, send an instant request or show a popup menu. Popup items either fetch a summary
 * or prescription link, or open a shared text dialog whose input goes to a cancel, refund, message
 * or invitation call. Every server call goes through Network.request with the host activity's
 * progress shown and hidden, cancel and refund reload the list on success, and the host activity
 * changes row flags through the public position-based methods.
 */
package com.galrizo.ui.bookappointment.fragment

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.belretia.citrustelemedicines.R
import com.belretia.citrustelemedicines.base.BaseData
import com.belretia.citrustelemedicines.base.RecyclerAdapter
import com.belretia.citrustelemedicines.ui.bookappointment.activity.PatientDashboardActivity
import com.belretia.citrustelemedicines.ui.liveMeeting.activity.MainActivity
import com.galrizo.ui.bookappointment.model.request.CancelAppointmentRequest
import com.galrizo.ui.bookappointment.model.request.InstantAppointment
import com.galrizo.ui.bookappointment.model.request.InvitationRequest
import com.galrizo.ui.bookappointment.model.request.MyAppointmentRequest
import com.galrizo.ui.bookappointment.model.response.myappointment.Appointment
import com.galrizo.ui.liveMeeting.model.sendMessage.SendMessageRequest
import com.galrizo.utils.hideProgress
import com.galrizo.utils.loadPreferences
import com.galrizo.utils.savePreferences
import com.galrizo.utils.showProgress
import com.galrizo.utils.toast
import kotlinx.android.synthetic.main.dialog_cancel_appointment_reason.*
import kotlinx.android.synthetic.main.fragment_my_appointment.view.*
import unnamed.ApiProvider
import unnamed.Network
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Needs a PatientDashboardActivity host. Most methods dereference patientActivity and rootView
 * with !!, so they only work after onAttach and onViewCreated have run.
 */
class MyAppointmentFragment : Fragment(R.layout.fragment_my_appointment) {

    companion object {
        /**
         * Also used as the back-stack entry name in loadFragment.
         */
        val TAG = "MyAppointmentFragment"
    }

    lateinit var rootView: View
    var patientActivity: PatientDashboardActivity? = null
    /**
     * Backing rows for the adapter: this list object is handed to RecyclerAdapter, and every
     * change to it here is followed by a notify call on that adapter.
     */
    private var modelArrayList: ArrayList<Appointment> = ArrayList()
    /**
     * Captured once, when the fragment is created. Guest invitations format its time, so the
     * invitation date is the day of that moment, not the day of the tap.
     */
    var cal = Calendar.getInstance()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException for any other host, so the fragment cannot be
        // attached to a different activity.
        patientActivity = context as PatientDashboardActivity
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: the adapter must exist before callMyAppointments, whose success path
        // calls notifyDataSetChanged on it with !!. Any exception is only printed, which leaves
        // the screen partly set up.
        try {
            rootView = view
            setAdapter()
            setListener()
            callMyAppointments()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setListener() {
        rootView.llMenu.setOnClickListener {
            patientActivity!!.toggleDrawer()
        }
    }

    /**
     * Returns the same list object, not a copy, so callers see later reloads, and anything they
     * change alters the rows without a notify.
     */
    fun getAppointmentData(): ArrayList<Appointment> {
        return modelArrayList
    }

    fun blinkLiveAppointment(position: Int, isBlink: Boolean) {
        // position indexes modelArrayList directly, so a value outside 0 until size throws
        // IndexOutOfBoundsException. Only the one row is redrawn.
        modelArrayList[position].isBlink = isBlink
        rootView.rvMyAppointment.adapter!!.notifyItemChanged(position)
    }

    fun statusChangedAppointment(position: Int, isBlink: Boolean) {
        modelArrayList[position].isBlink = isBlink
        // Ending the blink is taken as the end of the session: the row becomes Completed with
        // go-live off. The popup then offers summary and prescription and hides the
        // pre-consultation and guest items.
        if (!isBlink) {
            modelArrayList[position].appointmentStatus = "Completed"
            modelArrayList[position].isGoliveEnable = false
        }
        rootView.rvMyAppointment.adapter!!.notifyItemChanged(position)
    }

    fun busyDoctor(position: Int, isShow: Boolean) {
        // Sets the busy flag, then redraws the changed row and the whole list.
        modelArrayList[position].isBusyDoctor = isShow
        rootView.rvMyAppointment.adapter!!.notifyItemChanged(position)
        rootView.rvMyAppointment.adapter!!.notifyDataSetChanged()
    }

    /* api load my appointments*/
    fun callMyAppointments() {
        try {
            val request = MyAppointmentRequest()
            // Every request in this fragment carries the value stored under the uniquekey
            // preference, read again for each call.
            request.uniquekey = loadPreferences(patientActivity!!, "uniquekey")
            request.search = ""
            val tz = TimeZone.getDefault()
            // Sends the long standard-time name even while daylight time applies. The log line
            // prints the daylight-time name.
            request.timezone = tz.getDisplayName(false, TimeZone.LONG)
            Log.e("zone", "; " + tz.getDisplayName(true, TimeZone.LONG))
            Network.request(
                patientActivity!!,
                ApiProvider.provideApi().getAppointmentAsync(
                    request = request
                ),
                {
                    patientActivity!!.hideProgress()
                    // Only an exact "Success" message fills the list. Any other message hides the
                    // list and shows the no-data view, but modelArrayList and the adapter are left
                    // as they were.
                    if (it.message == "Success") {
                        if (it.response.appointments.isNotEmpty()) {
                            rootView.rvMyAppointment.visibility = View.VISIBLE
                            rootView.tvNoData.visibility = View.GONE
                            // Replacing rather than appending keeps repeated loads, such as the
                            // reload after a cancel, from duplicating rows.
                            if (modelArrayList.isNotEmpty())
                                modelArrayList.clear()
                            modelArrayList.addAll(it.response.appointments)
                            rootView.rvMyAppointment.adapter!!.notifyDataSetChanged()

                            // The response's session fields are stored in preferences, and a
                            // stored value is passed with sessionID to the activity's
                            // connectSession. This happens only when at least one appointment came
                            // back.
                            savePreferences(
                                patientActivity!!,
                                "",
                                it.response.sessionID
                            )
                            savePreferences(
                                patientActivity!!,
                                "",
                                it.response.sessionToken
                            )
                            patientActivity!!.connectSession(
                                loadPreferences(patientActivity!!, ""), it.response.sessionID
                            )
                        } else {
                            // The last appointment is gone: its rows go too.
                            modelArrayList.clear()
                            rootView.rvMyAppointment.adapter!!.notifyDataSetChanged()
                            rootView.rvMyAppointment.visibility = View.GONE
                            rootView.tvNoData.visibility = View.VISIBLE
                        }
                    } else {
                        rootView.rvMyAppointment.visibility = View.GONE
                        rootView.tvNoData.visibility = View.VISIBLE
                    }

                }, {
                    // A failed request puts its message into the no-data view in place of the
                    // list.
                    patientActivity!!.hideProgress()
                    rootView.rvMyAppointment.visibility = View.GONE
                    rootView.tvNoData.visibility = View.VISIBLE
                    rootView.tvNoData.text = it.message
                },
                { patientActivity!!.showProgress() },
                { patientActivity!!.hideProgress() }

            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun setAdapter() {
        try {
            rootView.rvMyAppointment.layoutManager =
                LinearLayoutManager(
                    patientActivity!!, LinearLayoutManager.VERTICAL, false
                )
            // The adapter reports taps as an action string. Actions other than the three handled
            // are ignored, and data is cast to Appointment, which throws if any other BaseData
            // arrives.
            rootView.rvMyAppointment.adapter =
                RecyclerAdapter(
                    patientActivity!!,
                    modelArrayList,
                    object : RecyclerAdapter.OnItemClickListener {
                        override fun onItemClick(view: View, position: Int, data: BaseData, action: String) {
                            val appointment = data as Appointment
                            if (action == "popUp") {
                                popUpOptions(view, appointment)
                            } else if (action == "goToMeeting") {
                                val intent = Intent(patientActivity!!, MainActivity::class.java)
                                // The id is sent as a string extra built by a template. A null id
                                // would become the text "null".
                                intent.putExtra("appointmentId", "${appointment.id}")
                                startActivity(intent)
                            } else if (action == "instant") {
                                // Both ids are passed as strings built by templates, in the order
                                // specialist id, then appointment id.
                                callInstantAppointment(
                                    "${appointment.specialistId}",
                                    "${appointment.id}"
                                )
                            }
                        }
                    }
                )
            // The adapter assumes the RecyclerView's own size does not change with its contents.
            rootView.rvMyAppointment.setHasFixedSize(true)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun callInstantAppointment(doctorId: String, id: String) {
        try {
            val request = InstantAppointment()
            request.uniquekey = loadPreferences(
                patientActivity!!,
                "uniquekey"
            )
            request.specialistId = doctorId
            request.appointmentId = id
            // Success is ignored. Only a failure gives feedback, as a toast of the error message.
            Network.request(
                patientActivity!!,
                ApiProvider.provideApi().instantAppointmentAsync(request = request),
                {
                }, {
                    patientActivity!!.toast("${it.message}")
                },
                { patientActivity!!.showProgress() }, { patientActivity!!.hideProgress() })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    private fun popUpOptions(v: View, data: Appointment) {
        try {
            val popup = PopupMenu(patientActivity!!, v)
            // Each handled item returns true to consume the click. Unknown ids return false.
            popup.setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.menu_cancel_appointment -> {
                        showInstantReasonDialog(data, false)
                        true
                    }
                    R.id.menu_consultation_summaries -> {
                        callDownloadSummary("${data.id}")
                        true
                    }
                    R.id.menu_prescription -> {
                        callDownloadPrescription("${data.id}")
                        true
                    }
                    R.id.menu_refund_appointment -> {
                        showInstantReasonDialog(data, true)
                        true
                    }
                    R.id.menu_pre_consulation -> {
                        // Reuses the reason dialog with its own heading. The typed text goes to
                        // the specialist as a message instead of a cancel.
                        showInstantReasonDialog(data, false, R.string.str_message_to_specialist) {
                            sendMessage(it, "${data.specialistId}")
                        }
                        true
                    }
                    R.id.menu_patient_guest -> {
                        showInstantReasonDialog(data, false, R.string.str_guest_email_or_mobile) {
                            val byEmail = it.contains("@")
                            val date = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(cal.time)
                            callInvitaionLinkSMS(
                                "${data.id}", "", if (byEmail) it else "", if (byEmail) "" else it, date,
                                if (byEmail) "Email" else "SMS"
                            )
                        }
                        true
                    }

                    else -> false
                }
            }
            popup.inflate(R.menu.menu_my_appointment)
            try {
                // force the popup to show item icons through the hidden helper
                val field = PopupMenu::class.java.getDeclaredField("mPopup")
                field.isAccessible = true
                val menuPopupHelper = field.get(popup)
                // These visibility steps sit after the reflection lookup in the same try, so they
                // run only if the mPopup field is found and read. The finally block shows the
                // popup either way.
                if (data.refundType) {
                    popup.menu.findItem(R.id.menu_cancel_appointment).isVisible = true
                }
                // refundType turns the cancel item on. A status of completed or Unattended, in any
                // letter case, turns refund on. Neither item is turned off here, so otherwise they
                // keep the visibility they had after inflation.
                if (data.appointmentStatus.equals("completed", true) ||
                    data.appointmentStatus.equals("Unattended", true)
                ) {
                    popup.menu.findItem(R.id.menu_refund_appointment).isVisible = true
                }
                menuPopupHelper.javaClass.getDeclaredMethod(
                    "setForceShowIcon", Boolean::class.javaPrimitiveType
                ).invoke(menuPopupHelper, true)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                popup.show()
            }

            // Summary and prescription appear only for a Completed status, compared ignoring case.
            // Pre-consultation and guest follow isGoliveEnable. These changes are made on the same
            // menu after show().
            if (data.appointmentStatus.equals("Completed", true)) {
                popup.menu.findItem(R.id.menu_consultation_summaries).isVisible = true
                popup.menu.findItem(R.id.menu_prescription).isVisible = true

            } else {
                popup.menu.findItem(R.id.menu_consultation_summaries).isVisible = false
                popup.menu.findItem(R.id.menu_prescription).isVisible = false
            }
            popup.menu.findItem(R.id.menu_pre_consulation).isVisible = data.isGoliveEnable
            popup.menu.findItem(R.id.menu_patient_guest).isVisible = data.isGoliveEnable
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /* api cancel appointment*/
    private fun callCancelAppointment(appointmentId: String, reason: String = "") {
        // reason defaults to empty, but the dialog only calls this with non-empty text.
        try {
            val request = CancelAppointmentRequest()
            request.uniquekey = loadPreferences(patientActivity!!, "uniquekey")
            request.appointmentId = appointmentId
            request.reason = reason
            // A successful cancel has no message of its own; the reloaded list is the only
            // feedback.
            Network.request(
                patientActivity!!,
                ApiProvider.provideApi().cancelAppointmentAsync(request = request),
                {
                    // A successful cancel reloads the whole list from the server. A failure is
                    // shown as a toast, as the reason dialog is already closed.
                    callMyAppointments()

                }, {
                    patientActivity!!.toast("${it.message}")
                }, { patientActivity!!.showProgress() }, { patientActivity!!.hideProgress() }
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /* api send invitation link*/
    fun callInvitaionLinkSMS(
        appointmentId: String,
        extentionNo: String,
        email: String,
        mobile: String,
        date: String,
        type: String
    ) {
        try {
            // popUpOptions passes an empty extentionNo, and exactly one of email and mobile filled
            // in, matching type.
            val request = InvitationRequest()
            request.uniquekey = loadPreferences(patientActivity!!, "uniquekey")
            request.appointmentId = appointmentId
            request.extentionNo = extentionNo
            request.invitationType = type
            request.mobileNo = mobile
            request.date = date
            request.emailid = email
            Network.request(

                patientActivity!!,
                ApiProvider.provideApi().sendInvitationLinkAsync(request = request),
                {
                    // The server message is toasted on success and on failure alike.
                    patientActivity!!.toast(it.message)
                }, { patientActivity!!.toast("${it.message}") }, { patientActivity!!.showProgress() },
                { patientActivity!!.hideProgress() }
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /* api send text message to specialist*/
    fun sendMessage(message: String, id: String) {
        try {
            val request = SendMessageRequest()
            request.uniqueKey = loadPreferences(patientActivity!!, "uniquekey")
            request.textMessage = message
            request.specialistId = id
            // Success is silent. Failures go to a SendMessageErrorHandler built with this
            // fragment, the message text and the specialist id.
            Network.request(
                patientActivity!!, ApiProvider.provideApi().sendTextMessageAsync(request = request),
                {
                }, SendMessageErrorHandler(this, message, id), { patientActivity!!.showProgress() },
                { patientActivity!!.hideProgress() }
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /* api download prescription*/
    fun callDownloadPrescription(appointmentId: String) {
        try {
            // Reuses InstantAppointment as the request body, with only the key and the appointment
            // id set. The response is parsed as a URI and opened with ACTION_VIEW, so whichever
            // app handles that link shows the file.
            val request = InstantAppointment()
            request.uniquekey = loadPreferences(patientActivity!!, "uniquekey")
            request.appointmentId = appointmentId
            Network.request(

                patientActivity!!,
                ApiProvider.provideApi().DownloadPrescriptionAsync(request = request),
                {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("${it.response}")))
                }, {
                    patientActivity!!.toast("${it.message}")
                }, { patientActivity!!.showProgress() }, { patientActivity!!.hideProgress() }
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /* api download Summary */
    fun callDownloadSummary(appointmentId: String) {
        try {
            // Same flow as callDownloadPrescription, with the summary endpoint.
            val request = InstantAppointment()
            request.uniquekey = loadPreferences(patientActivity!!, "uniquekey")
            request.appointmentId = appointmentId
            Network.request(

                patientActivity!!,
                ApiProvider.provideApi().DownloadSummaryAsync(
                    request = request
                ),
                {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("${it.response}")))
                }, {
                    patientActivity!!.toast("${it.message}")
                }, { patientActivity!!.showProgress() }, { patientActivity!!.hideProgress() }
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun loadFragment(fragment: Fragment) {
        try {
            // id is this fragment's own id, so the new fragment is added to the same container on
            // top of this one, which stays underneath. Back returns here through the TAG
            // back-stack entry.
            patientActivity!!.supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.fragment_tab_change_in, R.anim.fragment_tab_change_out)
                .add(id, fragment)
                .addToBackStack(TAG)
                .commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * One dialog serves both cancel and refund; isRefund only changes the heading and which
     * endpoint receives the reason. With send, the dialog asks under title for any other text and
     * hands it to send.
     */
    fun showInstantReasonDialog(
        data: Appointment, isRefund: Boolean, title: Int? = null, send: ((String) -> Unit)? = null
    ) {
        // activity!! throws if the fragment is not attached when the dialog is requested.
        val dialog = Dialog(activity!!, R.style.Widget_Easy_AlertDialog)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_cancel_appointment_reason)
        if (isRefund) {
            dialog.txt_payment_refund.text = getString(R.string.str_payment_refund)
        } else {
            dialog.txt_payment_refund.text = getString(R.string.str_reason_for_cancellation)
        }
        // A title overrides the cancel or refund heading and also becomes the input hint.
        title?.let { dialog.txt_payment_refund.setText(it); dialog.edtEmail.setHint(it) }
        dialog.btnCancel.setOnClickListener { dialog.cancel() }
        dialog.btnSendEmail.setOnClickListener {
            // Empty input shows a toast and leaves the dialog open for another try.
            if (dialog.edtEmail.text?.isNotEmpty()!!) {
                // The dialog is closed before the call, so the outcome can only come back as a
                // toast or a reloaded list.
                dialog.cancel()
                // send takes precedence. Without it, isRefund chooses between the refund and
                // cancel endpoints, and both receive the typed text as the reason.
                if (send != null) send("${dialog.edtEmail.text}") else if (isRefund) {
                    callRefundAppointment("${data.id}", "${dialog.edtEmail.text}")
                } else {
                    callCancelAppointment("${data.id}", "${dialog.edtEmail.text}")
                }
            } else {
                patientActivity!!.toast(getString(R.string.str_enter_reason))
            }
        }
        dialog.show()
    }

    /* api refund Appointment*/
    private fun callRefundAppointment(appointmentId: String, reason: String = "") {
        try {
            // Uses the same request type and reason field as cancel. Only the endpoint differs,
            // and success reloads the list in the same way.
            val request = CancelAppointmentRequest()
            request.uniquekey = loadPreferences(patientActivity!!, "uniquekey")
            request.appointmentId = appointmentId
            request.reason = reason
            Network.request(
                patientActivity!!,
                ApiProvider.provideApi().refundAppointmentAsync(request = request), {
                    callMyAppointments()
                }, {
                    patientActivity!!.toast("${it.message}")
                }, { patientActivity!!.showProgress() }, { patientActivity!!.hideProgress() }
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
