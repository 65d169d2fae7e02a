/*
 * Shows the patient's wallet transactions in a paged list and lets the user filter them by clinic.
 * onViewCreated retitles a shared table layout, wires the drawer button and clinic picker,
 * attaches the adapter with an endless-scroll listener, and then requests page 1. Each successful
 * response either replaces or appends rows in modelArrayList, which the adapter reads by
 * reference, and refills clinicList, which the clinic bottom sheet receives. Picking a clinic
 * comes back through onUpdate, which stores clinicId and reloads from page 1, and scroll loads
 * reuse that stored clinicId.
 */
package com.belretia.citrustelemedicines.ui.bookappointment.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belretia.citrustelemedicines.R
import com.belretia.citrustelemedicines.base.BaseData
import com.belretia.citrustelemedicines.base.RecyclerAdapter
import com.belretia.citrustelemedicines.base.UpdateDataListener
import com.belretia.citrustelemedicines.ui.bookappointment.activity.PatientDashboardActivity
import com.belretia.citrustelemedicines.ui.bookappointment.model.response.wallet.GetPatientWallet
import com.belretia.citrustelemedicines.utils.EndlessRecyclerViewScrollListener
import com.galrizo.ui.bookappointment.model.request.SummaryConsultationRequest
import com.galrizo.utils.hideProgress
import com.galrizo.utils.loadPreferences
import com.galrizo.utils.positiveButton
import com.galrizo.utils.showDialog
import com.galrizo.utils.showProgress
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.cyteza.easytouch.uiKt.bottomSheet.CommonBottomSheet
import com.cyteza.easytouchind.ui.bottomSheet.CommonModel
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import unnamed.ApiProvider
import unnamed.Network

class MyWalletsFragment : Fragment(R.layout.fragment_transaction_id),
    UpdateDataListener {

    /**
     * Host activity, set in onAttach. Every later step dereferences it with !!, so this code
     * assumes the fragment is attached.
     */
    var activity: PatientDashboardActivity? = null

    lateinit var rootView: View

    /**
     * This same instance is passed to the adapter in setAdapter. callWallets mutates it in place
     * and then notifies the adapter, so it must never be reassigned.
     */
    private var modelArrayList = ArrayList<GetPatientWallet>()
    /**
     * Clinic choices from the latest successful response. The list is cleared and refilled on
     * every success, later pages included, and is passed to the bottom sheet when the clinic field
     * is tapped.
     */
    private var clinicList = ArrayList<CommonModel>()
    /**
     * An empty value means no clinic filter. onUpdate sets it, and the scroll listener reads it so
     * that later pages keep the chosen clinic.
     */
    private var clinicId = ""

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the fragment is hosted by any other activity.
        activity = context as PatientDashboardActivity
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view

        // setAdapter must run before a response can arrive, because the success handler
        // dereferences the RecyclerView adapter with !!.
        setData()
        setListener()
        setAdapter()
        callWallets()
    }

    /**
     * The layout's column headers are retitled for wallet rows: date, clinic, credit and debit.
     * The wallet-name column is hidden.
     */
    private fun setData() {
        rootView.findViewById<TextView>(R.id.tvrpmStrength).visibility = View.GONE
        rootView.findViewById<TextView>(R.id.tvClinicName).visibility = View.VISIBLE

        rootView.findViewById<TextView>(R.id.tvrpmMedicin).text = getString(R.string.str_transaction_date)
        rootView.findViewById<TextView>(R.id.tvrpmStrength).text = getString(R.string.str_wallet_name)
        rootView.findViewById<TextView>(R.id.tvrpmFrequency).text = getString(R.string.str_clinic_name)
        rootView.findViewById<TextView>(R.id.tvClinicName).text = getString(R.string.str_credit)
        rootView.findViewById<TextView>(R.id.tvrpmReason).text = getString(R.string.str_debit)

        rootView.findViewById<TextView>(R.id.tvMsgTitle).text = getString(R.string.str_my_wallet)

    }

    private fun setAdapter() {
        try {
            rootView.findViewById<RecyclerView>(R.id.rvconsulationSummary).apply {
                layoutManager = LinearLayoutManager(
                    activity!!,
                    RecyclerView.VERTICAL,
                    false
                )

                adapter = RecyclerAdapter(
                    activity!!,
                    modelArrayList,
                    object : RecyclerAdapter.OnItemClickListener {
                        override fun onItemClick(
                            view: View,
                            position: Int,
                            data: BaseData,
                            action: String
                        ) {
                        }

                    })
                setHasFixedSize(true)

                // The listener's page number is forwarded as a string. The clinicId field, not a
                // parameter, is passed, so a clinic filter chosen earlier carries over to every
                // later page.
                addOnScrollListener(
                    object : EndlessRecyclerViewScrollListener(layoutManager!!) {
                        override fun onLoadMore(
                            page: Int,
                            totalItemsCount: Int,
                            view: RecyclerView
                        ) {
                            callWallets(page.toString(), clinicId)
                        }
                    }
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * With the defaults this fetches page 1 with no clinic filter. Pages are always requested 20
     * rows at a time.
     */
    private fun callWallets(pageNumber: String = "1",
                            clinicId : String = "") {
        try {
            val request = SummaryConsultationRequest()
            request.uniquekey = loadPreferences(activity!!, "uniquekey")
            request.pageNumber = pageNumber
            request.pageSize = "20"
            request.clinicId = clinicId

            // The four lambdas handle, in order, a response, an error, showing the progress
            // indicator and hiding it.
            Network.request(
                activity!!,
                ApiProvider.provideApi().getWalletList(request = request),
                {
                    activity!!.hideProgress()
                    // Only the exact message "Success" counts as data. Any other message goes to
                    // the no-data branch.
                    if (it.message == "Success") {
                        // only a fresh first page replaces the list; later pages are appended
                        if (pageNumber == "1" && modelArrayList.isNotEmpty()) {
                            modelArrayList.clear()
                        }
                        rootView.findViewById<TextInputLayout>(R.id.tilClinic).visibility = View.VISIBLE
                        rootView.findViewById<View>(R.id.incluedSumamry).visibility = View.VISIBLE
                        rootView.findViewById<TextView>(R.id.tvMyMsgNoData).visibility = View.GONE

                        clinicList.clear()

                        it.response!!.patientcliniclist?.let { list ->
                            clinicList.addAll(list)
                        }

                        it.response?.getPatientWalletList?.let { list ->
                            modelArrayList.addAll(list)
                        }
                        // A full refresh is used because this path may have cleared the list as
                        // well as appended to it.
                        rootView.findViewById<RecyclerView>(R.id.rvconsulationSummary).adapter!!.notifyDataSetChanged()
                    } else {
                        // A failing page after rows are already shown leaves the list visible. For
                        // example, if page 3 fails after 40 rows have loaded, the 40 rows stay.
                        // Only an empty list switches to the no-data message.
                        if (modelArrayList.isEmpty()){
                            rootView.findViewById<TextInputLayout>(R.id.tilClinic).visibility = View.GONE
                            rootView.findViewById<View>(R.id.incluedSumamry).visibility = View.GONE
                            rootView.findViewById<TextView>(R.id.tvMyMsgNoData).visibility = View.VISIBLE
                        }
                    }

                },
                {
                    activity!!.hideProgress()
                    try {
                        // Unknown-host and connect failures show the same connection message.
                        // Every dialog's OK calls callWallets() with its defaults, which requests
                        // page 1 with an empty clinic id. The clinicId field keeps its value, so
                        // later scroll loads still send it.
                        when (it) {
                            is SocketTimeoutException -> {
                                activity!!.showDialog {
                                    this.setMessage(resources.getString(R.string.str_timeout))
                                    positiveButton(getString(R.string.str_ok)) { callWallets() }
                                }
                            }
                            is UnknownHostException -> {
                                activity!!.showDialog {
                                    this.setMessage(resources.getString(R.string.str_connection))
                                    positiveButton(getString(R.string.str_ok)) { callWallets() }
                                }
                            }
                            is ConnectException -> {
                                activity!!.showDialog {
                                    this.setMessage(resources.getString(R.string.str_connection))
                                    positiveButton(getString(R.string.str_ok)) { callWallets() }
                                }

                            }
                            else -> {
                                activity!!.showDialog {
                                    this.setMessage(resources.getString(R.string.str_fail))
                                    positiveButton(getString(R.string.str_ok)) { callWallets() }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                },
                { activity!!.showProgress() },
                { activity!!.hideProgress() }
            )

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setListener() {

        rootView.findViewById<ImageView>(R.id.ivMsgTitle).setOnClickListener {
            activity!!.toggleDrawer()
        }
        rootView.findViewById<TextInputEditText>(R.id.edtClinic).setOnClickListener {
            // onUpdate handles only position 0, which is the same value passed here.
            val commonBottomSheet = CommonBottomSheet(clinicList, 0, "fragment")
            commonBottomSheet.show(childFragmentManager, commonBottomSheet.javaClass.name)
        }
    }


        /**
         * Expects the selected CommonModel. Any other type fails the cast, and the catch below
         * logs it. Because the reload requests page 1, a success clears the previous clinic's rows
         * before adding the new ones.
         */
        override fun onUpdate(position: Int, data: Any) {
            try {
                val model = data as CommonModel
                when (position) {
                    0 -> {
                        rootView.findViewById<TextInputEditText>(R.id.edtClinic).setText(model.text)
                        clinicId = model.value
                        callWallets(clinicId = clinicId)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
}
