/*
 * Holds one temperature reading and its measurement time as text; both fields are private, so only
 * the two getters expose them.
 */
package com.galrizo.ui.liveMeeting.model.history.response.temperatureData

import com.belretia.citrustelemedicines.base.BaseData

data class TemperatureData(
    private val measurement_time: String,
    private val temperature: Double

) : BaseData {
    fun getMeasurement_time(): String {
        return measurement_time
    }

    fun getTemperature(): Double {
        return temperature
    }

}
