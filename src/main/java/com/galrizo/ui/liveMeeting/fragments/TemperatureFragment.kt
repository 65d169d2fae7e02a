/*
 * Lists Temperature records, taking the appointment id from the activity's intent. Each row is
 * parsed into TemperatureData and shown as its measurement time and reading in °C.
 */
package com.galrizo.ui.liveMeeting.fragments

import com.galrizo.ui.liveMeeting.model.history.response.temperatureData.TemperatureData
import com.google.gson.Gson
import com.google.gson.JsonObject

class TemperatureFragment : RecordsFragment() {
    override val title = "Temperature"

    override fun rowText(row: JsonObject) = Gson().fromJson(row, TemperatureData::class.java)
        .let { "${it.getMeasurement_time()}: ${it.getTemperature()} °C" }

    companion object {
        fun newInstance() = TemperatureFragment()
    }
}
