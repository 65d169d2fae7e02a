package com.belretia.citrustelemedicines

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** Starts the stub API server on loopback with fresh seed data and points the app at it. */
fun startStub() {
    System.setProperty("api.baseUrl", StubServer.start())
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
