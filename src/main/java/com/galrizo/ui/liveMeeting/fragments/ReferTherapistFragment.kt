/*
 * Lists the appointment's Refer Therapist records; newInstance stores the appointment id in the
 * arguments.
 */
package com.galrizo.ui.liveMeeting.fragments

class ReferTherapistFragment : RecordsFragment() {
    override val title = "Refer Therapist"

    companion object {
        fun newInstance(appointmentId: String) = ReferTherapistFragment().withArguments("appointmentId" to appointmentId)
    }
}
