// A plain in-process stand-in of the OpenTok video SDK's Subscriber, built for one received stream.
package com.opentok.android

import android.content.Context

class Subscriber private constructor(context: Context, stream: Stream) : SubscriberKit(context, stream) {

    class Builder(private val context: Context, private val stream: Stream) {
        fun build() = Subscriber(context, stream)
    }
}
