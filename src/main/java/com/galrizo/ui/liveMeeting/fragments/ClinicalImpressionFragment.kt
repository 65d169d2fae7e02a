/*
 * Lists the appointment's Clinical Impression records; newInstance stores the appointment id in
 * the arguments.
 */
package com.galrizo.ui.liveMeeting.fragments

class ClinicalImpressionFragment : RecordsFragment() {
    override val title = "Clinical Impression"

    companion object {
        fun newInstance(appointmentId: String) = ClinicalImpressionFragment().withArguments("appointmentId" to appointmentId)
    }
}
