/*
 * Lists the appointment's Observation records; newInstance stores the appointment id in the
 * arguments.
 */
package com.galrizo.ui.liveMeeting.fragments

class ObservationFragment : RecordsFragment() {
    override val title = "Observation"

    companion object {
        fun newInstance(appointmentId: String) = ObservationFragment().withArguments("appointmentId" to appointmentId)
    }
}
