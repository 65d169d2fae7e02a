package com.belretia.citrustelemedicines

import android.os.Looper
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
