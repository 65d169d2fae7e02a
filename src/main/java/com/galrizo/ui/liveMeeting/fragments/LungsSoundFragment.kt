/*
 * Lists Lungs Sound records, taking the appointment id from the activity's intent.
 */
package com.galrizo.ui.liveMeeting.fragments

class LungsSoundFragment : RecordsFragment() {
    override val title = "Lungs Sound"

    companion object {
        fun newInstance() = LungsSoundFragment()
    }
}
