/*
 * Lists the appointment's Surgical Procedure records; newInstance stores the appointment id in the
 * arguments.
 */
package com.galrizo.ui.liveMeeting.fragments

class SurgicalProcedureFragment : RecordsFragment() {
    override val title = "Surgical Procedure"

    companion object {
        fun newInstance(appointmentId: String) = SurgicalProcedureFragment().withArguments("appointmentId" to appointmentId)
    }
}
