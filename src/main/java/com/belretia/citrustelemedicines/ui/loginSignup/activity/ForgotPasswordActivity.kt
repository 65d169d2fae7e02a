package com.belretia.citrustelemedicines.ui.loginSignup.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.belretia.citrustelemedicines.R
import com.galrizo.utils.hideProgress
import com.galrizo.utils.positiveButton
import com.galrizo.utils.returnJsonObject
import com.galrizo.utils.showDialog
import com.galrizo.utils.showProgress
import com.galrizo.utils.toast
import com.google.android.material.textfield.TextInputEditText
import org.json.JSONObject
import unnamed.ApiProvider
import unnamed.Network

/**
 * Asks for the account's email address to reset the password; the server emails a new one and
 * its reply is shown as it is.
 */
class ForgotPasswordActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        setListener()
    }

    private fun setListener() {
        findViewById<TextView>(R.id.tvForgotSubmit).setOnClickListener {
            val email = findViewById<TextInputEditText>(R.id.edtForgotEmail).text.toString().trim()
            if (email == "") {
                toast("Please enter email address.")
            } else {
                Network.request(
                    this,
                    ApiProvider.provideApi().forgotPasswordAsync(request = JSONObject().put("EmailId", email)),
                    { response ->
                        showDialog {
                            setMessage(response.returnJsonObject().getString("Response"))
                            positiveButton(getString(R.string.str_ok)) {}
                        }
                    },
                    { toast(it.toString()) },
                    { showProgress() },
                    { hideProgress() }
                )
            }
        }
    }
}
