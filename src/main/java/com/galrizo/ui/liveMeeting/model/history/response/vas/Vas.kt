/*
 * Holds a service record of description, date and type, all plain strings; the fields are private,
 * so they are readable only through the three getters.
 */
package com.galrizo.ui.liveMeeting.model.history.response.vas

import com.belretia.citrustelemedicines.base.BaseData

data class Vas(
    private val Description: String,
    private val ServiceDate: String,
    private val ServiceType: String

) : BaseData {
    fun getDescription(): String {
        return Description
    }

    fun getServiceDate(): String {
        return ServiceDate
    }

    fun getServiceType(): String {
        return ServiceType
    }

}
