/*
 * Applies a successful doctor-list response to BookAppointmentFragment, supporting paged loading
 * through the fragment's pageNumber and its shared modelArrayList. Only a response whose message
 * is exactly "Success" changes the list. A non-empty page is merged into the list, the specialist
 * views are rebuilt from the whole list, and the fragment timer is restarted. Any other message
 * shows a dialog only when the response still carries specialists.
 */
package com.belretia.citrustelemedicines.ui.bookappointment.fragment

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.belretia.citrustelemedicines.R
import com.galrizo.ui.dashboard.model.doctors.response.SpecialistDoctorResponse
import com.galrizo.utils.hideProgress
import com.galrizo.utils.positiveButton
import com.galrizo.utils.showDialog

private class GetDoctorsSuccessHandler(private val fragment: BookAppointmentFragment) : (SpecialistDoctorResponse) -> Unit {
    override fun invoke(it: SpecialistDoctorResponse) {
        fragment.patientActivity!!.hideProgress()
        // The comparison is exact and case-sensitive, so a response reading "success" takes the
        // else branch.
        if (it.message == "Success") {
            fragment.loading = true
            if (it.response.specialist.isNotEmpty()) {
                fragment.rootView.findViewById<LinearLayout>(R.id.rvMyAppointment).visibility = View.VISIBLE
                fragment.rootView.findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
                // Page 1 replaces earlier results while later pages append to them. With 5 doctors
                // loaded, a page-1 response of 3 leaves 3, and a page-2 response of 3 makes 8.
                if (fragment.pageNumber == 1 && fragment.modelArrayList.isNotEmpty()) {
                    fragment.modelArrayList.clear()
                }
                for (i in 0..it.response.specialist.size - 1) {
                    fragment.modelArrayList.add(it.response.specialist[i])
                }

                // The whole accumulated list is passed in, not just the new page.
                fragment.addSpecialistViews(fragment.modelArrayList)
                fragment.setTimer()
            } else if (fragment.pageNumber == 1) {
                // Only an empty first page means no doctors; an empty later page keeps those loaded.
                fragment.rootView.findViewById<LinearLayout>(R.id.rvMyAppointment).visibility = View.GONE
                fragment.rootView.findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
            }
        } else {
            // With a non-Success message and an empty specialist list, nothing is shown beyond the
            // hidden progress indicator.
            if (it.response.specialist.isNotEmpty()) {
                fragment.patientActivity!!.showDialog {
                    setMessage(it.message)
                    positiveButton(fragment.getString(R.string.str_ok)) {}
                }
            }
        }
    }

}
