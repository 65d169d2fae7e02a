/*
 * Lists Heart Sound records, taking the appointment id from the activity's intent.
 */
package com.galrizo.ui.liveMeeting.fragments

class HeartSoundFragment : RecordsFragment() {
    override val title = "Heart Sound"

    companion object {
        fun newInstance() = HeartSoundFragment()
    }
}
