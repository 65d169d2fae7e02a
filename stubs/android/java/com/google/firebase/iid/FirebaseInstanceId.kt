// A plain stand-in of the Firebase messaging instance id service: it hands back a token made on the
// device (a random id kept for the life of the process) instead of one issued by the service.
package com.google.firebase.iid

import android.os.Handler
import android.os.Looper
import java.util.UUID

class FirebaseInstanceId private constructor() {

    private val token = UUID.randomUUID().toString()

    val instanceId: InstanceIdTask
        get() = InstanceIdTask(InstanceIdResult(token))

    companion object {
        private val processInstance by lazy { FirebaseInstanceId() }

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = processInstance
    }
}

/** The device's messaging token. */
class InstanceIdResult internal constructor(val token: String)

/** A finished look-up of the token; listeners are called on the main thread, as the service does. */
class InstanceIdTask internal constructor(val result: InstanceIdResult?) {

    val isSuccessful: Boolean
        get() = result != null

    val exception: Exception?
        get() = null

    fun addOnCompleteListener(listener: (task: InstanceIdTask) -> Unit): InstanceIdTask {
        Handler(Looper.getMainLooper()).post { listener(this) }
        return this
    }
}
