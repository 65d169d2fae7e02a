/*
 * Lets a patient confirm and pay for a booking of one service. onCreate reads the specialist
 * profile and service id from the launching intent, fills the summary views, and fetches the
 * patient's wallets for that service into paymentWallet. Picking a wallet in the bottom sheet
 * comes back through onUpdate, which sets clinicId. The select button needs that id and then
 * confirms a scheduled or an instant appointment, depending on the "AppointmentType" extra. The
 * start-payment button instead builds a gateway URL and opens PaymentWebActivity, and
 * onActivityResult moves on to the dashboard when that activity returns RESULT_OK.
 */
package com.belretia.citrustelemedicines.ui.bookappointment.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.belretia.citrustelemedicines.R
import com.belretia.citrustelemedicines.base.UpdateDataListener
import com.belretia.citrustelemedicines.utils.JavaUtils
import com.galrizo.ui.bookappointment.model.request.WalletByServiceIdRequest
import com.galrizo.ui.dashboard.model.profile.response.SpecialistProfile
import com.galrizo.utils.hideProgress
import com.galrizo.utils.loadPreferences
import com.galrizo.utils.loge
import com.galrizo.utils.positiveButton
import com.galrizo.utils.showDialog
import com.galrizo.utils.showProgress
import com.galrizo.utils.toast
import com.google.android.material.textfield.TextInputEditText
import com.cyteza.easytouch.uiKt.bottomSheet.CommonBottomSheet
import com.cyteza.easytouchind.ui.bottomSheet.CommonModel
import unnamed.ApiProvider
import unnamed.Network
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Needed because the start-payment listener declares a local `intent` that hides the activity's
 * own; that is why the same listener then reads the original through getIntent().
 */
@Suppress("NAME_SHADOWING")
class PaymentBookAppointmentActivity : AppCompatActivity(), UpdateDataListener {
    /**
     * Read once in onCreate. It is null when the extra is absent, and setData then leaves every
     * summary view as the layout set it.
     */
    var specialistProfile: SpecialistProfile? = null
    /**
     * "2" after tapping clMigs and "1" after tapping clMWallet. If neither panel was tapped it
     * stays empty and goes into the gateway URL as an empty paymethod.
     */
    private var paymentMethod: String = ""
    /**
     * Rebuilt on every start-payment tap and handed to PaymentWebActivity as the "Data" extra.
     */
    private var URL: String = ""
    /**
     * Filled in onCreate, which throws if the "serviceId" extra is missing because of the `!!`;
     * every request built here sends it.
     */
    var serviceId: String = ""
    /**
     * Stays empty until onUpdate receives a pick at position 0, and the select button refuses to
     * confirm while it is empty. It holds the picked CommonModel's value as a string.
     */
    var clinicId: String = ""
    /**
     * Filled by callPatientWalletListByService and shown by the bottom sheet. Each successful fetch
     * replaces its entries.
     */
    var paymentWallet = ArrayList<CommonModel>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_payment_method)
        // The cast is to a nullable type, so a missing extra yields null instead of throwing.
        specialistProfile =
            intent.getSerializableExtra("specialistProfile") as SpecialistProfile?

        serviceId = intent.getStringExtra("serviceId")!!

        // Views and listeners are set up before the fetch starts, so the wallet panel can be
        // opened before any wallets arrive. The bottom sheet is handed this same list object.
        setData(specialistProfile)
        setListener()
        callPatientWalletListByService()
    }

    /**
     * Sends serviceId plus the "uniquekey" stored in preferences and puts the returned wallets
     * into paymentWallet. On a non-"Success" reply, a timeout or a connection error, its dialog's
     * OK button calls this method again, so the user can retry without leaving the screen.
     */
    internal fun callPatientWalletListByService() {
        try {

            var walletByServiceId = WalletByServiceIdRequest()
            walletByServiceId.serviceId = serviceId
            walletByServiceId.uniquekey = loadPreferences(this@PaymentBookAppointmentActivity, "uniquekey")
            val call = ApiProvider.provideApi().getPatientWalletListByServiceIDAsync(request = walletByServiceId)

            Network.request(
                this@PaymentBookAppointmentActivity,
                call,
                success = { response ->
                    hideProgress()
                    if (response.message == "Success") {
                        // On "Success" the wallets replace the list, so a reload lists each once; a
                        // null response or list leaves it as it was.
                        response.response?.patientWalletList?.let {
                            paymentWallet.clear()
                            paymentWallet.addAll(it)
                        }
                    } else {
                        // The server's own message is shown, and OK re-runs the fetch, so the
                        // dialog comes back each time until the server answers "Success".
                        showDialog {
                            setMessage(response.message)
                            positiveButton(getString(R.string.str_ok)) {
                                callPatientWalletListByService()
                            }
                        }
                    }
                },
                error = {
                    hideProgress()
                    try {
                        // A timeout and both kinds of connection error offer a retry of this same
                        // call; any other error shows the generic failure text, and its OK only
                        // closes the dialog.
                        when (it) {
                            is SocketTimeoutException -> showDialog {
                                setMessage(resources.getString(R.string.str_timeout))
                                positiveButton(getString(R.string.str_ok)) {
                                    callPatientWalletListByService()
                                }
                            }
                            is UnknownHostException -> showDialog {
                                setMessage(resources.getString(R.string.str_connection))
                                positiveButton(getString(R.string.str_ok)) {
                                    callPatientWalletListByService()
                                }
                            }
                            is ConnectException -> showDialog {
                                setMessage(resources.getString(R.string.str_connection))
                                positiveButton(getString(R.string.str_ok)) {
                                    callPatientWalletListByService()
                                }
                            }
                            else -> showDialog {
                                setMessage(resources.getString(R.string.str_fail))
                                positiveButton(getString(R.string.str_ok)) {
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // A failure while building the dialog is only printed, so the error
                        // callback itself never throws.
                        e.printStackTrace()
                    }

                },
                showProgress = { showProgress() },
                hideProgress = { hideProgress() }
            )
        } catch (e: Exception) {
            // A failure while building the request or the call is only printed: no dialog is shown
            // and no retry is offered.
            e.printStackTrace()
        }

    }

    /**
     * Confirms a scheduled booking with the chosen wallet's clinicId and the "freeSlot" extra. If
     * that extra is missing, the `!!` throws inside the try, the catch at the end only prints it,
     * and nothing is sent.
     */
    internal fun callScheduleConfirmAppointment() {
        try {

            var walletByServiceId = WalletByServiceIdRequest()
            walletByServiceId.serviceId = serviceId
            walletByServiceId.uniquekey = loadPreferences(this@PaymentBookAppointmentActivity, "uniquekey")
            walletByServiceId.freeSlots = intent.getStringExtra("freeSlot")!!
            walletByServiceId.clinicId = clinicId
            val call =
                ApiProvider.provideApi().getScheduleAppointmentConfirmedPaymentAsync(request = walletByServiceId)

            Network.request(
                this@PaymentBookAppointmentActivity,
                call,
                success = { response ->
                    hideProgress()
                    if (response.message == "Success") {
                        // The text of the server's response, when present, is shown as a toast
                        // before the dashboard opens.
                        response.response?.let { toast(it) }
                        // With CLEAR_TOP, if the dashboard is already in the task, the activities
                        // above it (this one included) are closed. This one does not call finish()
                        // itself.
                        startActivity(Intent(this, PatientDashboardActivity::class.java).apply {
                            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        })

                    } else {
                        // OK here re-runs the wallet fetch, not this confirmation.
                        showDialog {
                            setMessage(response.message)
                            positiveButton(getString(R.string.str_ok)) {
                                callPatientWalletListByService()
                            }
                        }
                    }
                },
                error = {
                    hideProgress()
                    try {
                        // Retries here repeat the confirmation itself, unlike the OK on a
                        // non-"Success" reply.
                        when (it) {
                            is SocketTimeoutException -> showDialog {
                                setMessage(resources.getString(R.string.str_timeout))
                                positiveButton(getString(R.string.str_ok)) {
                                    callScheduleConfirmAppointment()
                                }
                            }
                            is UnknownHostException -> showDialog {
                                setMessage(resources.getString(R.string.str_connection))
                                positiveButton(getString(R.string.str_ok)) {
                                    callScheduleConfirmAppointment()
                                }
                            }
                            is ConnectException -> showDialog {
                                setMessage(resources.getString(R.string.str_connection))
                                positiveButton(getString(R.string.str_ok)) {
                                    callScheduleConfirmAppointment()
                                }
                            }
                            else -> showDialog {
                                setMessage(resources.getString(R.string.str_fail))
                                positiveButton(getString(R.string.str_ok)) {
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                },
                showProgress = { showProgress() },
                hideProgress = { hideProgress() }
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The instant counterpart of callScheduleConfirmAppointment. It calls a different endpoint and
     * sends freeSlots as the fixed "0", so it needs no "freeSlot" extra.
     */
    private fun callInstantConfirmAppointment() {
        try {

            var walletByServiceId = WalletByServiceIdRequest()
            walletByServiceId.serviceId = serviceId
            walletByServiceId.uniquekey = loadPreferences(this@PaymentBookAppointmentActivity, "uniquekey")
            walletByServiceId.freeSlots = "0"
            walletByServiceId.clinicId = clinicId
            val call =
                ApiProvider.provideApi().getInstantAppointmentConfirmedPaymentAsync(request = walletByServiceId)

            Network.request(
                this@PaymentBookAppointmentActivity,
                call,
                success = { response ->
                    hideProgress()
                    if (response.message == "Success") {

                        response.response?.let { toast(it) }
                        startActivity(Intent(this, PatientDashboardActivity::class.java).apply {
                            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            // Tells the dashboard that it was opened after an instant booking; the
                            // scheduled path sends no such extra.
                            putExtra("from", "instant")

                        })

                    } else {
                        showDialog {
                            setMessage(response.message)
                            positiveButton(getString(R.string.str_ok)) {
                                // As in the scheduled path, OK reloads the wallet list rather than
                                // repeating this confirmation.
                                callPatientWalletListByService()
                            }
                        }
                    }
                },
                error = {
                    hideProgress()
                    try {
                        when (it) {
                            is SocketTimeoutException -> showDialog {
                                setMessage(resources.getString(R.string.str_timeout))
                                positiveButton(getString(R.string.str_ok)) {
                                    callInstantConfirmAppointment()
                                }
                            }
                            is UnknownHostException -> showDialog {
                                setMessage(resources.getString(R.string.str_connection))
                                positiveButton(getString(R.string.str_ok)) {
                                    callInstantConfirmAppointment()
                                }
                            }
                            is ConnectException -> showDialog {
                                setMessage(resources.getString(R.string.str_connection))
                                positiveButton(getString(R.string.str_ok)) {
                                    callInstantConfirmAppointment()
                                }
                            }
                            else -> showDialog {
                                setMessage(resources.getString(R.string.str_fail))
                                positiveButton(getString(R.string.str_ok)) {
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                },
                showProgress = { showProgress() },
                hideProgress = { hideProgress() }
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun setListener() {

        // The two panels act as a radio pair: the tapped one turns gray and the other white, and
        // only paymentMethod records which one was chosen.
        findViewById<ConstraintLayout>(R.id.clMigs).setOnClickListener {
            paymentMethod = "2"
            findViewById<ConstraintLayout>(R.id.clMigs).setBackgroundColor(
                resources.getColor(
                    R.color.gray
                )
            )
            findViewById<ConstraintLayout>(R.id.clMWallet).setBackgroundColor(
                resources.getColor(
                    R.color.white
                )
            )
        }

        findViewById<ConstraintLayout>(R.id.clMWallet).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.clMigs).setBackgroundColor(
                resources.getColor(
                    R.color.white
                )
            )
            findViewById<ConstraintLayout>(R.id.clMWallet).setBackgroundColor(
                resources.getColor(
                    R.color.gray
                )
            )
            paymentMethod = "1"
        }

        findViewById<TextView>(R.id.txtSelect).setOnClickListener {
            // With clinicId set, an "AppointmentType" that is missing or not "Scheduled
            // Appointment" (compared ignoring case) leads to the instant confirmation. A null
            // extra compares as false, so it goes the instant way.
            if (clinicId != "") {
                if (intent.getStringExtra("AppointmentType").equals("Scheduled Appointment", true)) {
                    callScheduleConfirmAppointment()
                } else {
                    callInstantConfirmAppointment()
                }

            } else {
                toast("Please select at least one patient Wallet.")
            }

        }

        findViewById<TextView>(R.id.txtCancel).setOnClickListener {
            // A scheduled booking simply returns to the previous screen. Any other type, including
            // a missing one, relaunches the dashboard and then finishes this activity.
            if (intent.getStringExtra("AppointmentType").equals("Scheduled Appointment", true)) {
                finish()
            } else {
                startActivity(Intent(this, PatientDashboardActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                })
                finish()
            }
        }

        // The back arrow follows exactly the same rule as the cancel button.
        findViewById<ImageView>(R.id.ivSpecialClinicBack).setOnClickListener {
            if (intent.getStringExtra("AppointmentType").equals("Scheduled Appointment", true)) {
                finish()
            } else {
                startActivity(Intent(this, PatientDashboardActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                })
                finish()
            }
        }
        findViewById<TextView>(R.id.txtStartPayment).setOnClickListener {
            // The instant branch puts "freeSlot" into specialistid and leaves freeslotid empty;
            // the other branch does the reverse. The gateway's address is the system property
            // "payment.url" (default: the clinic's portal).
            if (intent.hasExtra("AppointmentType") && intent.getStringExtra("AppointmentType")
                    .equals("Instant Appointment", true)
            ) {
                // The type is checked here against "Instant Appointment" and not "Scheduled
                // Appointment", so a missing extra takes the other branch. For example, with
                // paymentMethod "1" and serviceId "7", the query ends in
                // "&paymethod=1&isandroid=true&serviceid=7".
                URL =
                    System.getProperty("payment.url", "https://clinic-portal.example//JazzCash/Index") + "?uniquekey=" + loadPreferences(
                        this@PaymentBookAppointmentActivity,
                        "uniquekey"
                    ) + "&specialistid=" + intent.getStringExtra("freeSlot") + "&freeslotid=" + "&paymethod=" + paymentMethod + "&isandroid=" + "true" + "&serviceid=" + serviceId
            } else {
                URL =
                    System.getProperty("payment.url", "https://clinic-portal.example//JazzCash/Index") + "?uniquekey=" + loadPreferences(
                        this@PaymentBookAppointmentActivity,
                        "uniquekey"
                    ) + "&specialistid=" + "" + "&freeslotid=" + intent.getStringExtra("freeSlot") + "&paymethod=" + paymentMethod + "&isandroid=" + "true" + "&serviceid=" + serviceId
            }
            // From here to the end of this listener, `intent` means this new Intent, and the
            // launching intent has to be read through getIntent().
            val intent = Intent(this, PaymentWebActivity::class.java)
            intent.putExtra("Data", URL)
            // The type is passed along because onActivityResult reads it from the returned data,
            // not from this activity's intent.
            intent.putExtra("AppointmentType", getIntent().getStringExtra("AppointmentType"));
            // The request code 1001 is never checked in onActivityResult.
            startActivityForResult(intent, 1001)
        }
        findViewById<TextInputEditText>(R.id.edtClinic).setOnClickListener {
            // The 0 passed here matches the position that onUpdate accepts; the sheet is given the
            // current paymentWallet list.
            val mCommonBottomSheet = CommonBottomSheet(paymentWallet, 0, "activity")
            mCommonBottomSheet.show(this.supportFragmentManager, mCommonBottomSheet.javaClass.name)
        }
    }


    /**
     * Acts only on RESULT_OK, whatever the request code; any other result leaves the user on this
     * screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            // If data or its extra is null, the comparison is false, so the plain dashboard launch
            // without the "from" extra runs.
            if (data?.getStringExtra("AppointmentType").equals("Instant Appointment", true)) {
                startActivity(Intent(this, PatientDashboardActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    putExtra("from", "instant")

                })

            } else {
                startActivity(Intent(this, PatientDashboardActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                })
            }

        }
    }

    /**
     * Fills the summary from the profile and the intent's "AppointmentType", "date" and "time"
     * extras. The whole block is skipped when the profile is null.
     */
    private fun setData(specialistProfile: SpecialistProfile?) {
        specialistProfile?.let { it ->
            findViewById<TextView>(R.id.txtSpecialistValue).text =
                it.firstName + " " + it.lastName
            findViewById<TextView>(R.id.txtAppointmentTypeValue).text =
                intent.getStringExtra("AppointmentType")
            findViewById<TextView>(R.id.txtDateValue).text =
                intent.getStringExtra("date")
            findViewById<TextView>(R.id.txtTimeValue).text =
                intent.getStringExtra("time")
            // Writes the raw fee to the log under the tag "dara", before the empty check below.
            loge("dara", it.fees.toString())
            // When JavaUtils.isEmptyString reports the fee empty, "0.0" is shown; otherwise the
            // fee text is shown unchanged.
            if (!JavaUtils.isEmptyString(it.fees)) {
                findViewById<TextView>(R.id.txtAmountValue).text =
                    it.fees
            } else {
                findViewById<TextView>(R.id.txtAmountValue).text =
                    "0.0"
            }


        }
    }

    /**
     * Receives the bottom-sheet pick. Only position 0 is handled, and any other position is
     * ignored. If data is not a CommonModel, the cast fails, the error is printed and nothing
     * changes.
     */
    override fun onUpdate(position: Int, data: Any) {
        try {
            val mCommonModel = data as CommonModel
            if (position == 0) {
                // The picked entry's text goes into the field, and its value becomes the clinicId
                // that the select button requires.
                findViewById<TextInputEditText>(R.id.edtClinic).setText(mCommonModel.text)
                clinicId = mCommonModel.value.toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
