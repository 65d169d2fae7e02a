/*
 * Lists the URLs of the appointment's shared audio and video files, fetched as documents instead
 * of records, so the rows are plain strings.
 */
package com.galrizo.ui.liveMeeting.fragments

import unnamed.ApiProvider
import unnamed.Network

class ViewAudioVideoFragment : RecordsFragment() {
    override val title = "Audio / Video Files"

    /** The appointment's documents of type 6, its audio and video files. */
    override fun loadRecords() {
        // The type goes out as "id~name", here "6~Audio / Video Files"; a failed call or a reply
        // other than "Success" shows the empty text.
        Network.request(requireContext(), ApiProvider.provideApi().getPatientDocumentsAsync(recordsRequest("6~$title")),
            { showRows(if (it.message == "Success") it.response.map { file -> file.document } else emptyList()) },
            { showRows(emptyList()) }, {}, {})
    }

    companion object {
        fun newInstance(appointmentId: String) = ViewAudioVideoFragment().withArguments("appointmentId" to appointmentId)
    }
}
