/*
 * Fills an AlertDialog.Builder with the timeout text for the owner's activity. It adds an OK
 * button whose action calls callFamilySpecialist to send the family-specialist request again.
 */
package com.belretia.citrustelemedicines.ui.dashboard.activity

import androidx.appcompat.app.AlertDialog
import com.belretia.citrustelemedicines.R
import com.galrizo.utils.positiveButton

class FamilySpecialistTimeoutDialog(private val owner: FamilySpecialistError) : (AlertDialog.Builder) -> Unit {

    override fun invoke(builder: AlertDialog.Builder) {
        builder.setMessage(owner.activity.resources.getString(R.string.str_timeout))
        builder.positiveButton(owner.activity.getString(R.string.str_ok)) {
            owner.activity.callFamilySpecialist()
        }
    }
}
