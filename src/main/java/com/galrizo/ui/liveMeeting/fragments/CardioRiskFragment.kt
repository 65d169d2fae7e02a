/*
 * Lists Cardio Risk records, taking the appointment id from the activity's intent.
 */
package com.galrizo.ui.liveMeeting.fragments

class CardioRiskFragment : RecordsFragment() {
    override val title = "Cardio Risk"

    companion object {
        fun newInstance() = CardioRiskFragment()
    }
}
