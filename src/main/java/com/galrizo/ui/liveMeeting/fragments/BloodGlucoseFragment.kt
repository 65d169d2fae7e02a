/*
 * Lists the appointment's Blood Glucose records; newInstance stores the appointment id in the
 * arguments.
 */
package com.galrizo.ui.liveMeeting.fragments

class BloodGlucoseFragment : RecordsFragment() {
    override val title = "Blood Glucose"

    companion object {
        fun newInstance(appointmentId: String) = BloodGlucoseFragment().withArguments("appointmentId" to appointmentId)
    }
}
