package com.galrizo.openTok

import com.opentok.android.Session

/**
 * The screen's OpenTok session: s is set when a session is built, and initialized tells whether
 * one is open.
 */
class OpenTokState {
    var initialized: Boolean = false
    lateinit var s: Session
}
