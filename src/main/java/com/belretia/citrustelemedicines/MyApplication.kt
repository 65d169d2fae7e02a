package com.belretia.citrustelemedicines

import android.app.Application

class MyApplication : Application() {

    companion object {
        /** Cleared when the doctor ends the consultation and its screen closes. */
        var isActivityVisible = false
    }
}
