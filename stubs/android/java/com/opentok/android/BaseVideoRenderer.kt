// A plain in-process stand-in of the OpenTok video SDK's BaseVideoRenderer. This stand-in renders no
// video, so a style is accepted and has nothing to change.
package com.opentok.android

open class BaseVideoRenderer {

    open fun setStyle(key: String?, value: String?) {
    }

    companion object {
        const val STYLE_VIDEO_SCALE = "STYLE_VIDEO_SCALE"
        const val STYLE_VIDEO_FILL = "STYLE_VIDEO_FILL"
    }
}
