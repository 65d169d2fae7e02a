// A plain in-process stand-in of the OpenTok video SDK's Connection: one client's place in a session.
package com.opentok.android

import java.util.UUID

class Connection internal constructor() {
    val connectionId: String = UUID.randomUUID().toString()

    override fun toString() = connectionId
}
