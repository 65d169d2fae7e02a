/*
 * Shows the login layout and wires three taps. Back closes this screen, the register card opens
 * sign-up with isFromEmail set to true, and forgot-password opens ForgotPasswordActivity. Neither
 * started screen finishes this one, so pressing back returns here.
 */
package com.belretia.citrustelemedicines.ui.loginSignup.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.belretia.citrustelemedicines.R
import com.google.android.material.card.MaterialCardView

class LoginWithEmailActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // setListener must run after setContentView, because each findViewById looks in the
        // inflated layout and would return null before it.
        setListener()
    }

    private fun setListener() {
        val ivLoginBack = findViewById<ImageView>(R.id.ivLoginBack)
        ivLoginBack.setOnClickListener {
            finish()
        }

        val cvRegister = findViewById<MaterialCardView>(R.id.cvRegister)
        cvRegister.setOnClickListener {
            val intent = Intent(this, SignUpActivity::class.java)
            // Sign-up reads this flag to know it was opened from email login rather than phone
            // OTP.
            intent.putExtra("isFromEmail", true)
            startActivity(intent)
        }
        val tvForgotPass = findViewById<TextView>(R.id.tvForgotPass)
        tvForgotPass.setOnClickListener {
            val intent = Intent(this, ForgotPasswordActivity::class.java)
            startActivity(intent)
        }
    }
}
