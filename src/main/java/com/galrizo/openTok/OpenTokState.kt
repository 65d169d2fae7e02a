package com.galrizo.openTok

import com.opentok.android.Session

/**
 * The screen's OpenTok session: session is set when one is built, and initialized tells whether
 * one is open.
 */
class OpenTokState {
    var initialized: Boolean = false
    lateinit var session: Session
}
