// A plain in-process stand-in of the OpenTok video SDK's Publisher (a PublisherKit with a camera).
// There is no camera here.
package com.opentok.android

import android.content.Context

class Publisher private constructor(context: Context) : PublisherKit(context) {

    class Builder(private val context: Context?) {
        fun build() = Publisher(requireNotNull(context) { "Publisher needs a context" })
    }

    /** No camera to switch in this stand-in. */
    fun cycleCamera() {
    }
}
