package com.belretia.citrustelemedicines.utils

import android.app.ActivityManager
import android.content.Context

object ServiceTools {

    /** True when a service of this class from this app is running; false without a context. */
    @Suppress("DEPRECATION")
    fun isServiceRunning(context: Context?, serviceClass: Class<*>): Boolean {
        val manager = context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
        return manager.getRunningServices(Int.MAX_VALUE).any { it.service.className == serviceClass.name }
    }
}
