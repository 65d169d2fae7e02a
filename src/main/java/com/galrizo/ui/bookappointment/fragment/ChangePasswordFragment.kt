/*
 * Lets a patient change their password from a dashboard screen. onAttach stores the host
 * PatientDashboardActivity, and onViewCreated wires the title icon to the drawer and the submit
 * card to a chain of field checks. Only when every check passes does callChangePassword build a
 * ChangePasswordRequest and hand it to Network.request. The server reply either clears the form
 * and moves to MyAppointmentFragment, or shows the reply text in a dialog. Transport failures show
 * a dialog whose button sends the request again.
 */
package com.galrizo.ui.bookappointment.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.belretia.citrustelemedicines.R
import com.belretia.citrustelemedicines.base.BaseResponseModel
import com.belretia.citrustelemedicines.ui.bookappointment.activity.PatientDashboardActivity
import com.galrizo.ui.bookappointment.model.request.ChangePasswordRequest
import com.galrizo.utils.positiveButton
import com.galrizo.utils.hideKeyboard
import com.galrizo.utils.hideProgress
import com.galrizo.utils.loadPreferences
import com.galrizo.utils.showDialog
import com.galrizo.utils.showProgress
import com.galrizo.utils.toast
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.android.synthetic.main.fragment_change_password.view.*
import unnamed.ApiProvider
import unnamed.Network

class ChangePasswordFragment : Fragment(R.layout.fragment_change_password) {

    /**
     * Set in onAttach and force-unwrapped at every use, so a call before attachment throws a
     * NullPointerException.
     */
    var activity: PatientDashboardActivity? = null
    lateinit var rootView: View

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be a PatientDashboardActivity; any other host makes this cast throw
        // ClassCastException during attachment.
        activity = context as PatientDashboardActivity
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {

            // Kept so the click handlers and the network callbacks can reach the form views after
            // this method returns.
            rootView = view

            rootView.ivChangeTitle.setOnClickListener() {
                activity!!.toggleDrawer()
            }
            rootView.cvChange.setOnClickListener {
                // Checks run in order and stop at the first failure, which shows one toast:
                // current password empty, new password empty, new shorter than 6, confirm empty,
                // confirm shorter than 6. For example, a new password "abc12" has a count of 5, so
                // it stops at the length check and nothing is sent. Confirm is checked here only
                // for emptiness and length, and the new and confirm values go into the request as
                // typed.
                if (rootView.edtChangePass.text.toString() == "") {
                    activity!!.toast("Please enter current password.")
                } else if (rootView.edtNewPass.text.toString() == "") {
                    activity!!.toast("Please enter new password.")
                } else if (rootView.edtNewPass.text.toString().count() < 6) {
                    activity!!.toast("Minimum 6 characters with any combination.")
                } else if (rootView.edtConfirmPass.text.toString() == "") {
                    activity!!.toast("Please confirm new password")
                } else if (rootView.edtConfirmPass.text.toString().count() < 6) {
                    activity!!.toast("Minimum 6 characters with any combination.")
                } else {
                    callChangePassword()
                }
            }
        } catch (e: Exception) {
            // An exception while finding views or setting listeners is only printed to the log.
            e.printStackTrace()
        }
    }

    private fun checkPasswrod(password: String?): Boolean {
        if (password == null) {
            return false
        }

        val patternRegex = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[@#$%^&+=])(?=\\S+$).{4,}$"

        val pattern = patternRegex.toRegex()

        val matcher = pattern.find(password)

        return matcher != null
    }


    internal fun callChangePassword() {
        try {
            val changePasswordRequest = ChangePasswordRequest()
            // The request carries the value saved in preferences under "uniquekey", along with the
            // three field texts as they are at the moment of the call.
            changePasswordRequest.uniquekey = loadPreferences(activity!!, "uniquekey")
            changePasswordRequest.password = rootView.edtNewPass.text.toString()
            changePasswordRequest.currentPassword = rootView.edtChangePass.text.toString()
            changePasswordRequest.confirmPassword = rootView.edtConfirmPass.text.toString()

            Network.request(activity!!, ApiProvider.provideApi().changePasswordAsync(requestModel = changePasswordRequest),
                { baseResponseModel: BaseResponseModel ->
                    activity!!.hideProgress()
                    // Success depends on an exact match with the message "Success". Any other
                    // message, even one that differs only in case, shows the server's response
                    // text in a dismissible dialog and leaves the fields filled.
                    if (baseResponseModel.message == "Success") {
                        activity!!.toast(baseResponseModel.response)
                        rootView.edtNewPass.setText("")
                        rootView.edtChangePass.setText("")
                        rootView.edtConfirmPass.setText("")
                        activity!!.hideKeyboard()
                        activity!!.loadFragment(MyAppointmentFragment())
                    } else {
                        activity!!.showDialog {
                            setCancelable(true)
                            setMessage(baseResponseModel.response)
                            positiveButton(getString(R.string.str_ok)) { }
                        }
                    }
                },
                { error ->
                    activity!!.hideProgress()
                    try {
                        // Each failure dialog retries the request from its OK button
                        if (error is SocketTimeoutException) {
                            // callChangePassword rereads the fields, and a failure leaves them
                            // untouched, so the retry sends the same values again without
                            // rerunning the onViewCreated checks.
                            activity!!.showDialog {
                                setMessage(resources.getString(R.string.str_timeout))
                                positiveButton(getString(R.string.str_ok)) {
                                    callChangePassword()
                                }
                            }
                        } else if (error is UnknownHostException) {
                            activity!!.showDialog {
                                setMessage(resources.getString(R.string.str_connection))
                                positiveButton(getString(R.string.str_ok)) {
                                    callChangePassword()
                                }
                            }
                        } else if (error is ConnectException) {
                            activity!!.showDialog {
                                setMessage(resources.getString(R.string.str_connection))
                                positiveButton(getString(R.string.str_ok)) {
                                    callChangePassword()
                                }
                            }
                        } else {
                            activity!!.showDialog {
                                setMessage(resources.getString(R.string.str_fail))
                                positiveButton(getString(R.string.str_ok)) {
                                    callChangePassword()
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                },
                {
                    // The third and fourth callbacks show and hide the progress indicator. The
                    // reply and error callbacks also hide it themselves.
                    activity!!.showProgress()
                },
                {
                    activity!!.hideProgress()
                })
        } catch (e: Exception) {
            // A failure while building or sending the request is only printed, so the user gets no
            // toast or dialog for it.
            e.printStackTrace()
        }
    }
}
