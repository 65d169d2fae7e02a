/*
 * Fills the dialog builder with the server's message from a non-"Success" city response. It adds
 * an OK button whose action calls callCitylist on the same activity to request the list again.
 */
package com.belretia.citrustelemedicines.ui.dashboard.activity

import androidx.appcompat.app.AlertDialog
import com.belretia.citrustelemedicines.R
import com.belretia.citrustelemedicines.ui.dashboard.model.city.CityResponse
import com.galrizo.utils.positiveButton

class CityMessageDialog(
        private val owner: CallCitylistSuccess,
        private val response: CityResponse) : (AlertDialog.Builder) -> Unit {

    override fun invoke(builder: AlertDialog.Builder) {
        builder.setMessage(response.message)
        builder.positiveButton(owner.activity.getString(R.string.str_ok)) {
            owner.activity.callCitylist()
        }
    }
}
