/*
 * Lists the appointment's Blood Pressure records; newInstance stores the appointment id in the
 * arguments.
 */
package com.galrizo.ui.liveMeeting.fragments

class BloodPressureFragment : RecordsFragment() {
    override val title = "Blood Pressure"

    companion object {
        fun newInstance(appointmentId: String) = BloodPressureFragment().withArguments("appointmentId" to appointmentId)
    }
}
