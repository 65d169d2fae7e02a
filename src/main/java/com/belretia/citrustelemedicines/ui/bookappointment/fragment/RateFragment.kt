/*
 * Shows a rating screen for one appointment: three smiley images set a rating of 1, 2 or 3, and
 * the submit button posts the typed comment with that rating. The appointment id goes into the
 * arguments bundle in newInstance and is read back in onCreateView. The host activity, captured in
 * onAttach, supplies preferences, progress indicators and dialogs. Network.request runs the
 * deferred call with success, error and progress lambdas, and each failure dialog's OK button
 * calls callSubmitFeedBack again with the same comment and rating.
 */
package com.belretia.citrustelemedicines.ui.bookappointment.fragment

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import com.belretia.citrustelemedicines.R
import com.belretia.citrustelemedicines.ui.bookappointment.activity.PatientDashboardActivity
import com.galrizo.ui.bookappointment.fragment.MyAppointmentFragment
import com.galrizo.ui.loginSignup.model.SubmitFeedBackRequest
import com.galrizo.utils.positiveButton
import com.galrizo.utils.hideProgress
import com.galrizo.utils.loadPreferences
import com.galrizo.utils.returnJsonObject
import com.galrizo.utils.showDialog
import com.galrizo.utils.showProgress
import unnamed.ApiProvider
import unnamed.Network
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class RateFragment : Fragment() {

    /**
     * Assigned in onCreateView; the click listeners read it, and as a lateinit it throws if
     * touched before inflation.
     */
    lateinit var rootView: View
    /**
     * Filled by the cast in onAttach or by setActivity; the network callbacks dereference it with
     * !!, so a null here throws inside them.
     */
    private var patientActivity: PatientDashboardActivity? = null
    private var appointmentId:String? = null
    /**
     * Starts at 0 and only the three smiley listeners change it, so a submit sent before any
     * smiley tap carries 0.
     */
    private var ratingId = 0

    companion object {

        /**
         * The key "appointmentId" must match the one read in onCreateView.
         */
        fun newInstance(appointmentId:String): RateFragment {
            val fragment = RateFragment()
            val bundle = Bundle()
            bundle.putString("appointmentId",appointmentId)
            fragment.arguments = bundle
            return fragment
        }

    }

    fun getPatientActivity(): PatientDashboardActivity? {
        return patientActivity
    }

    fun setActivity(activity: PatientDashboardActivity?) {
        patientActivity = activity
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to any other activity type throws ClassCastException here.
        patientActivity = context as PatientDashboardActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.rate_fragment, container, false)

        // Without newInstance the arguments are null and appointmentId stays null; the request
        // then gets the text "null", since toString on a null String? yields "null".
        appointmentId = arguments?.getString("appointmentId")
        rootView.findViewById<TextView>(R.id.tvTitle).text = "Rate Your Appointment"
        setclickListner()
        return rootView
    }

    private fun setclickListner() {
        // Green gives 1, yellow 2 and red 3. Each tap hides the smiley row and shows the feedback
        // layout, and no listener shows the row again.
        rootView.findViewById<AppCompatImageView>(R.id.imgGreen).setOnClickListener {
            ratingId = 1
            rootView.findViewById<LinearLayout>(R.id.linerfeedback).visibility= View.VISIBLE
            rootView.findViewById<LinearLayout>(R.id.linearSmiley).visibility= View.GONE
        }

        rootView.findViewById<AppCompatImageView>(R.id.imgYellow).setOnClickListener {
            ratingId = 2
            rootView.findViewById<LinearLayout>(R.id.linerfeedback).visibility= View.VISIBLE
            rootView.findViewById<LinearLayout>(R.id.linearSmiley).visibility= View.GONE
        }

        rootView.findViewById<AppCompatImageView>(R.id.imgRed).setOnClickListener {
            ratingId = 3
            rootView.findViewById<LinearLayout>(R.id.linerfeedback).visibility= View.VISIBLE
            rootView.findViewById<LinearLayout>(R.id.linearSmiley).visibility= View.GONE
        }

        rootView.findViewById<AppCompatButton>(R.id.btnSubmitFeedback).setOnClickListener {

            // view!! is the root returned from onCreateView and throws once the view is destroyed.
            // TextUtils.isEmpty only checks for zero length, so text of only spaces passes and is
            // sent.
            if (TextUtils.isEmpty(view!!.findViewById<AppCompatEditText>(R.id.edtRate).text.toString())){
                Toast.makeText(getPatientActivity(), "Please enter Feedback", Toast.LENGTH_LONG).show()
            }else{
                callSubmitFeedBack(view!!.findViewById<AppCompatEditText>(R.id.edtRate).text.toString(),ratingId)
            }
        }
    }

    /**
     * The parameter ratingId shadows the field; the submit button passes the field's value, and
     * retries pass the same argument back.
     */
    internal fun callSubmitFeedBack(commet:String, ratingId:Int) {
        try {
            val submitFeedBackRequest = SubmitFeedBackRequest()
            // The unique key is read from the host activity's saved preferences at each call,
            // including retries.
            submitFeedBackRequest.uniquekey = loadPreferences(patientActivity!!, "uniquekey")
            submitFeedBackRequest.appointmentId = appointmentId.toString()
            submitFeedBackRequest.ratingId = ratingId
            submitFeedBackRequest.comment = commet
            // Builds the API call object and hands it to Network.request below together with the
            // callbacks.
            val deferred = ApiProvider.provideApi().submitFeedBack(request = submitFeedBackRequest)

            Network.request(
                patientActivity!!,
                deferred,
                success = { response ->
                    getPatientActivity()!!.hideProgress()
                    val jsonObject = response.returnJsonObject()
                    val message = jsonObject.getString("Message")
                    if (message == "Success") {
                        // The saved dialog appears only when Message equals "Success"; its OK swaps
                        // in MyAppointmentFragment. Any other message is shown as it is.
                        getPatientActivity()!!.showDialog {
                            setMessage("Your feedback is saved successfully.")
                            positiveButton(getString(R.string.str_ok)) {
                                getPatientActivity()?.loadFragment(MyAppointmentFragment())
                            }
                        }
                    } else {
                        // The OK button here does nothing, so no retry is offered for a
                        // server-side refusal.
                        getPatientActivity()!!.showDialog {
                            setMessage(message)
                            positiveButton(getString(R.string.str_ok)) {}
                        }
                    }
                },
                error = {
                    getPatientActivity()!!.hideProgress()
                    try {
                        // Every error branch resends the same comment and rating when OK is
                        // pressed, with no limit on the number of retries.
                        if (it is SocketTimeoutException) {
                            getPatientActivity()!!.showDialog {
                                setMessage(resources.getString(R.string.str_timeout))
                                positiveButton(getString(R.string.str_ok)) {
                                    callSubmitFeedBack(commet,ratingId)
                                }
                            }
                        } else if (it is UnknownHostException) {
                            // An unknown host and a refused connection show the same connection
                            // message.
                            getPatientActivity()!!.showDialog {
                                setMessage(resources.getString(R.string.str_connection))
                                positiveButton(getString(R.string.str_ok)) {
                                    callSubmitFeedBack(commet,ratingId)
                                }
                            }
                        } else if (it is ConnectException) {
                            getPatientActivity()!!.showDialog {
                                setMessage(resources.getString(R.string.str_connection))
                                positiveButton(getString(R.string.str_ok)) {
                                    callSubmitFeedBack(commet,ratingId)
                                }
                            }
                        } else {
                            // Any other error shows the generic failure text.
                            getPatientActivity()!!.showDialog {
                                setMessage(resources.getString(R.string.str_fail))
                                positiveButton(getString(R.string.str_ok)) {
                                    callSubmitFeedBack(commet,ratingId)
                                }
                            }
                        }
                    } catch (ex: Exception) {
                        // Building a dialog after the fragment is detached throws, because
                        // resources needs an attached context; the exception is printed and no
                        // dialog appears.
                        ex.printStackTrace()
                    }
                },
                showProgress = {
                    getPatientActivity()!!.showProgress()
                },
                hideProgress = {
                    getPatientActivity()!!.hideProgress()
                }
            )
        } catch (ex: java.lang.Exception) {
            // A failure while building the request, such as a null patientActivity, is only
            // printed, so the user sees nothing.
            ex.printStackTrace()
        }
    }

}
