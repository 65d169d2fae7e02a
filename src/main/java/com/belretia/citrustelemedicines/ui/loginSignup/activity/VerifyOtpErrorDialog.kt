/*
 * Builds the verify-OTP error dialog, with the server's Response string from the given JSON as the
 * message above an OK button.
 */
package com.belretia.citrustelemedicines.ui.loginSignup.activity

import androidx.appcompat.app.AlertDialog
import com.belretia.citrustelemedicines.R
import com.galrizo.utils.positiveButton
import org.json.JSONObject

class VerifyOtpErrorDialog (private val activity: LoginActivity, private val json : JSONObject) :
    (AlertDialog.Builder) -> Unit {
    override fun invoke(builder: AlertDialog.Builder) {
        // OK runs an empty action, so nothing is retried.
        builder.setMessage(json.getString("Response")).positiveButton(
            activity.getString(R.string.str_ok),
            dialogFunction = {
            }
        )
    }
}
