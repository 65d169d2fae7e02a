/*
 * Lists the appointment's Blood Oxygen records; newInstance stores the appointment id in the
 * arguments.
 */
package com.galrizo.ui.liveMeeting.fragments

class BloodOxygenFragment : RecordsFragment() {
    override val title = "Blood Oxygen"

    companion object {
        fun newInstance(appointmentId: String) = BloodOxygenFragment().withArguments("appointmentId" to appointmentId)
    }
}
