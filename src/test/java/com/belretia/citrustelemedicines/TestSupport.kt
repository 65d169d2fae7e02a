package com.belretia.citrustelemedicines

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.galrizo.utils.savePreferences
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL

/** Starts the stub API server on loopback with fresh seed data and points the app at it and its payment page. */
fun startStub() {
    System.setProperty("api.baseUrl", StubServer.start())
    System.setProperty("payment.url", StubServer.paymentUrl)
}

/** Posts a JSON body to an endpoint of the stub server, as the app does, and returns the reply. */
fun postToStub(endpoint: String, body: String): JSONObject =
    (URL(System.getProperty("api.baseUrl") + endpoint).openConnection() as HttpURLConnection).run {
        doOutput = true
        outputStream.use { it.write(body.toByteArray()) }
        JSONObject(inputStream.reader().readText())
    }

/** Signs up omar@example.com, password "secret", on the stub server; logIn saves its login as the app's login does. */
fun signUpPatient(logIn: Boolean) {
    postToStub("PatientRegistrationwithEmail", """{"FirstName": "Omar", "LastName": "Khan", "EmailId": "omar@example.com",
        "Password": "secret", "ConfirmPassword": "secret"}""")
    if (!logIn) return
    val reply = postToStub("Login", """{"Username": "omar@example.com", "Password": "secret"}""").getJSONObject("Response")
    savePreferences(RuntimeEnvironment.getApplication(), "uniquekey", reply.getString("UniqueKey"))
    savePreferences(RuntimeEnvironment.getApplication(), "patientID", reply.getString("PatientID"))
}

/** Runs the main looper until the condition holds, while the app's calls reach the stub server. */
fun waitFor(seconds: Int = 10, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        Thread.sleep(10)
    }
}

/** A loopback port that nothing listens on: a call to it is refused. */
fun closedPort() = ServerSocket(0).use { it.localPort }

fun type(activity: Activity, id: Int, text: String) = activity.findViewById<TextView>(id).setText(text)
fun type(dialog: Dialog, id: Int, text: String) = dialog.findViewById<TextView>(id).setText(text)
fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()
fun click(dialog: Dialog, id: Int) = dialog.findViewById<View>(id).performClick()
fun click(view: View, id: Int) = view.findViewById<View>(id).performClick()
fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

/** Logs in on the login screen with a username and password. */
fun passwordLogin(login: Activity, username: String, password: String) {
    type(login, R.id.edtUsername, username)
    type(login, R.id.edtPassword, password)
    click(login, R.id.btnLoginWithPassword)
}

/** The next Intent that `from` starts, waiting for it. */
fun startedIntent(from: Activity): Intent {
    waitFor { shadowOf(from).peekNextStartedActivity() != null }
    return shadowOf(from).nextStartedActivity
}

/** Follows the activity that `from` starts (waiting for it), checking its class. */
fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
    val intent = startedIntent(from)
    assertEquals(cls.name, intent.component!!.className)
    return Robolectric.buildActivity(cls, intent).setup().get().also { waitFor { true } }
}

/** The message of the alert dialog showing now, or null. */
fun dialogText(): String? = (ShadowDialog.getLatestDialog() as? AlertDialog)
    ?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()

/** Waits for an alert dialog (other than `after`) to show and returns its message. */
fun awaitDialog(after: Dialog? = null): String {
    waitFor { dialogText() != null && ShadowDialog.getLatestDialog() !== after }
    return dialogText()!!
}

fun pressOk() {
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    waitFor { true }
}

/** Starts the activity that the manifest names as the launcher, as the device's home screen does. */
fun launchApp(): Activity {
    val context = RuntimeEnvironment.getApplication()
    val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
    val name = context.packageManager.queryIntentActivities(launch, 0).single().activityInfo.name
    @Suppress("UNCHECKED_CAST")
    val activity = Robolectric.buildActivity(Class.forName(name) as Class<Activity>).setup().get()
    shadowOf(Looper.getMainLooper()).idle()
    return activity
}
