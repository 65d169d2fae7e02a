package com.galrizo.utils

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.util.Log
import android.util.Patterns
import android.view.MotionEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import okhttp3.ResponseBody

import org.json.JSONObject

/** Every preference of the app lives in this one file, as strings. */
private const val PREFERENCES_NAME = "CitrusPreferences"

/** The one progress dialog of the app; showProgress replaces it and hideProgress dismisses it. */
private var progressDialog: ProgressDialog? = null

fun Context.toast(message: String?) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

/** Shows a spinner that back and outside taps can't dismiss, until hideProgress is called. */
fun Context.showProgress() {
    hideProgress()
    progressDialog = ProgressDialog(this).apply {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        show()
    }
}

/** Safe to call when no progress dialog is showing, or when its window is already gone. */
fun Context.hideProgress() {
    try {
        progressDialog?.takeIf { it.isShowing }?.dismiss()
    } catch (e: Exception) {
        e.printStackTrace()
    }
    progressDialog = null
}

/** Returns the stored value, or "" when nothing is stored under the key. */
fun loadPreferences(context: Context, key: String): String =
    context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, "") ?: ""

fun savePreferences(context: Context, key: String, value: String?) {
    context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply()
}

fun Context.loge(tag: String, message: String?) {
    Log.e(tag, message.toString())
}

/** Reads the whole body, so it can be called only once per response. */
fun ResponseBody.returnJsonObject(): JSONObject = JSONObject(string())

/** True when the focused view is an EditText and the touch falls outside its bounds. */
fun isShouldHideKeyboard(v: View?, event: MotionEvent): Boolean {
    if (v is EditText) {
        val location = IntArray(2)
        v.getLocationInWindow(location)
        val left = location[0]
        val top = location[1]
        return !(event.x > left && event.x < left + v.width && event.y > top && event.y < top + v.height)
    }
    return false
}

/**
 * Fades the view in and out without end while isBlink is true; false stops it. A view that is
 * already blinking keeps its running animation, so repeated polls don't restart it.
 */
fun View.blink(isBlink: Boolean = true) {
    if (isBlink) {
        if (animation == null) {
            startAnimation(blinkAnimation(500))
        }
    } else {
        clearAnimation()
    }
}

/** A slower blink that runs for as long as the view is shown. */
fun blinkSlowly(view: View) {
    view.startAnimation(blinkAnimation(800))
}

private fun blinkAnimation(durationMillis: Long): Animation = AlphaAnimation(0.0f, 1.0f).apply {
    duration = durationMillis
    repeatMode = Animation.REVERSE
    repeatCount = Animation.INFINITE
}

fun Activity.hideKeyboard() {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow((currentFocus ?: window.decorView).windowToken, 0)
}

fun EditText.validEmail(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()

/**
 * Builds an alert dialog, lets dialogFunction fill it and shows it. By default back and outside
 * taps don't dismiss it; isTouchOutside = true lets an outside tap (and back) close it. Returns
 * the dialog shown.
 */
fun Context.showDialog(
    cancelable: Boolean = false,
    isTouchOutside: Boolean = false,
    dialogFunction: AlertDialog.Builder.() -> Unit
): AlertDialog {
    val builder = AlertDialog.Builder(this)
    builder.setCancelable(cancelable)
    builder.dialogFunction()
    val dialog = builder.create()
    if (isTouchOutside) {
        dialog.setCanceledOnTouchOutside(true)
    }
    dialog.show()
    return dialog
}

/** The button closes the dialog and then calls dialogFunction with the button id. */
fun AlertDialog.Builder.positiveButton(text: String, dialogFunction: (Int) -> Unit): AlertDialog.Builder =
    setPositiveButton(text) { _, which -> dialogFunction(which) }
