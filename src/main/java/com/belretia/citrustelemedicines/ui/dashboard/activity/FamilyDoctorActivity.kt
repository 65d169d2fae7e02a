/*
 * Shows a paged list of family physicians as inflated rows in a LinearLayout inside a
 * NestedScrollView, and keeps each row's button in step with the specialists' live status.
 * Scrolling to the bottom requests the next page of ten, and the search dialog restarts from page
 * one with a city id and a name. Each successful page rebuilds all rows from modelArrayList and
 * restarts a CountDownTimer that polls the status list about every two seconds. Poll results reach
 * rows through rowViews by list index, and a row's button either opens the doctor profile or
 * requests that specialist's status, depending on its current label.
 */
package com.belretia.citrustelemedicines.ui.dashboard.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.belretia.citrustelemedicines.R
import com.belretia.citrustelemedicines.ui.dashboard.model.SpecialistCurrentStatusRequest
import com.belretia.citrustelemedicines.ui.dashboard.model.StatusResponse
import com.belretia.citrustelemedicines.ui.dashboard.model.familyPhyscian.FamilyPhyscianRequest
import com.galrizo.ui.dashboard.model.CurrentStatusRequestModel
import com.galrizo.ui.dashboard.model.familydoc.response.Familyphysician
import com.galrizo.utils.blink
import com.galrizo.utils.hideProgress
import com.galrizo.utils.isShouldHideKeyboard
import com.galrizo.utils.showProgress
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.cyteza.easytouchind.ui.bottomSheet.CommonModel

import org.json.JSONObject

import unnamed.ApiProvider
import unnamed.Network.request

/**
 * State is shared across callbacks: pageNumber, city and name define the next request, while
 * modelArrayList and rowViews must stay index-aligned.
 */
class FamilyDoctorActivity : AppCompatActivity() {
    var dialog: Dialog?=null
    lateinit var inflatedLayout: View
    /**
     * Set by Done and cleared by Cancel in the search dialog; when true, reopening the dialog
     * refills its fields from city and name.
     */
    private var isSearchApplied = false
    /**
     * Page to request next; it starts at 0, so the first bottom-of-scroll with an empty list asks
     * for page 1, and page 1 is the value that makes a success replace the old rows.
     */
    var pageNumber = 0
    /**
     * Total matching physicians reported by the server; paging stops once modelArrayList holds
     * this many.
     */
    var totalRecords = 0
    /**
     * Accesses check isInitialized first, because reading a lateinit before setTimer assigns it
     * throws.
     */
    lateinit var timer: CountDownTimer
    /**
     * Every physician loaded so far across pages, in server order; item i is shown by layout row i
     * and rowViews[i].
     */
    private var modelArrayList = ArrayList<Familyphysician>()
    /**
     * Cleared and appended in step with modelArrayList.
     */
    private var dummyArrayList = ArrayList<Familyphysician>()
    /**
     * Row view per list index, overwritten whenever addFamilyView rebuilds; status updates and
     * click handlers reach rows through it.
     */
    private val rowViews: HashMap<Int, View> = HashMap()
    /**
     * Overwritten for each row built, so after a rebuild it holds the id of the last physician.
     */
    var doctorId = ""
    private var statusArrayList = ArrayList<StatusResponse>()
    /**
     * The picked name's index in cityList is used to read this list, so both must hold cities in
     * the same order.
     */
    var cityArrayList = ArrayList<CommonModel>()
    var cityList = ArrayList<String>()
    /**
     * City id sent with requests; "0" is the default argument and the value Cancel sets back.
     */
    var city = "0"
    /**
     * Filter reused by the scroll listener; callFamilySpecialist overwrites it with each request.
     */
    var name = "0"



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_family_doctor)
        setSupportActionBar(findViewById(R.id.cvFDToolbar))
        // Only the city request starts here; physician pages come through callFamilySpecialist.
        callCitylist()
        /*ivFamilyDocBack*/
        findViewById<ImageView>(R.id.ivFamilyDocBack).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.imgSearch).setOnClickListener{
            showSearchDialog()
        }


        setnestedScrollView()

    }

    private fun setnestedScrollView() {
        findViewById<NestedScrollView>(R.id.nestedFamilyDoctor)?.viewTreeObserver?.addOnScrollChangedListener {
            // True only when the last child's bottom equals visible height plus scroll offset,
            // e.g. bottom 2400, height 800, scrollY 1600 gives 0, meaning the end is reached.
            if (findViewById<NestedScrollView>(R.id.nestedFamilyDoctor).getChildAt(
                    findViewById<NestedScrollView>(
                        R.id.nestedFamilyDoctor
                    ).childCount - 1
                ).bottom
                - (findViewById<NestedScrollView>(R.id.nestedFamilyDoctor).height + findViewById<NestedScrollView>(
                    R.id.nestedFamilyDoctor
                ).scrollY) == 0
            ) {



                if (modelArrayList.isNotEmpty()) {

                    // Pages only while the server reports more; e.g. totalRecords 25 with 20
                    // loaded asks for page 3, and at 25 no further request is made.
                    if (totalRecords > modelArrayList.size) {

                        pageNumber++
                        // The next page keeps the search in force.
                        callFamilySpecialist(city, name)


                    }
                } else {
                    // With nothing loaded, default arguments fetch unfiltered: city "0" and an
                    // empty name.
                    pageNumber++
                    callFamilySpecialist()
                }
            }
        }
        // Nested scrolling is off on the row container, so scrolling goes through the
        // NestedScrollView whose listener drives paging.
        ViewCompat.setNestedScrollingEnabled(findViewById<LinearLayout>(R.id.rvFamilyDoc), false)
    }

    private fun showSearchDialog() {
        try{
            // A new dialog is built on each open and kept in the field so onDestroy can dismiss
            // it.
            dialog = Dialog(this,R.style.Widget_Easy_AlertDialog)
            dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // Back and outside taps don't close it; only Cancel or Done do.
            dialog!!.setCancelable(false)
            dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog!!.setContentView(R.layout.dialog_family_physican)
            val tilname = dialog!!.findViewById<View>(R.id.tilSearchByName) as TextInputLayout
            val tilCity = dialog!!.findViewById<View>(R.id.tilSearchByCity) as TextInputLayout
            val tvAlertDialogCancel = dialog!!.findViewById<View>(R.id.tvCustCancel) as AppCompatTextView
            val tvAlertDialogDone = dialog!!.findViewById<View>(R.id.btnSaveContact) as AppCompatTextView
            val edtSearchByName = dialog!!.findViewById<View>(R.id.edtSearchByName) as TextInputEditText
            val edtSearchByCity = dialog!!.findViewById<View>(R.id.edtSearchByCity) as AppCompatAutoCompleteTextView
            val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, cityList)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

            edtSearchByCity.setAdapter(adapter)
            edtSearchByCity.setOnItemClickListener { _, _, pos, _ ->
                // pos counts in the suggestions the typed text left, so the city is found by name.
                val index = cityList.indexOf(adapter.getItem(pos))
                // The chosen id stays in city until another pick or Cancel, even if the text is
                // later edited.
                city = cityArrayList[index].value
                edtSearchByCity.setText(cityList[index])
            }
            if (isSearchApplied){
                // singleOrNull yields null when no entry or more than one matches the stored id; a
                // non-numeric value makes toInt throw, the outer catch absorbs it and the dialog
                // is then not shown.
                val cityName = cityArrayList.singleOrNull { it.value.toInt()==city.toInt() }?.text
                // Passing false prefills the text without filtering and opening the suggestion
                // dropdown.
                edtSearchByCity.setText(cityName,false)
                edtSearchByName.setText(name)
            }

            // Clears the filter and reloads page 1 unfiltered; the name field is emptied first, so
            // the empty text is what gets sent and stored in name.
            tvAlertDialogCancel.setOnClickListener {
                isSearchApplied= false
                findViewById<ImageView>(R.id.imgSearch).setImageResource(R.drawable.search_gray)
                findViewById<ImageView>(R.id.imgSearch).setColorFilter(ContextCompat.getColor(this, R.color.white))
                city= "0"
                pageNumber = 1
                dialog!!.findViewById<TextInputEditText>(R.id.edtSearchByName).setText("")
                callFamilySpecialist(city, dialog!!.findViewById<TextInputEditText>(R.id.edtSearchByName).text.toString())
                dialog!!.dismiss()
            }

            // Applies the picked city and typed name from page 1; a success at page 1 clears the
            // old rows before adding new ones.
            tvAlertDialogDone.setOnClickListener {
                pageNumber = 1
                isSearchApplied =true
                findViewById<ImageView>(R.id.imgSearch).setImageResource(R.drawable.ic_magnifying_glass)


                callFamilySpecialist(city, dialog!!.findViewById<TextInputEditText>(R.id.edtSearchByName).text.toString())
                dialog!!.dismiss()
            }
            dialog!!.show()
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    fun callCitylist() {
        try {
            val jsonObject = JSONObject()
            val cityListCall = ApiProvider.provideApi().getCityAsync(jsonObject)
            // request gets a success handler, an error handler and two lambdas calling
            // showProgress and hideProgress.
            request(
                this,
                cityListCall,
                CallCitylistSuccess(this),
                CallCitylistError(this),
                { showProgress() },
                { hideProgress() }
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * onFinish restarts the timer, so without cancelling here it would keep polling after the
     * activity is gone; the dialog is dismissed so its window is not left on a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (this@FamilyDoctorActivity::timer.isInitialized){
            timer.cancel()
        }
        dialog?.dismiss()
    }
    /**
     * Fetches one page of ten physicians for pageNumber, which callers set beforehand. On
     * "Success", page 1 replaces the lists and later pages append, then every row is rebuilt and
     * polling restarted; any other message leaves lists and rows unchanged.
     */
    fun callFamilySpecialist(cityId: String = "0",name:String = "") {
            try {
                val  familyPhysicianRequest = FamilyPhyscianRequest(name,cityId)
            this.name = name
                familyPhysicianRequest.pageSize = "10"
                familyPhysicianRequest.pageNumber = pageNumber.toString()
                val familyPhysicianCall = ApiProvider.provideApi().getAllFamilyphysicianAsync(familyPhysicianRequest)
                request(
                    this,
                    familyPhysicianCall,
                    { it ->
                        hideProgress()
                        // Exact string match; any other message text is treated as no result.
                        if (it.message == "Success") {
                            if (pageNumber == 1){
                                modelArrayList.clear()
                                dummyArrayList.clear()
                            }
                            for (i in 0 until it.response.familyphysician.size) {
                                modelArrayList.add(it.response.familyphysician[i])
                                dummyArrayList.add(it.response.familyphysician[i])
                            }
                            totalRecords = it.response.totalRecord.toInt()

                            // Rebuilds all rows, not only the new ones, so row index keeps
                            // matching list index.
                            addFamilyView(modelArrayList)

                            // Restarting polling here lets freshly built rows pick up their status
                            // on coming ticks.
                            setTimer()

                        }
                    }, FamilySpecialistError(this), { showProgress() }, { hideProgress() }
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }

    }

    /**
     * Removes all rows and inflates one per physician, giving each the id index + 100, e.g. the
     * third row gets 102. Click handlers read the row's label at click time, so the latest poll
     * decides what a click does.
     */
    private fun addFamilyView(modelArrayList: ArrayList<Familyphysician>) {

        findViewById<LinearLayout>(R.id.rvFamilyDoc).removeAllViews()
        for (i in 0 until modelArrayList.size) {
            inflatedLayout = layoutInflater.inflate(R.layout.row_family_doctor, null)
            inflatedLayout.id = i + 100
            findViewById<LinearLayout>(R.id.rvFamilyDoc).addView(inflatedLayout, i)
            rowViews[i] = inflatedLayout
            doctorId = modelArrayList[i].id.toString()
            Glide.with(inflatedLayout.context).load(modelArrayList[i].imageName)
                .apply(RequestOptions().placeholder(R.drawable.no_profile))
                .into(inflatedLayout.findViewById<ImageView>(R.id.ivFamilyDocImage))
            // A null qualification becomes empty text, so the title ends with a space instead of
            // showing "null".
            val qualification: String = if (modelArrayList[i].qualification == null) {
                ""
            } else {
                modelArrayList[i].qualification

            }
            inflatedLayout.findViewById<TextView>(R.id.tvFDTitle).text =
                modelArrayList[i].firstName + " " + modelArrayList[i].lastName + " " + qualification
            inflatedLayout.findViewById<TextView>(R.id.tvFamilyPractice).text =
                "Practice Base: ${modelArrayList[i].city}"

            // The practice text is filled but the view is hidden.
            inflatedLayout.findViewById<TextView>(R.id.tvFamilyPractice).visibility = View.GONE
            inflatedLayout.findViewById<TextView>(R.id.tvFamilyExp).text =
                "Special Experience: ${modelArrayList[i].speciality}"


            rowViews[i]?.findViewById<RelativeLayout>(R.id.btnConsultNow)!!
                .setOnClickListener {
                    // Any label other than the booking string, such as the consult text set by
                    // checkSpecialistId, leads to the status request instead.
                    if (rowViews[i]?.findViewById<TextView>(R.id.txtBlinkFmaily)!!.text.toString() == getString(
                            R.string.str_book_an_appointment
                        )
                    ) {
                        val intent = Intent(this, DoctorProfileActivity::class.java)
                        intent.putExtra("id", modelArrayList[i].id.toString())
                        startActivity(intent)
                    } else {

                        specialistCurrentStatus(modelArrayList[i].id.toString())
                    }
                }


        }

    }


    /**
     * CountDownTimer(60000, 2000) ticks about every 2 seconds for a minute, roughly 30 polls per
     * cycle, then starts again.
     */
    @SuppressLint("SetTextI18n")
    fun setTimer() {
        // Only one polling timer may run at a time
        if (this::timer.isInitialized) {
            timer.cancel()
        }
        timer = object : CountDownTimer(60000, 2000) { // 60 sec for hit
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {

                getSpecialistCurrentStatusList()

            }

            override fun onFinish() {

                // Restarting in onFinish makes polling repeat without end. Only cancel() in
                // setTimer, onDestroy or a failed poll stops it.
                start()
            }
        }
        timer.start()
    }

    /**
     * id!!.toInt() throws on a null or non-numeric id; the catch prints it and no request is made.
     * Both handler objects receive the id.
     */
    fun specialistCurrentStatus(id: String?) {
        try {
            val currentStatusRequest = SpecialistCurrentStatusRequest(id!!.toInt())
            val callCurrentStatus =
                ApiProvider.provideApi().specialistCurrentStatusAsync(currentStatusRequest)
            request(
                this,
                callCurrentStatus,
                SpecialistCurrentStatusHandler(this, id),
                FamilySpecialistCurrentStatusErrorHandler(this, id),
                SpecialistCurrentStatusNoOp1,
                SpecialistCurrentStatusNoOp2
            )

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



    /**
     * Checks every loaded physician against every status entry. Status 1 turns the row into the
     * blinking consult button, 0 into the grey booking button with blinking stopped; other values
     * and physicians without an entry keep what the row last showed. If several entries match one
     * id, the last one wins.
     */
    private fun checkSpecialistId() {
        for (i in 0 until modelArrayList.size) {
            for (j in 0 until statusArrayList.size) {
                // Relies on rowViews[i] being the row for modelArrayList[i], which addFamilyView
                // guarantees by rebuilding from index 0.
                if (modelArrayList[i].id == statusArrayList[j].specialistId && statusArrayList[j].currentStatus == 1) {
                    rowViews[i]?.findViewById<TextView>(R.id.txtBlinkFmaily)!!.text = getString(
                        R.string.str_consult_now
                    )
                    rowViews[i]?.findViewById<TextView>(R.id.txtBlinkFmaily)!!.setTextColor(
                        resources.getColor(
                            R.color.white
                        )
                    )
                    rowViews[i]?.findViewById<RelativeLayout>(R.id.btnConsultNow)!!
                        .setBackgroundColor(resources.getColor(R.color.colorPrimary))
                    rowViews[i]?.findViewById<TextView>(R.id.txtBlinkFmaily)!!
                        .blink()
                } else if (modelArrayList[i].id == statusArrayList[j].specialistId && statusArrayList[j].currentStatus == 0) {


                    rowViews[i]?.findViewById<TextView>(R.id.txtBlinkFmaily)!!.text =
                        getString(R.string.str_book_an_appointment)
                    rowViews[i]?.findViewById<TextView>(R.id.txtBlinkFmaily)!!.setTextColor(
                        resources.getColor(
                            R.color.grey
                        )
                    )
                    rowViews[i]?.findViewById<RelativeLayout>(R.id.btnConsultNow)!!.background =
                        getDrawable(R.drawable.bg_button)
                    rowViews[i]?.findViewById<TextView>(R.id.txtBlinkFmaily)!!.blink(false)
                }
            }
        }
    }

    //CURRENT STATUS OF SPECIALIST
    fun getSpecialistCurrentStatusList() {
        // Polls the status of specialists for fixed request fields and applies it to the rows;
        // called on each timer tick.
        try {
            val currentStatusListRequestModel = CurrentStatusRequestModel()
            currentStatusListRequestModel.specialityId = "0"
            currentStatusListRequestModel.specialistType = "2"

            val callCurrentStatusList =
                ApiProvider.provideApi()
                    .getSpecialistCurrentStatusAsync(currentStatusListRequestModel)
            request(
                this,
                callCurrentStatusList,
                {
                    if (it.message == "Success") {
                        // Clearing before addAll replaces the previous poll instead of
                        // accumulating entries.
                        statusArrayList.clear()
                        statusArrayList.addAll(it.response)

                        // An empty result resets every row to the grey booking label; a non-empty
                        // one goes through checkSpecialistId.
                        if (statusArrayList.size == 0) {

                            for (i in 0 until modelArrayList.size) {
                                rowViews[i]?.findViewById<TextView>(R.id.txtBlinkFmaily)!!.text =
                                    getString(
                                        R.string.str_book_an_appointment
                                    )
                                rowViews[i]?.findViewById<TextView>(R.id.txtBlinkFmaily)!!.setTextColor(
                                    resources.getColor(
                                        R.color.grey
                                    )
                                )
                                rowViews[i]?.findViewById<RelativeLayout>(R.id.btnConsultNow)!!.background =
                                    getDrawable(R.drawable.bg_button)
                            }
                        } else {
                            checkSpecialistId()
                        }


                    }
                },
                GetSpecialistCurrentStatusListErrorHandler(this),
                GetSpecialistCurrentStatusListNoOp1,
                GetSpecialistCurrentStatusListNoOp2
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * On each touch-down, hides the soft keyboard when isShouldHideKeyboard approves for the
     * focused view and this event.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val v: View? = getCurrentFocus()
            if (isShouldHideKeyboard(v, event)) {
                try {
                    val imm: InputMethodManager =
                        getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v!!.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // The event is passed on in every case, so the touch still reaches its target after the
        // keyboard is hidden.
        return super.dispatchTouchEvent(event)
    }
}
