/*
 * Lists the specialists for the speciality whose id arrives in the intent's "id" extra, with one
 * inflated row per doctor, and keeps each row's consult button in line with a polled status
 * endpoint. callSpecialistDetail loads the doctors, replaces modelArrayList and the rows in
 * linearFamily, and then starts polling through setTimer. Each tick calls
 * getSpecialistCurrentStatusList, which stores the reply in statusArrayList and restyles rows
 * through checkSpecialistId. Rows are found in rowViews by list position, so modelArrayList and
 * rowViews must stay in the same order. A row's button either opens DoctorProfileActivity at once
 * or first asks specialistCurrentStatus, depending on the row's current label.
 */
package com.belretia.citrustelemedicines.ui.dashboard.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.belretia.citrustelemedicines.R
import com.belretia.citrustelemedicines.ui.dashboard.model.SpecialistCurrentStatusRequest
import com.belretia.citrustelemedicines.ui.dashboard.model.StatusResponse
import com.galrizo.ui.dashboard.model.BaseRequestModel
import com.galrizo.ui.dashboard.model.CurrentStatusRequestModel
import com.galrizo.ui.dashboard.model.doctors.response.SpecialistDoctor
import com.galrizo.utils.blink
import com.galrizo.utils.hideProgress
import com.galrizo.utils.isShouldHideKeyboard
import com.galrizo.utils.positiveButton
import com.galrizo.utils.showDialog
import com.galrizo.utils.showProgress

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.android.synthetic.main.activity_specialist_detail.*

import unnamed.ApiProvider
import unnamed.Network

class SpecialistDetailActivity : AppCompatActivity() {
    /**
     * Holds the most recently inflated row; each loop pass in addSpecialistViews overwrites it, so
     * click handlers read their row from rowViews instead.
     */
    lateinit var inflatedLayout: View
    var pageNumber = 0
    /**
     * The doctors now shown; a doctor's index here is also its key in rowViews and the base of its
     * row id 100 + index.
     */
    private var modelArrayList = ArrayList<SpecialistDoctor>()
    private var dummyArrayList = ArrayList<SpecialistDoctor>()
    lateinit var timer: CountDownTimer
    /**
     * Latest poll result, cleared and refilled on each "Success" reply, and matched to doctors by
     * specialistId.
     */
    private var statusArrayList = ArrayList<StatusResponse>()
    /**
     * Maps list position to inflated row; a reload reuses positions from 0, so put replaces the
     * older row at each index.
     */
    private val rowViews = hashMapOf<Int, View>()
    /**
     * Set to each doctor's id in turn while rows are built, so after addSpecialistViews it holds
     * the id of the last doctor in the list.
     */
    var doctorId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_specialist_detail)

        setSupportActionBar(cvToolbar)
        // Title comes from the "name" extra; getStringExtra returns null when it is missing, and
        // the TextView then shows empty text.
        tvSpeName.text = intent.getStringExtra("name")

        ivSpeBack.setOnClickListener {
            finish()
        }
        // The first load runs on creation; polling starts only after this load succeeds with at
        // least one doctor.
        callSpecialistDetail()
    }

    /**
     * Adds a scroll listener to nestedSpecialist that treats the moment its last child's bottom
     * edge meets the visible bottom edge as the end of the list.
     */
    private fun setnestedScrollView() {
        nestedSpecialist?.viewTreeObserver?.addOnScrollChangedListener {
            val view =
                nestedSpecialist.getChildAt(nestedSpecialist.childCount - 1)
            // Example: a child bottom of 2400 with a view height of 800 and scrollY of 1600 gives
            // diff 0, so pageNumber goes up and callSpecialistDetail runs; any other scroll
            // position gives a non-zero diff and does nothing.
            val diff = view.bottom - (nestedSpecialist.height + nestedSpecialist.scrollY)

            // Load the next page once the bottom of the list is reached
            if (diff == 0) {
                pageNumber++
                callSpecialistDetail()
            }
        }
        // Turns off nested scrolling for linearFamily so that scrolling is handled by its
        // scrolling parent.
        ViewCompat.setNestedScrollingEnabled(linearFamily, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // timer is assigned only after a successful, non-empty specialist load. Calling cancel on an
        // unassigned lateinit would throw UninitializedPropertyAccessException.
        if (this::timer.isInitialized) {
            timer.cancel()
        }
    }

    /**
     * Builds one row per doctor in list order: inflates row_specialist, inserts it at position i
     * in linearFamily, records it in rowViews under i, and fills the image, name line, practice
     * city and speciality.
     */
    private fun addSpecialistViews(doctors: java.util.ArrayList<SpecialistDoctor>) {
        for (i in doctors.indices) {
            inflatedLayout = layoutInflater.inflate(R.layout.row_specialist, null)
            // Ids follow list position, so the third doctor's row gets id 102.
            inflatedLayout.id = 100 + i
            val layout = findViewById(R.id.linearFamily) as LinearLayout
            layout.addView(inflatedLayout, i)
            rowViews.put(i, inflatedLayout)
            doctorId = doctors[i].id.toString()
            // Glide shows the no_profile drawable while imageName loads into the row's image view.
            Glide.with(inflatedLayout.context)
                .load(doctors.get(i).imageName)
                .apply(RequestOptions().placeholder(R.drawable.no_profile))
                .into(inflatedLayout.findViewById(R.id.ivSpecialistDocImage) as ImageView)
            inflatedLayout.findViewById<TextView>(R.id.tvSpeTitle).text =
                "${doctors[i].firstName} ${doctors[i].lastName} ${doctors[i].qualification}"
            inflatedLayout.findViewById<TextView>(R.id.tvPractice).text =
                "Practice Base: ${doctors[i].city}"
            inflatedLayout.findViewById<TextView>(R.id.tvExp).text =
                "Special Experience: ${doctors[i].speciality}"
            (rowViews[i]!!.findViewById(R.id.btnConsult) as RelativeLayout).setOnClickListener {
                // The choice rests on the label that polling last wrote: a book-an-appointment
                // label opens the profile with only the "id" extra, while any other label, such as
                // consult now, goes through specialistCurrentStatus, which adds the speciality
                // extras.
                if ((rowViews[i]!!.findViewById(R.id.txtBlinkSp) as TextView).text.toString() == getString(
                        R.string.str_book_an_appointment
                    )
                ) {
                    startActivity(
                        Intent(
                            this,
                            DoctorProfileActivity::class.java
                        ).apply {
                            this.putExtra("id", doctors[i].id.toString())
                        })
                } else {
                    specialistCurrentStatus(doctors[i].id.toString())
                }

            }
        }
    }

    /**
     * Called after each successful non-empty load, so a reload replaces the running poll instead
     * of adding a second one.
     */
    private fun setTimer() {
        // Only one polling timer may run at a time
        if (this::timer.isInitialized) {
            timer.cancel()
        }
        // The timer polls every 2000 ms for 60000 ms, which is about 30 status requests per cycle.
        // onFinish restarts it, so polling continues until onDestroy or a failed poll cancels the
        // timer.
        timer = object : CountDownTimer(60000, 2000) {
            // CountDownTimer delivers its first tick as soon as it starts, so a status request
            // goes out straight after the rows are built.
            override fun onTick(millisUntilFinished: Long) {
                getSpecialistCurrentStatusList()
            }

            override fun onFinish() {
                // Here this is the CountDownTimer itself, so the same object restarts and the
                // timer field still points at it for cancel.
                this.start()
            }
        }
        timer.start()
    }

    /**
     * Compares every doctor with every status entry. Example: a doctor with id 7 and an entry with
     * specialistId 7 and currentStatus 1 gets the consult now label in white, a colorPrimary
     * background and blink(); currentStatus 0 restores the book-an-appointment label in grey on
     * bg_button with blink(false).
     */
    private fun checkSpecialistId() {
        for ((index, doctor) in modelArrayList.withIndex()) {
            // Doctors with no matching entry, or with a currentStatus other than 0 or 1, keep
            // whatever look they had before.
            for ((statusIndex, status) in statusArrayList.withIndex()) {
                // index picks both the modelArrayList entry and its row in rowViews, because
                // addSpecialistViews keys each row by its list position.
                if (modelArrayList[index].id == statusArrayList[statusIndex].specialistId
                    && statusArrayList[statusIndex].currentStatus == 1
                ) {
                    (rowViews[index]?.findViewById(R.id.txtBlinkSp) as TextView).text =
                        getString(R.string.str_consult_now)
                    (rowViews[index]?.findViewById(R.id.txtBlinkSp) as TextView).setTextColor(
                        resources.getColor(
                            R.color.white
                        )
                    )
                    (rowViews[index]?.findViewById(R.id.btnConsult) as RelativeLayout).setBackgroundColor(
                        resources.getColor(R.color.colorPrimary)
                    )
                    (rowViews[index]?.findViewById(R.id.txtBlinkSp) as TextView).blink()
                } else if (modelArrayList[index].id == statusArrayList[statusIndex].specialistId
                    && statusArrayList[statusIndex].currentStatus == 0
                ) {
                    (rowViews[index]?.findViewById(R.id.txtBlinkSp) as TextView).text =
                        getString(R.string.str_book_an_appointment)
                    (rowViews[index]?.findViewById(R.id.txtBlinkSp) as TextView).setTextColor(
                        resources.getColor(
                            R.color.grey
                        )
                    )
                    (rowViews[index]?.findViewById(R.id.btnConsult) as RelativeLayout).background =
                        getDrawable(R.drawable.bg_button)
                    (rowViews[index]?.findViewById(R.id.txtBlinkSp) as TextView).blink(false)
                }
            }
        }
    }

    /**
     * Posts the speciality id with specialistType "1"; both progress callbacks are empty, so ticks
     * every 2000 ms do not show a progress indicator.
     */
    private fun getSpecialistCurrentStatusList() {
        try {
            val baseRequest = CurrentStatusRequestModel()

            // If the "id" extra is missing, !! throws, the outer catch prints the stack trace, and
            // this tick sends nothing.
            baseRequest.specialityId = intent.getStringExtra("id")!!
            baseRequest.specialistType = "1"

            Network.request(
                this@SpecialistDetailActivity,
                ApiProvider.provideApi().getSpecialistCurrentStatusAsync(
                    request = baseRequest
                ),
                success = { response ->

                    if (response.message.equals("Success")) {
                        // Clearing before addAll keeps only the latest reply, so entries do not
                        // pile up across ticks.
                        statusArrayList.clear()
                        statusArrayList.addAll(response.response)

                        // An empty reply resets every row to book-an-appointment in grey on
                        // bg_button; unlike checkSpecialistId, this path does not call
                        // blink(false).
                        if (statusArrayList.size == 0) {
                            for ((index, doctor) in modelArrayList.withIndex()) {
                                (rowViews[index]?.findViewById(R.id.txtBlinkSp) as TextView).text =
                                    getString(R.string.str_book_an_appointment)
                                (rowViews[index]?.findViewById(R.id.txtBlinkSp) as TextView).setTextColor(
                                    resources.getColor(
                                        R.color.grey
                                    )
                                )
                                (rowViews[index]?.findViewById(R.id.btnConsult) as RelativeLayout).background =
                                    getDrawable(R.drawable.bg_button)
                            }
                        } else {
                            checkSpecialistId()
                        }
                    }
                },
                error = { throwable ->
                    // Polling stops until a reload succeeds, so a lasting failure shows one dialog.
                    timer.cancel()
                    try {
                        // SocketTimeoutException gets the timeout message, UnknownHostException
                        // and ConnectException share the connection message, and anything else
                        // gets the fail message; each OK reloads, and a successful non-empty
                        // reload starts polling again.
                        when (throwable) {
                            is SocketTimeoutException -> {
                                showDialog {
                                    setMessage(resources.getString(R.string.str_timeout))
                                    positiveButton(getString(R.string.str_ok)) {
                                        callSpecialistDetail()
                                    }
                                }
                            }
                            is UnknownHostException -> {
                                showDialog {
                                    setMessage(resources.getString(R.string.str_connection))
                                    positiveButton(getString(R.string.str_ok)) {
                                        callSpecialistDetail()
                                    }
                                }
                            }
                            is ConnectException -> {
                                showDialog {
                                    setMessage(resources.getString(R.string.str_connection))
                                    positiveButton(getString(R.string.str_ok)) {
                                        callSpecialistDetail()
                                    }
                                }
                            }
                            else -> {
                                showDialog {
                                    setMessage(resources.getString(R.string.str_fail))
                                    positiveButton(getString(R.string.str_ok)) {
                                        callSpecialistDetail()
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // An exception while building the dialog is only printed, so the timer
                        // stays cancelled until a load succeeds.
                        e.printStackTrace()
                    }
                },
                showProgress = {},
                hideProgress = {}
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Asks the server whether one doctor can be consulted now; toInt throws NumberFormatException
     * for a non-numeric id, which the outer catch prints, so no request is sent.
     */
    private fun specialistCurrentStatus(id: String) {
        try {
            val baseRequest = SpecialistCurrentStatusRequest(
                id.toInt()
            )
            Network.request(
                this@SpecialistDetailActivity,
                ApiProvider.provideApi().specialistCurrentStatusAsync(
                    request = baseRequest
                ),
                success = { response ->

                    if (response.message.equals("Success")) {
                        // When status is true, the doctor's row gets blink() for each status entry
                        // with a matching id, and then the profile opens with the doctor id, this
                        // activity's speciality id as "SpecialistId", and "SpecialistType" "1".
                        if (response.response.status) {
                            for ((index, status) in statusArrayList.withIndex()) {
                                if (statusArrayList[index].specialistId.toString() == id) {
                                    // indexOfFirst gives -1 when the doctor is not in
                                    // modelArrayList; rowViews has no key -1, so the safe calls
                                    // skip the blink.
                                    rowViews[modelArrayList.indexOfFirst { it.id.toString() == id }]
                                        ?.findViewById<TextView>(R.id.txtBlinkSp)?.blink()
                                }
                            }
                            startActivity(
                                Intent(
                                    this,
                                    DoctorProfileActivity::class.java
                                ).apply {
                                    this.putExtra("id", id)
                                    // The label is needed because inside apply, this is the Intent
                                    // rather than the activity.
                                    this.putExtra("SpecialistId", this@SpecialistDetailActivity.intent.getStringExtra("id"))
                                    this.putExtra("SpecialistType", "1")
                                })
                        } else {
                            // When status is false, the server's statusMessage is shown, and OK
                            // only closes the dialog without reloading.
                            showDialog(false, true) {
                                setMessage(response.response.statusMessage)
                                positiveButton(getString(R.string.str_ok)) {

                                }
                            }
                        }

                    } else {
                        // A reply message other than "Success" is shown as is, and OK reloads the
                        // list.
                        showDialog {
                            setMessage(response.message)
                            positiveButton(getString(R.string.str_ok)) {
                                callSpecialistDetail()
                            }
                        }
                    }
                },
                error = { throwable ->
                    try {
                        // Unlike the polling error path, this one leaves the timer running, and
                        // each dialog's OK reloads the list.
                        when (throwable) {
                            is SocketTimeoutException -> {
                                showDialog {
                                    setMessage(resources.getString(R.string.str_timeout))
                                    positiveButton(getString(R.string.str_ok)) {
                                        callSpecialistDetail()
                                    }
                                }
                            }
                            is UnknownHostException -> {
                                showDialog {
                                    setMessage(resources.getString(R.string.str_connection))
                                    positiveButton(getString(R.string.str_ok)) {
                                        callSpecialistDetail()
                                    }
                                }
                            }
                            is ConnectException -> {
                                showDialog {
                                    setMessage(resources.getString(R.string.str_connection))
                                    positiveButton(getString(R.string.str_ok)) {
                                        callSpecialistDetail()
                                    }
                                }
                            }
                            else -> {
                                showDialog {
                                    setMessage(resources.getString(R.string.str_fail))
                                    positiveButton(getString(R.string.str_ok)) {
                                        callSpecialistDetail()
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                },
                showProgress = {},
                hideProgress = {}
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Loads the doctors for the "id" extra with a progress indicator; it runs on creation, from
     * the scroll listener, and from every error dialog's OK.
     */
    fun callSpecialistDetail() {
        try {
            val data = BaseRequestModel()
            data.id = intent.getStringExtra("id")!!

            Network.request(
                this@SpecialistDetailActivity,
                ApiProvider.provideApi().getSpecialistBySpecialityAsync(
                    request = data
                ),
                showProgress = {
                    showProgress()
                },
                hideProgress = {
                    hideProgress()
                },
                success = { response ->


                    hideProgress()
                    if (response.message.equals("Success")) {
                        // Results replace modelArrayList and its rows, so a reload after OK on a
                        // failure shows each doctor once, and polling is started for them.
                        if (response.response.specialist.isNotEmpty()) {
                            // Both lists are cleared before refilling, so a reload shows each
                            // doctor once.
                            modelArrayList.clear()
                            dummyArrayList.clear()
                            // Starting from an empty layout keeps the addView(view, i) inserts in
                            // addSpecialistViews in range, because rows are then added at
                            // positions 0, 1, 2 in order.
                            linearFamily.removeAllViews()
                            modelArrayList.addAll(response.response.specialist)
                            dummyArrayList.addAll(response.response.specialist)

                            tvNoData.visibility = View.GONE
                            linearFamily.visibility = View.VISIBLE
                            addSpecialistViews(modelArrayList)
                            setTimer()
                        } else {
                            // An empty specialist list swaps in the no-data text and hides the
                            // list.
                            tvNoData.visibility = View.VISIBLE
                            linearFamily.visibility = View.GONE
                        }
                    } else {
                        // A message other than "Success" is handled the same way as an empty list.
                        tvNoData.visibility = View.VISIBLE
                        linearFamily.visibility = View.GONE
                    }
                },
                error = { throwable ->
                    hideProgress()
                    try {
                        // Same mapping from exception type to message as in the other two
                        // requests; OK retries this load.
                        when (throwable) {
                            is SocketTimeoutException -> {
                                showDialog {
                                    setMessage(resources.getString(R.string.str_timeout))
                                    positiveButton(getString(R.string.str_ok)) {
                                        callSpecialistDetail()
                                    }
                                }
                            }
                            is UnknownHostException -> {
                                showDialog {
                                    setMessage(resources.getString(R.string.str_connection))
                                    positiveButton(getString(R.string.str_ok)) {
                                        callSpecialistDetail()
                                    }
                                }
                            }
                            is ConnectException -> {
                                showDialog {
                                    setMessage(resources.getString(R.string.str_connection))
                                    positiveButton(getString(R.string.str_ok)) {
                                        callSpecialistDetail()
                                    }
                                }
                            }
                            else -> {
                                showDialog {
                                    setMessage(resources.getString(R.string.str_fail))
                                    positiveButton(getString(R.string.str_ok)) {
                                        callSpecialistDetail()
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * On each ACTION_DOWN, isShouldHideKeyboard decides from the focused view and the event
     * whether to hide the soft keyboard.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v: View? = currentFocus
            if (isShouldHideKeyboard(v, ev)) {
                try {
                    val imm =
                        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // Any exception here, including one from v!! when nothing has focus, is caught
                    // and printed.
                    imm.hideSoftInputFromWindow(v!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // The event is always passed on, so hiding the keyboard never consumes the touch.
        return super.dispatchTouchEvent(ev)
    }
}
