/*
 * Fills an AlertDialog.Builder with the connection message and an OK button calling
 * callFamilySpecialist on the owner's activity. Its text and action are the same as
 * FamilySpecialistConnectDialog.
 */
package com.belretia.citrustelemedicines.ui.dashboard.activity

import androidx.appcompat.app.AlertDialog
import com.belretia.citrustelemedicines.R
import com.galrizo.utils.positiveButton

class FamilySpecialistConnectionDialog(private val owner: FamilySpecialistError) : (AlertDialog.Builder) -> Unit {

    override fun invoke(builder: AlertDialog.Builder) {
        builder.setMessage(owner.activity.resources.getString(R.string.str_connection))
        builder.positiveButton(owner.activity.getString(R.string.str_ok)) {
            owner.activity.callFamilySpecialist()
        }
    }
}
