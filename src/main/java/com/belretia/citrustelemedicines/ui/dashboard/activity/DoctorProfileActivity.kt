/*
 * Shows one specialist's profile screen, loads the profile from the server, and lets the user view
 * service fees, consult now or book an appointment. Taps on the cards go through
 * showPartnerClinicDialog when the profile marks a partner, and otherwise straight to
 * callApiDialog, whose service list reports the chosen row back through adapterCallback into
 * serviceId and fees. The consult card is shown either by a polling timer that calls
 * getSpecialistCurrentStatusList every two seconds or by an OpenTok signal handled in
 * onSignalReceived. The OpenTok session lives in a companion object, so every instance of this
 * activity shares it.
 */
package com.belretia.citrustelemedicines.ui.dashboard.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface.BOLD
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.style.StyleSpan
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belretia.citrustelemedicines.R
import com.belretia.citrustelemedicines.base.BaseData
import com.belretia.citrustelemedicines.base.RecyclerAdapter
import com.belretia.citrustelemedicines.ui.bookappointment.activity.FreeSlotListActivity
import com.belretia.citrustelemedicines.ui.dashboard.model.SpecialistCurrentStatusRequest
import com.belretia.citrustelemedicines.ui.dashboard.model.StatusResponse
import com.belretia.citrustelemedicines.ui.dashboard.model.profile.response.PartnerClinic
import com.belretia.citrustelemedicines.ui.loginSignup.activity.LoginActivity
import com.galrizo.openTok.OpenTokState
import com.galrizo.ui.bookappointment.model.request.InstantAppointment
import com.galrizo.ui.dashboard.model.BaseRequestModel
import com.galrizo.ui.dashboard.model.CurrentStatusRequestModel
import com.galrizo.ui.dashboard.model.profile.response.Services
import com.galrizo.ui.dashboard.model.profile.response.SpecialistProfile
import com.galrizo.utils.AppConstants
import com.galrizo.utils.blink
import com.galrizo.utils.blinkSlowly
import com.galrizo.utils.hideProgress
import com.galrizo.utils.isShouldHideKeyboard
import com.galrizo.utils.loadPreferences
import com.galrizo.utils.showProgress
import com.google.android.material.card.MaterialCardView
import com.opentok.android.Connection
import com.opentok.android.OpentokError
import com.opentok.android.Session
import com.opentok.android.Stream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import unnamed.ApiProvider
import unnamed.Network

class DoctorProfileActivity : AppCompatActivity(),
    Session.SessionListener,
    Session.ReconnectionListener,
    Session.SignalListener,
    Session.ConnectionListener {
    companion object {
        /**
         * Shared by every instance of this activity; connectSession sets its initialized flag and
         * stores the built session here.
         */
        var opentok: OpenTokState = OpenTokState()
    }

    /**
     * Matched as a string against status entries and against the first field of InstantAppointment
     * signals, and sent with status and appointment requests.
     */
    var doctorId: String = ""
    /**
     * The service picked in callApiDialog's list, or empty when the list reports no selection; an
     * empty value blocks the dialog's confirm button.
     */
    var serviceId: String = ""
    var specialistProfile: SpecialistProfile? = null
    var commanAdapter: CommanAdapter? = null
    lateinit var timer: CountDownTimer
    var serviceList: ArrayList<Services> = arrayListOf()
    var partnerList: ArrayList<PartnerClinic> = arrayListOf()
    var specialityId: String = ""
    var specialistType: String = ""
    /**
     * Replaced wholesale on each successful status poll rather than appended to.
     */
    private var statusArrayList: ArrayList<StatusResponse> = ArrayList()
    /**
     * Fee string of the last picked service; it is copied onto specialistProfile when the dialog
     * is confirmed.
     */
    var fees: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setListener, because setListener looks up its cards with
        // findViewById.
        setContentView(R.layout.activity_doctor_profile)
        setListener()
        // The intent extras are read when the caller sends both; otherwise the fields stay empty.
        if (intent.getStringExtra("SpecialistId") != null && intent.getStringExtra("SpecialistType") != null) {
            specialityId = intent.getStringExtra("SpecialistId")
            specialistType = intent.getStringExtra("SpecialistType")
        }
        // Reads the "id" extra, not SpecialistId, so the profile request and the status poll can
        // use different ids.
        callDoctorProfile()
    }

    /**
     * tag selects the mode: 1 only lists services and fees and hides the checkbox and confirm
     * button, 2 is the consult-now flow and 3 is the booking flow. The same tag is passed to
     * CommanAdapter, and tag is checked again when the confirm button is tapped.
     */
    fun callApiDialog(tag: Int) {
        val dialog = Dialog(this@DoctorProfileActivity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dilaog_common)
        dialog.setCanceledOnTouchOutside(true)
        val imgClose = dialog.findViewById<AppCompatImageView>(R.id.imgClose)
        imgClose.setOnClickListener(DismissDialogClickListener(dialog))
        val window = dialog.window
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // forservice fees
        var charge = "Fee"
        // Only the last service sets the label. Its fees string is split on spaces and the second
        // word is used, so "500 X" gives "Fee in X". A fee with no space makes feeWords[1] out of
        // range.
        for (i in serviceList.indices) {
            val feeWords = serviceList[i].fees.split(" ")
            charge = "Fee in ${feeWords[1]}"
        }
        dialog.findViewById<AppCompatTextView>(R.id.txtServiceCharge).text = charge

        // for dialog itemselect
        when (tag) {
            1 -> {
                dialog.findViewById<View>(R.id.viewdialog).visibility = View.GONE
                dialog.findViewById<CheckBox>(R.id.rdCheck).visibility = View.GONE
                dialog.findViewById<MaterialCardView>(R.id.btnDialog).visibility = View.GONE
                dialog.findViewById<TextView>(R.id.tvNames).text =
                    applicationContext.resources?.getString(R.string.str_services_fees)
                dialog.findViewById<AppCompatTextView>(R.id.txtTitle).text =
                    resources?.getString(R.string.str_services_fee)
            }
            2 -> {
                dialog.findViewById<AppCompatTextView>(R.id.txtTitle).text =
                    resources?.getString(R.string.please_select_any_service)
                dialog.findViewById<TextView>(R.id.tvNames).text =
                    applicationContext.resources?.getString(R.string.str_consult_now)
                // Only the consult-now title pulses, which draws attention to an instant consult.
                blinkSlowly(dialog.findViewById(R.id.tvNames))
            }
            3 -> {
                dialog.findViewById<AppCompatTextView>(R.id.txtTitle).text =
                    resources?.getString(R.string.please_select_any_service)
                dialog.findViewById<TextView>(R.id.tvNames).text =
                    applicationContext.resources?.getString(R.string.str_book_an_appointment)
            }
        }

        dialog.findViewById<RecyclerView>(R.id.rvList).layoutManager =
            LinearLayoutManager(this@DoctorProfileActivity, LinearLayout.VERTICAL, false)
        // A new adapter is built on every open, and it reports selections through adapterCallback
        // into serviceId and fees.
        commanAdapter = CommanAdapter(
            this@DoctorProfileActivity,
            serviceList, tag,
            ::adapterCallback
        )
        dialog.findViewById<RecyclerView>(R.id.rvList).adapter = commanAdapter
        dialog.findViewById<MaterialCardView>(R.id.btnDialog)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // serviceId is a field and is not cleared when the dialog opens, so a
                    // selection left from an earlier dialog still passes this check.
                    if (this@DoctorProfileActivity.serviceId.equals(
                            "",
                            ignoreCase = true
                        )
                    ) {
                        Toast.makeText(
                            this@DoctorProfileActivity,
                            "Please select  one Service",
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        // The chosen fee is written onto the profile before it is sent to the next
                        // screen as an extra.
                        specialistProfile?.fees = fees
                        when (tag) {
                            2 -> {
                                // For consult-now, the dialog only starts a status request for
                                // doctorId; what follows is left to SpecialistStatusHandler.
                                this@DoctorProfileActivity.specialistCurrentStatus(doctorId)
                                dialog.dismiss()
                            }
                            3 -> {
                                // An empty stored "uniquekey" counts as logged out. That path goes
                                // to login carrying "from" = "bookAppointment" and the same
                                // profile, doctor and service extras as the slot screen receives.
                                if (loadPreferences(
                                        this@DoctorProfileActivity,
                                        "uniquekey"
                                    ) == ""
                                ) {
                                    val intent = Intent(
                                        this@DoctorProfileActivity,
                                        LoginActivity::class.java
                                    )
                                    intent.putExtra("from", "bookAppointment")
                                    intent.putExtra("specialistProfile", specialistProfile)
                                    intent.putExtra("specialistID", doctorId)
                                    intent.putExtra("serviceId", serviceId)
                                    this@DoctorProfileActivity.startActivity(intent)
                                } else {
                                    val intent = Intent(
                                        this@DoctorProfileActivity,
                                        FreeSlotListActivity::class.java
                                    )
                                    intent.putExtra("specialistProfile", specialistProfile)
                                    intent.putExtra("serviceId", serviceId)
                                    intent.putExtra("specialistID", doctorId)
                                    this@DoctorProfileActivity.startActivity(intent)
                                }
                                dialog.dismiss()
                            }
                        }
                    }

                }

            })
        dialog.show()
    }

    /**
     * Example: position 2 sets serviceId to serviceList[2].id and fees to serviceList[2].fees.
     * Position -1 clears serviceId only, so fees keeps its last value until another row is picked.
     */
    private fun adapterCallback(position: Int) {
        if (position != -1) {
            serviceId = serviceList[position].id.toString()
            fees = serviceList[position].fees.toString()
        } else {
            serviceId = ""
        }
    }

    /**
     * Partner-clinic chooser shown before the service dialog; tag is passed through unchanged to
     * callApiDialog when the user picks booking for themselves.
     */
    private fun showPartnerClinicDialog(tag: Int) {
        val dialog = Dialog(this@DoctorProfileActivity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.diloag_parter_clinic)
        dialog.setCanceledOnTouchOutside(true)
        val cvCancel = dialog.findViewById<MaterialCardView>(R.id.cvCancel)
        cvCancel.setOnClickListener(DismissOnClickListener(dialog))
        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val spannable = Spannable.Factory.getInstance()
            .newSpannable(getString(R.string.str_txt_msg))
        // Makes only the first three characters of the message bold, so the string resource must
        // be at least three characters long or setSpan throws.
        spannable.setSpan(
            StyleSpan(BOLD),
            0,
            3,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        dialog.findViewById<AppCompatTextView>(R.id.txtTitlePartner).text = spannable
        dialog.findViewById<MaterialCardView>(R.id.cvBookMySelf)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Checks serviceList again here because the dialog can be opened whatever the
                    // list holds; the chooser closes in either case.
                    if (this@DoctorProfileActivity.serviceList.size != 0)
                        this@DoctorProfileActivity.callApiDialog(tag)
                    else Toast.makeText(
                        this@DoctorProfileActivity,
                        "no any services",
                        Toast.LENGTH_LONG
                    ).show()
                    dialog.dismiss()
                }
            })

        // Checks the activity's consult card, not the dialog: when the doctor is currently
        // available, the dialog's proceed text blinks.
        if (findViewById<MaterialCardView>(R.id.cvAppointment).visibility == View.VISIBLE) {
            dialog.findViewById<TextView>(R.id.txtProceed).blink()
        }
        val rvPartnerClinics: RecyclerView = dialog.findViewById(R.id.rvPartnerClinics)
        val mLayoutManager: RecyclerView.LayoutManager =
            GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false)
        rvPartnerClinics.layoutManager = mLayoutManager
        val mAdapter = RecyclerAdapter<Any>(
            this,
            partnerList,
            object : RecyclerAdapter.OnItemClickListener {
                override fun onItemClick(
                    view: View,
                    position: Int,
                    data: BaseData,
                    type: String
                ) {
                    // Each clinic cell opens the phone dialer filled with that clinic's number;
                    // ACTION_DIAL only fills in the number and places no call.
                    val mobile = (data as PartnerClinic).telephoneNo
                    val intent =
                        Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", mobile, null))
                    this@DoctorProfileActivity.startActivity(intent)
                }

            }
        )
        rvPartnerClinics.setHasFixedSize(true)
        rvPartnerClinics.adapter = mAdapter
        dialog.show()
    }

    private fun setListener() {
        findViewById<ImageView>(R.id.ivProfileBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }

        })

        // The booking card uses tag 3 and the consult card below uses tag 2. Both send partner
        // doctors to the clinic chooser first.
        findViewById<MaterialCardView>(R.id.cvBook).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // specialistProfile is only non-null after the profile request succeeds; before
                // that the tap finds no services.
                if (specialistProfile?.isPartner == true) {
                    showPartnerClinicDialog(3)
                } else {
                    if (this@DoctorProfileActivity.serviceList.size != 0)
                        this@DoctorProfileActivity.callApiDialog(3)
                    else Toast.makeText(
                        this@DoctorProfileActivity,
                        "no any services",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

        })

        // Display-only path: tag 1 never asks for the partner chooser.
        findViewById<MaterialCardView>(R.id.cvdisplayServices).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                if (this@DoctorProfileActivity.serviceList.size != 0)
                    callApiDialog(1)
                else Toast.makeText(
                    this@DoctorProfileActivity,
                    "no any services",
                    Toast.LENGTH_LONG
                ).show()
            }

        })

        findViewById<MaterialCardView>(R.id.cvAppointment).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                if (specialistProfile?.isPartner == true) {
                    showPartnerClinicDialog(2)
                } else {
                    if (this@DoctorProfileActivity.serviceList.size != 0)
                        this@DoctorProfileActivity.callApiDialog(2)
                    else Toast.makeText(
                        this@DoctorProfileActivity,
                        "no any services",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

        })
    }

    /**
     * id.toInt() throws for a non-numeric or empty id, for example "" before doctorId is set. The
     * catch then only prints the trace, and no request is sent.
     */
    fun specialistCurrentStatus(id: String) {
        try {
            val req = SpecialistCurrentStatusRequest(id.toInt())
            // Both trailing lambdas are empty, so unlike the profile request this call shows no
            // progress indicator.
            Network.request(
                this@DoctorProfileActivity,
                ApiProvider.provideApi().specialistCurrentStatusAsync(request = req),
                SpecialistStatusHandler(this@DoctorProfileActivity),
                SpecialistStatusFailureHandler(this@DoctorProfileActivity),
                {}, {}
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // timer is assigned only after the profile loads; the timer restarts itself, so it is
        // cancelled here or it keeps polling after the screen is gone.
        if (this::timer.isInitialized) {
            timer.cancel()
        }
    }

    fun setTimer() {
        // Only one polling timer may run at a time
        if (this::timer.isInitialized) {
            timer.cancel()
        }
        // Ticks every 2000 ms over a 60000 ms window, about 30 status polls per cycle. onFinish
        // calls start() on the same timer, so polling goes on until it is cancelled in setTimer or
        // onDestroy.
        timer = object : CountDownTimer(60000, 2000) {
            override fun onTick(millisUntilFinished: Long) {
                getSpecialistCurrentStatusList()
            }

            override fun onFinish() {
                start()
            }
        }.start()
    }

    /**
     * Runs on every timer tick. It sends specialityId and specialistType from the intent, not
     * doctorId, and then looks for this doctor in the returned list.
     */
    fun getSpecialistCurrentStatusList() {
        try {
            val req = CurrentStatusRequestModel()
            req.specialityId = specialityId
            req.specialistType = specialistType

            Network.request(
                this@DoctorProfileActivity,
                ApiProvider.provideApi()
                    .getSpecialistCurrentStatusAsync(request = req),
                {
                    // Any message other than the exact string "Success" leaves the list and the
                    // card as they were.
                    if (it.message == "Success") {
                        statusArrayList.clear()
                        statusArrayList.addAll(it.response)
                        for(i in statusArrayList.indices){
                            // Example: with doctorId "12", an entry whose specialistId is 12 and
                            // currentStatus is 1 matches, so the consult card shows. This loop
                            // only ever shows the card and never hides it.
                            if(statusArrayList[i].specialistId.toString()==doctorId && statusArrayList[i].currentStatus==1){
                                findViewById<TextView>(R.id.txtBlink).blink()
                                findViewById<MaterialCardView>(R.id.cvAppointment).visibility=View.VISIBLE
                            }
                        }
                    }
                },
                ListErrorHandler(this@DoctorProfileActivity),
                NoOpAction,
                NoOpSecondAction
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Asks for an instant appointment for the current doctorId and serviceId, using the stored
     * "uniquekey" as the user key; the result goes to the InstantAppointment handlers.
     */
    fun callInstantAppointment() {
        try {
            val req = InstantAppointment()
            req.uniquekey = loadPreferences(this@DoctorProfileActivity, "uniquekey")
            req.specialistId = doctorId
            req.serviceId = serviceId
            Network.request(
                this@DoctorProfileActivity,
                ApiProvider.provideApi().instantAppointmentAsync(request = req),
                InstantAppointmentSuccess(this@DoctorProfileActivity),
                InstantAppointmentError(this@DoctorProfileActivity),
                { showProgress() },
                { hideProgress() })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun callDoctorProfile() {
        try {
            val req = BaseRequestModel()
            // The id comes straight from the intent, so a missing "id" extra sends a request with
            // a null id.
            req.id = intent.getStringExtra("id")
            Network.request(
                this@DoctorProfileActivity,
                ApiProvider.provideApi().getSpecialistProfileAsync(request = req),
                DoctorProfileResponseHandler(this@DoctorProfileActivity),
                SpecialistCurrentStatusErrorHandler(this@DoctorProfileActivity),
                { showProgress() },
                { hideProgress() })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //open tok
    private fun connectSession(session: String?) {
        // The flag is set before connecting, so it is already true even if the connection later
        // fails.
        opentok.initialized = true
        Log.e("PUBLISHER_ID", "")
        opentok.session =
            Session.Builder(this, AppConstants.API_KEY, loadPreferences(this, "")).build()
        // All three listeners are registered before connect, so onConnected and any early signals
        // reach this activity.
        opentok.session.setSessionListener(this)
        opentok.session.setSignalListener(this)
        opentok.session.setReconnectionListener(this)
        opentok.session.connect(session)
    }

    /**
     * Once connected, the session sends a "test" signal and then a "FindDoctorAvailability" signal
     * whose data is doctorId.
     */
    override fun onConnected(session: Session?) {
        Log.e("onConnected", " :: ")
        opentok.session.sendSignal("test", "test")
        opentok.session.sendSignal("FindDoctorAvailability", doctorId)
    }

    /**
     * The remaining session and connection callbacks are deliberately empty; only connection,
     * signals and availability matter to this screen.
     */
    override fun onDisconnected(session: Session?) {}

    override fun onStreamReceived(session: Session?, stream: Stream?) {
    }

    override fun onStreamDropped(session: Session?, stream: Stream?) {
    }

    override fun onReconnecting(session: Session?) {
    }

    override fun onReconnected(session: Session?) {}

    override fun onError(session: Session?, opentokError: OpentokError?) {}

    override fun onConnectionCreated(session: Session?, connection: Connection?) {}

    override fun onConnectionDestroyed(session: Session?, connection: Connection?) {
        //Other client destroyed connection
    }

    override fun onSignalReceived(session: Session?, type: String?, data: String?, connection: Connection?) {
        Log.e("Profile Signal", " :: " + type)
        Log.e("Profile Signal data", " :: " + data)
        // Data is split on "~". The first field must equal doctorId and the third must be "true"
        // or "false", and the middle field is ignored. Example: "12~x~true" with doctorId "12"
        // shows the consult card, and "12~x~false" hides it.
        if (type == "InstantAppointment") {
            val list: List<String> = data!!.split("~")
            if (list[0] == doctorId && list[2] == "true") {
                // Showing the card is posted to the main dispatcher, and hiding it is done
                // directly in the callback.
                GlobalScope.launch(Dispatchers.Main) {
                    findViewById<MaterialCardView>(R.id.cvAppointment).visibility = View.VISIBLE
                }
            } else if (list[0] == doctorId && list[2] == "false") {
                findViewById<MaterialCardView>(R.id.cvAppointment).visibility = View.GONE
            }
        }
    }

    /**
     * On a finger-down, the focused view and the event are passed to isShouldHideKeyboard. When it
     * returns true, the soft keyboard is dismissed from that view's window.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val view: View? = currentFocus
            if (isShouldHideKeyboard(view, ev)) {
                try {
                    val imm: InputMethodManager =
                        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // A null focused view makes view!! throw, and the surrounding catch only
                    // prints the trace.
                    imm.hideSoftInputFromWindow(
                        view!!.windowToken,
                        InputMethodManager.HIDE_NOT_ALWAYS
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // The event always goes on to the normal dispatch, so the keyboard check never consumes a
        // touch.
        return super.dispatchTouchEvent(ev)
    }
}
