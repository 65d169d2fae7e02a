package com.galrizo.ui.liveMeeting.fragments

class VASFragment : RecordsFragment() {
    override val title = "VAS"

    companion object {
        fun newInstance(appointmentId: String) = VASFragment().withArguments("appointmentId" to appointmentId)
    }
}
