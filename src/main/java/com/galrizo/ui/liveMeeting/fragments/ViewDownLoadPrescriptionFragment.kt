package com.galrizo.ui.liveMeeting.fragments

class ViewDownLoadPrescriptionFragment : RecordsFragment() {
    override val title = "Prescription"

    companion object {
        fun newInstance(url: String) = ViewDownLoadPrescriptionFragment().withArguments("url" to url)
    }
}
