/*
 * Lists records whose title, and so the requested type, is the form name given to newInstance.
 * Without arguments the title falls back to "History Form".
 */
package com.galrizo.ui.liveMeeting.fragments

class ViewHistoryFragment : RecordsFragment() {
    override val title: String
        get() = arguments?.getString("formName") ?: "History Form"

    companion object {
        fun newInstance(sessionId: String, appointmentId: String, formId: String, formName: String) =
            ViewHistoryFragment().withArguments(
                "sessionId" to sessionId,
                "appointmentId" to appointmentId,
                "formId" to formId,
                "formName" to formName
            )
    }
}
