package com.galrizo.ui.liveMeeting.fragments

import android.os.Environment
import java.io.File

class ViewDownLoadPrescriptionFragment : RecordsFragment() {
    override val title = "Prescription"

    /** The prescription file that HomeFragment downloaded from the url into the Citrus folder. */
    override fun loadRecords() {
        val file = File(Environment.getExternalStorageDirectory(), "Citrus/" + File(requireArguments().getString("url")!!).name)
        showRows(if (file.exists()) listOf(file.absolutePath) else emptyList())
    }

    companion object {
        fun newInstance(url: String) = ViewDownLoadPrescriptionFragment().withArguments("url" to url)
    }
}
