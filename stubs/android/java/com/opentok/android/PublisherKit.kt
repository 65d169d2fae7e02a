// A plain in-process stand-in of the OpenTok video SDK's PublisherKit: the sending side of a client,
// with its listener. It captures no camera or microphone.
package com.opentok.android

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

open class PublisherKit internal constructor(context: Context) {

    var name: String? = null
    var publishAudio = true

    // The caller sets it both as a property and through setPublishVideo(...).
    @set:JvmName("assignPublishVideo")
    var publishVideo = true

    val renderer = BaseVideoRenderer()

    /** A solid block in place of the camera picture. */
    val view: View = FrameLayout(context).apply { setBackgroundColor(Color.DKGRAY) }

    internal var publisherListener: PublisherListener? = null
        private set

    interface PublisherListener {
        fun onStreamCreated(publisher: PublisherKit?, stream: Stream?)
        fun onStreamDestroyed(publisher: PublisherKit?, stream: Stream?)
        fun onError(publisher: PublisherKit?, opentokError: OpentokError?)
    }

    fun setPublisherListener(listener: PublisherListener?) {
        publisherListener = listener
    }

    fun setPublishVideo(publishVideo: Boolean) {
        this.publishVideo = publishVideo
    }

    fun destroy() {
        (view.parent as? ViewGroup)?.removeView(view)
    }
}
