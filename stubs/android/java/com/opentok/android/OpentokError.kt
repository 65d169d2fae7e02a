// A plain in-process stand-in of the OpenTok video SDK's OpentokError. The in-process sessions never
// fail, so none is made; the type is here for the listeners' onError signatures.
package com.opentok.android

class OpentokError internal constructor()
