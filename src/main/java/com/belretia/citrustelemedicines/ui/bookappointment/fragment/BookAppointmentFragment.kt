/*
 * Shows a paged list of specialist doctors as inflated rows and keeps each row's button in step
 * with the doctor's live status, switching between booking and consulting. onViewCreated asks for
 * page 1. Each successful page is appended to paginationArraylist, all rows are rebuilt from the
 * full list, and a repeating CountDownTimer is restarted to poll statuses every 2 seconds. Each
 * poll reply restyles rows through rowViews, whose keys are list positions. Scrolling to the
 * bottom asks for the next page, gated by loading, and onDestroyView cancels the timer.
 */
package com.belretia.citrustelemedicines.ui.bookappointment.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.belretia.citrustelemedicines.R
import com.belretia.citrustelemedicines.ui.bookappointment.activity.PatientDashboardActivity
import com.belretia.citrustelemedicines.ui.dashboard.activity.DoctorProfileActivity
import com.belretia.citrustelemedicines.ui.dashboard.model.SpecialistCurrentStatusRequest
import com.belretia.citrustelemedicines.ui.dashboard.model.SpecialistStatusResponse
import com.belretia.citrustelemedicines.ui.dashboard.model.StatusResponse
import com.galrizo.ui.dashboard.model.BaseRequestModel
import com.galrizo.ui.dashboard.model.CurrentStatusRequestModel
import com.galrizo.ui.dashboard.model.doctors.response.SpecialistDoctor
import com.galrizo.utils.blink
import com.galrizo.utils.hideProgress
import com.galrizo.utils.showDialog
import com.galrizo.utils.showProgress

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import unnamed.ApiProvider
import unnamed.Network

/**
 * The constructor argument makes Fragment inflate activity_bookappointment itself, so
 * onViewCreated receives that layout as its view.
 */
class BookAppointmentFragment : Fragment(R.layout.activity_bookappointment) {

    /**
     * The setter gets the JVM name setActivity, so Java callers see setActivity rather than
     * setPatientActivity.
     */
    @set:JvmName("setActivity")
    var patientActivity: PatientDashboardActivity? = null
    lateinit var rootView: View
    /**
     * Assigned only in setTimer, so every cancel checks isInitialized first; before the first
     * successful page there is no timer.
     */
    lateinit var timer: CountDownTimer
    /**
     * Holds only the most recently inflated row; per-row lookups go through rowViews instead.
     */
    lateinit var inflatedLayout: View
    /**
     * Starts at 0 and is incremented before every doctors request, so the first request carries 1,
     * the next 2, and so on.
     */
    var pageNumber = 0

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host of any other type makes this cast throw ClassCastException, because the context
        // passed in is never null.
        patientActivity = context as PatientDashboardActivity?
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Kept for setListener and addSpecialistViews, which look up views through it.
        rootView = view
        rootView.findViewById<TextView>(R.id.tvTitle).text = "Book an Appointment"
        setListener()
        // Must run after the view exists, because it calls requireView to find the scroll view.
        setnestedScrollView()
        // A list that fits the screen never scrolls, so the first page is asked for here.
        loading = false
        pageNumber++
        callGetDoctors()
    }

    /**
     * Watches the outer scroll view and treats a zero gap between its last child's bottom and the
     * visible bottom edge as the end of the list.
     */
    private fun setnestedScrollView() {
        requireView().findViewById<NestedScrollView>(R.id.nestedBookAppoinment)
            ?.viewTreeObserver?.addOnScrollChangedListener {
                // The listener stays on the window's observer after this view is gone.
                if (getView() == null) return@addOnScrollChangedListener
                // The last child is the content, so its bottom marks where the list ends.
                val view = requireView().findViewById<NestedScrollView>(R.id.nestedBookAppoinment)
                    .getChildAt(requireView().findViewById<NestedScrollView>(R.id.nestedBookAppoinment).getChildCount() - 1)
                // For example, a child bottom of 2400, a height of 800 and a scrollY of 1600 give
                // a diff of 0 and trigger paging. A scrollY of 1500 gives 100, and nothing
                // happens.
                val diff = (view.bottom - (requireView().findViewById<NestedScrollView>(R.id.nestedBookAppoinment)
                    .getHeight() + requireView().findViewById<NestedScrollView>(R.id.nestedBookAppoinment).getScrollY()))
                // Scrolled to the bottom: load the next page, once the last one has come back
                if (diff == 0 && loading) {

                    loading = false
                    pageNumber++
                    callGetDoctors()
                }
            }

        // Turns off nested scrolling on the row container, so paging depends only on the outer
        // NestedScrollView's scroll position.
        ViewCompat.setNestedScrollingEnabled(requireView().findViewById<LinearLayout>(R.id.rvMyAppointment), false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The timer restarts itself, so it has to be cancelled here or it keeps polling after the
        // view is gone.
        if (this::timer.isInitialized) timer.cancel()
    }

    private fun setListener() {
        rootView.findViewById<ImageView>(R.id.ivTitle).setOnClickListener {

            // The title icon toggles the host activity's navigation drawer.
            patientActivity!!.toggleDrawer()
        }
    }


    /**
     * Builds a page request and hands it to Network.request with four lambdas: the reply handler,
     * the failure handler, and two that show and hide progress on the host. Any exception thrown
     * while building or sending is caught and printed.
     */
    fun callGetDoctors(pageNumber: String = "1") {


        try {
            var baseRequest = BaseRequestModel().let {
                it.id = "0"
                it.pageSize = "10"
                // The request reads the field pageNumber, not the parameter of the same name. The
                // view's first request sends "1", the next bottom-of-scroll "2", and each asks for
                // 10 doctors.
                it.pageNumber = this.pageNumber.toString()
                it
            }
            ApiProvider.provideApi().getSpecialistBySpecialityAsync(request = baseRequest)
                .let { call ->
                    Network.request(
                        patientActivity!!,
                        call,
                        {
                            // Set on every reply, even one whose message is not "Success".
                            // pageNumber is not rolled back, so the next bottom scroll asks for
                            // the page after it.
                            loading = true
                            // Any message other than exactly "Success", or a reply that comes after
                            // the view is gone, leaves the list, the rows and the timer as they were.
                            if (it.message == "Success" && view != null) {
                                // Pages accumulate. After two pages of 10 the list holds 20
                                // doctors, and all 20 rows are rebuilt.
                                paginationArraylist.addAll(it.response.specialist)
                                // Both names now refer to the same list object, so later additions
                                // show through modelArrayList as well.
                                modelArrayList = paginationArraylist
                                addSpecialistViews(modelArrayList)
                                // Restarted after each page so the polling also covers the newly
                                // added rows.
                                setTimer()
                            }
                        },
                        {
                            // Stays false after a failure, so scrolling requests no further page
                            // until a reply sets it true again.
                            loading = false
                            GetDoctorsErrorHandler(this)(it)
                        },
                        { patientActivity!!.showProgress() },
                        { patientActivity!!.hideProgress() }
                    )
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // False while a page request is on its way, so scrolling asks for no other page meanwhile.
    var loading = true

    /**
     * Same order as the rows: index i here is the doctor shown in rowViews[i].
     */
    var modelArrayList = ArrayList<SpecialistDoctor>()
    /**
     * Grows with every successful page and is never cleared in this class.
     */
    private var paginationArraylist = ArrayList<SpecialistDoctor>()
    fun setTimer() {
        // Only one polling timer may run at a time
        if (this::timer.isInitialized) timer.cancel()
        // Ticks every 2 seconds over a 60-second window, which is about 30 status polls per round.
        timer = object : CountDownTimer(60000, 2000) {
            override fun onTick(millisUntilFinished: Long) {

                getSpecialistCurrentStatusList()

            }

            override fun onFinish() {
                // Restarting the same timer from onFinish makes polling loop until setTimer or
                // onDestroyView cancels it.
                start()
            }
        }
        timer.start()


    }

    /**
     * Replaced in full by each successful poll.
     */
    private var statusArrayList = ArrayList<StatusResponse>()
    /**
     * Keys are list positions, not doctor ids.
     */
    private val rowViews = HashMap<Int, View>()
    var doctorId = ""
    fun addSpecialistViews(modelArrayList: ArrayList<SpecialistDoctor>) {

        // Every load clears and re-inflates all rows from the full list, so rowViews[i]
        // always holds the row for modelArrayList[i]. checkSpecialistId relies on that.
        rootView.findViewById<LinearLayout>(R.id.rvMyAppointment).removeAllViews()

        for (i in 0 until modelArrayList.size) {
            inflatedLayout = layoutInflater.inflate(
                R.layout.row_specialist, null
            )
            // Row ids follow position, so row 0 gets 100 and row 12 gets 112.
            inflatedLayout.id = 100 + i
            rootView.findViewById<LinearLayout>(R.id.rvMyAppointment).addView(inflatedLayout, i)
            rowViews[i] = inflatedLayout
            doctorId = modelArrayList[i].id.toString()
            // Glide shows the no_profile drawable while the image loads.
            Glide.with(inflatedLayout.context).load(modelArrayList[i].imageName)
                .apply(RequestOptions().placeholder(R.drawable.no_profile))
                .into(inflatedLayout.findViewById(R.id.ivSpecialistDocImage))
            inflatedLayout.findViewById<TextView>(R.id.tvSpeTitle).text =
                modelArrayList[i].salutation.toString() + " " + modelArrayList[i].firstName + " " + modelArrayList[i].lastName + " " + modelArrayList[i].qualification
            inflatedLayout.findViewById<TextView>(R.id.tvPractice).text =
                "Practice Base: " + modelArrayList[i].city
            // The practice text is filled in but the view is then hidden.
            inflatedLayout.findViewById<TextView>(R.id.tvPractice).visibility = View.GONE
            inflatedLayout.findViewById<TextView>(R.id.tvExp).text =
                "Speciality: " + modelArrayList[i].speciality

            // The listener reads the label when it is clicked, so it follows whatever the latest
            // poll set.
            rowViews[i]?.findViewById<RelativeLayout>(R.id.btnConsult)!!

                .setOnClickListener {
                    // A label reading "book an appointment" opens the profile straight away. Any
                    // other label, such as the consult-now text set by checkSpecialistId, checks
                    // the doctor's status first.
                    if (rowViews[i]?.findViewById<TextView>(R.id.txtBlinkSp)!!.text.toString() == getString(
                            R.string.str_book_an_appointment
                        )
                    ) {
                        // When the activity's opentok is initialized, its session is disabled
                        // before the profile opens.
                        if (PatientDashboardActivity.opentok.initialized) {
                            patientActivity!!.disableSession()
                        }


                        startActivity(
                            Intent(
                                patientActivity!!,
                                DoctorProfileActivity::class.java
                            ).apply {
                                // SpecialistId and SpecialistType are always sent as "0"; only id
                                // carries the chosen doctor.
                                putExtra("SpecialistId", "0")
                                putExtra("SpecialistType", "0")
                                putExtra("id", modelArrayList[i].id.toString())


                            })

                    } else {

                        specialistCurrentStatus(modelArrayList[i].id.toString())
                    }


                }


        }

    }


    /**
     * Parses id to Int first. A non-numeric id throws NumberFormatException, which is caught and
     * printed, so no profile opens. This call passes empty lambdas for progress, so no progress is
     * shown.
     */
    fun specialistCurrentStatus(id: String) {
        try {
            SpecialistCurrentStatusRequest(id.toInt()).let {
                ApiProvider.provideApi().specialistCurrentStatusAsync(request = it)
                    .let { call ->
                        Network.request(
                            patientActivity!!,
                            call,
                            {
                                // The reply's content is not read; any reply opens the profile.
                                startActivity(
                                    Intent(
                                        patientActivity!!,
                                        DoctorProfileActivity::class.java
                                    ).apply {
                                        putExtra("SpecialistId", "0")
                                        putExtra("SpecialistType", "0")
                                        putExtra("id", id)
                                    })
                            },
                            {
                                // A failure is only logged with the doctor id, and the user stays
                                // on the list.
                                Log.e(TAG, id + ": " + it.toString())
                            },
                            {
                            },
                            {
                            }
                        )
                    }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Polls the statuses of all specialists with fixed filter values; each tick of the timer calls
     * this once.
     */
    fun getSpecialistCurrentStatusList() {
        try {
            var baseRequest = CurrentStatusRequestModel().let {
                it.specialityId = "0"
                it.specialistType = "0"
                it

            }
            ApiProvider.provideApi().getSpecialistCurrentStatusAsync(request = baseRequest)
                .let { call ->
                    Network.request(
                        patientActivity!!,
                        call,
                        { response: SpecialistStatusResponse ->
                            // A poll that comes back after the view is gone changes nothing.
                            if (response.message == "Success" && view != null) {
                                // Clearing before adding makes the list mirror only the latest
                                // reply.
                                statusArrayList.clear()
                                this@BookAppointmentFragment.statusArrayList.addAll(response.response)

                                // An empty reply resets every row to the booking label, grey text
                                // and bg_button background.
                                if (statusArrayList.size == 0) {
                                    for (i in 0 until modelArrayList.size) {
                                        rowViews[i]?.findViewById<TextView>(R.id.txtBlinkSp)!!.text =
                                            getString(R.string.str_book_an_appointment)
                                        rowViews[i]
                                            ?.findViewById<TextView>(R.id.txtBlinkSp)!!.setTextColor(
                                                resources.getColor(
                                                    R.color.grey
                                                )
                                            )
                                        rowViews[i]?.findViewById<RelativeLayout>(R.id.btnConsult)!!
                                            .setBackground(patientActivity!!.resources.getDrawable(R.drawable.bg_button))

                                    }
                                } else {
                                    // A non-empty reply is matched against the rows by doctor id.
                                    checkSpecialistId()

                                }
                            }
                        },
                        {
                            // Connection and timeout failures offer to poll again; others are logged.
                            if (view != null) when (it) {
                                is UnknownHostException, is ConnectException ->
                                    patientActivity!!.showDialog(dialogFunction = SpecialistStatusConnectionDialog(this))
                                is SocketTimeoutException ->
                                    patientActivity!!.showDialog(dialogFunction = SpecialistStatusTimeoutDialog(this))
                                else -> Log.e(TAG, it.toString())
                            }
                        },
                        { },
                        { }
                    )
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Compares every row with every status entry, so the cost is rows times entries. Status 1
     * gives "consult now", white text, a primary-colour background and blinking; status 0 restores
     * the booking style and stops the blinking. Rows with no matching entry, or with any other
     * status value, keep their previous look. For example, doctor id 7 at position 3 with the
     * entry {7, 1} turns rowViews[3] to consult now.
     */
    private fun checkSpecialistId() {
        for (i in 0 until modelArrayList.size) {
            for (j in 0 until statusArrayList.size) {
                if (modelArrayList[i].id == statusArrayList[j].specialistId && statusArrayList[j].currentStatus == 1) {
                    rowViews[i]?.findViewById<TextView>(R.id.txtBlinkSp)!!.text =
                        getString(R.string.str_consult_now)
                    rowViews[i]
                        ?.findViewById<TextView>(R.id.txtBlinkSp)!!.setTextColor(
                            resources.getColor(
                                R.color.white
                            )
                        )
                    rowViews[i]?.findViewById<RelativeLayout>(R.id.btnConsult)!!
                        .setBackgroundColor(
                            resources.getColor(
                                R.color.colorPrimary
                            )
                        )


                    rowViews[i]?.findViewById<TextView>(R.id.txtBlinkSp)!!.blink()


                } else if (modelArrayList[i].id == statusArrayList[j].specialistId && statusArrayList[j].currentStatus == 0) {
                    rowViews[i]?.findViewById<TextView>(R.id.txtBlinkSp)!!.text =
                        getString(R.string.str_book_an_appointment)
                    rowViews[i]?.findViewById<TextView>(R.id.txtBlinkSp)!!
                        .setTextColor(
                            resources.getColor(
                                R.color.grey
                            )
                        )
                    rowViews[i]?.findViewById<RelativeLayout>(R.id.btnConsult)!!
                        .setBackground(patientActivity!!.resources.getDrawable(R.drawable.bg_button))
                    rowViews[i]?.findViewById<TextView>(R.id.txtBlinkSp)!!.blink(false)
                }

            }

        }
    }


    companion object {
        /**
         * Used as the tag for both Log.e calls in this class.
         */
        val TAG = "MyAppointmentFragment"
    }

}
