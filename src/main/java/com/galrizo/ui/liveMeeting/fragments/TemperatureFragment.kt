package com.galrizo.ui.liveMeeting.fragments

class TemperatureFragment : RecordsFragment() {
    override val title = "Temperature"

    companion object {
        fun newInstance() = TemperatureFragment()
    }
}
