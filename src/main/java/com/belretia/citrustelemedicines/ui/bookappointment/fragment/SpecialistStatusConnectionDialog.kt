/*
 * Fills an AlertDialog.Builder with the connection-error message and an OK button that calls the
 * fragment's getSpecialistCurrentStatusList, so dismissing the dialog retries the status request.
 */
package com.belretia.citrustelemedicines.ui.bookappointment.fragment

import androidx.appcompat.app.AlertDialog
import com.belretia.citrustelemedicines.R
import com.galrizo.utils.positiveButton

internal class SpecialistStatusConnectionDialog(private val fragment: BookAppointmentFragment) : (AlertDialog.Builder) -> Unit {
    override fun invoke(builder: AlertDialog.Builder) {
        builder.setMessage(fragment.resources.getString(R.string.str_connection))
        builder.positiveButton(fragment.getString(R.string.str_ok)) {
            fragment.getSpecialistCurrentStatusList()
        }
    }
}
