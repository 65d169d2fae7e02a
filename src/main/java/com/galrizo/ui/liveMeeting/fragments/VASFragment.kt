/*
 * Lists the VAS records of the appointment in the arguments. Each row is parsed into Vas and shown
 * as its service date and type, with the description on the next line.
 */
package com.galrizo.ui.liveMeeting.fragments

import com.galrizo.ui.liveMeeting.model.history.response.vas.Vas
import com.google.gson.Gson
import com.google.gson.JsonObject

class VASFragment : RecordsFragment() {
    override val title = "VAS"

    override fun rowText(row: JsonObject) = Gson().fromJson(row, Vas::class.java)
        .let { "${it.getServiceDate()} ${it.getServiceType()}\n${it.getDescription()}" }

    companion object {
        fun newInstance(appointmentId: String) = VASFragment().withArguments("appointmentId" to appointmentId)
    }
}
