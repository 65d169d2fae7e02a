package com.belretia.citrustelemedicines.ui.loginSignup.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.belretia.citrustelemedicines.R
import com.galrizo.utils.toast
import com.google.android.material.textfield.TextInputEditText

/**
 * Asks for the account's email address to reset the password.
 */
class ForgotPasswordActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        setListener()
    }

    private fun setListener() {
        findViewById<TextView>(R.id.tvForgotSubmit).setOnClickListener {
            if (findViewById<TextInputEditText>(R.id.edtForgotEmail).text.toString().trim() == "") {
                toast("Please enter email address.")
            }
        }
    }
}
