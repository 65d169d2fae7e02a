// A plain in-process stand-in of the OpenTok video SDK's SubscriberKit: the receiving side of one
// stream, with its listener. It plays no sound and shows no picture.
package com.opentok.android

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout

open class SubscriberKit internal constructor(context: Context, val stream: Stream) {

    val renderer = BaseVideoRenderer()

    /** A solid block in place of the received picture. */
    val view: View = FrameLayout(context).apply { setBackgroundColor(Color.GRAY) }

    internal var subscriberListener: SubscriberListener? = null
        private set

    interface SubscriberListener {
        fun onConnected(subscriber: SubscriberKit?)
        fun onDisconnected(subscriber: SubscriberKit?)
        fun onError(subscriber: SubscriberKit?, opentokError: OpentokError?)
    }

    fun setSubscriberListener(listener: SubscriberListener?) {
        subscriberListener = listener
    }

    // No sound is received in this stand-in; the caller's choice is only kept.
    @set:JvmName("assignSubscribeToAudio")
    var subscribeToAudio = true

    fun setSubscribeToAudio(subscribeToAudio: Boolean) {
        this.subscribeToAudio = subscribeToAudio
    }

    /** No picture is received in this stand-in, so there is nothing to turn on or off. */
    fun setSubscribeToVideo(subscribeToVideo: Boolean) {
    }
}
