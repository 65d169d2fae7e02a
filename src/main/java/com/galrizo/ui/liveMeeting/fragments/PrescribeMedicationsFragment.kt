/*
 * Lists the appointment's records of type "Prescribed Medications"; newInstance stores the
 * appointment id in the arguments.
 */
package com.galrizo.ui.liveMeeting.fragments

class PrescribeMedicationsFragment : RecordsFragment() {
    override val title = "Prescribed Medications"

    companion object {
        fun newInstance(appointmentId: String) = PrescribeMedicationsFragment().withArguments("appointmentId" to appointmentId)
    }
}
