package com.galrizo.ui.liveMeeting.fragments

class ViewAudioVideoFragment : RecordsFragment() {
    override val title = "Audio / Video Files"

    companion object {
        fun newInstance(appointmentId: String) = ViewAudioVideoFragment().withArguments("appointmentId" to appointmentId)
    }
}
