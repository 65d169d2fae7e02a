// A plain in-process stand-in of the OpenTok video SDK's Stream: what one publisher sends into a session.
package com.opentok.android

import java.util.Date
import java.util.UUID

class Stream internal constructor(
    val name: String,
    val connection: Connection,
    val session: Session,
    private val publisher: PublisherKit
) {
    val streamId: String = UUID.randomUUID().toString()
    val creationTime = Date()
    val streamVideoType = StreamVideoType.StreamVideoTypeCamera

    enum class StreamVideoType(val videoType: Int) {
        StreamVideoTypeCamera(1),
        StreamVideoTypeScreen(2)
    }

    fun hasAudio() = publisher.publishAudio

    fun hasVideo() = publisher.publishVideo
}
