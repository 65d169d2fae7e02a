/*
 * Lists the appointment's Medical Investigation records; newInstance stores the appointment id in
 * the arguments.
 */
package com.galrizo.ui.liveMeeting.fragments

class MedicalInvestigationFragment : RecordsFragment() {
    override val title = "Medical Investigation"

    companion object {
        fun newInstance(appointmentId: String) = MedicalInvestigationFragment().withArguments("appointmentId" to appointmentId)
    }
}
