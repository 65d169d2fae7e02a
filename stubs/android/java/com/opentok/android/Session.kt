// A plain in-process stand-in of the OpenTok video SDK's Session: sessions with the same session id
// inside this process meet each other; streams and signals pass between them. No network is used.
package com.opentok.android

import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * Lets Session objects with the same id in one process meet through the companion registry.
 * Connect, publish, unpublish, sendSignal and disconnect change the registry under its lock, then
 * post listener callbacks to the main looper, so events surface only when that looper runs.
 */
class Session private constructor(val sessionId: String?) {

    val connection = Connection()

    private var sessionListener: SessionListener? = null
    private var signalListener: SignalListener? = null
    private var reconnectionListener: ReconnectionListener? = null
    private var connected = false
    private val published = LinkedHashMap<PublisherKit, Stream>()
    private val subscribers = ArrayList<SubscriberKit>()

    /**
     * Context and apiKey are ignored here; the OpenTok SDK uses the key, together with the token,
     * to reach its cloud service.
     */
    class Builder(context: Context?, apiKey: String?, private val sessionId: String?) {
        fun build(): Session = Session(sessionId)
    }

    interface SessionListener {
        fun onConnected(session: Session?)
        fun onDisconnected(session: Session?)
        fun onStreamReceived(session: Session?, stream: Stream?)
        fun onStreamDropped(session: Session?, stream: Stream?)
        fun onError(session: Session?, opentokError: OpentokError?)
    }

    interface SignalListener {
        fun onSignalReceived(session: Session?, type: String?, data: String?, connection: Connection?)
    }

    interface ReconnectionListener {
        fun onReconnecting(session: Session?)
        fun onReconnected(session: Session?)
    }

    interface ConnectionListener {
        fun onConnectionCreated(session: Session?, connection: Connection?)
        fun onConnectionDestroyed(session: Session?, connection: Connection?)
    }

    interface ArchiveListener {
        fun onArchiveStarted(session: Session?, id: String?, name: String?)
        fun onArchiveStopped(session: Session?, id: String?)
    }

    fun setSessionListener(listener: SessionListener?) {
        sessionListener = listener
    }

    fun setSignalListener(listener: SignalListener?) {
        signalListener = listener
    }

    /** Kept for the caller; an in-process session never loses its link, so it is never called. */
    fun setReconnectionListener(listener: ReconnectionListener?) {
        reconnectionListener = listener
    }

    /** Joins the sessions of this id; onConnected comes first, then the streams already published. */
    fun connect(token: String?) {
        // The token is never checked. The OpenTok SDK, by contrast, has its service refuse a bad
        // token and reports that through onError.
        val others = synchronized(registry) {
            if (connected) return
            connected = true
            val members = registry.getOrPut(sessionId) { ArrayList() }
            val before = members.toList()
            members.add(this)
            before
        }
        post { sessionListener?.onConnected(this) }
        for (other in others) {
            for (stream in other.publishedStreams()) {
                post { sessionListener?.onStreamReceived(this, stream) }
            }
        }
    }

    fun publish(publisher: PublisherKit?) {
        if (publisher == null) return
        val stream = synchronized(registry) {
            if (!connected || published.containsKey(publisher)) return
            Stream(publisher.name ?: "", connection, this, publisher).also { published[publisher] = it }
        }
        post { publisher.publisherListener?.onStreamCreated(publisher, stream) }
        for (other in otherMembers()) {
            other.post { other.sessionListener?.onStreamReceived(other, stream) }
        }
    }

    fun unpublish(publisher: PublisherKit?) {
        val stream = synchronized(registry) { published.remove(publisher) } ?: return
        post { publisher?.publisherListener?.onStreamDestroyed(publisher, stream) }
        dropForOthers(stream)
    }

    fun subscribe(subscriber: SubscriberKit?) {
        if (subscriber == null) return
        synchronized(registry) { subscribers.add(subscriber) }
        post { subscriber.subscriberListener?.onConnected(subscriber) }
    }

    fun unsubscribe(subscriber: SubscriberKit?) {
        synchronized(registry) { subscribers.remove(subscriber) }
    }

    /** Reaches every connection of this session id, the sender's own included, with the sender's connection. */
    fun sendSignal(type: String?, data: String?) {
        val members = synchronized(registry) {
            if (!connected) return
            registry[sessionId].orEmpty().toList()
        }
        for (member in members) {
            member.post { member.signalListener?.onSignalReceived(member, type, data, connection) }
        }
    }

    fun disconnect() {
        val streams = synchronized(registry) {
            if (!connected) return
            connected = false
            registry[sessionId]?.let { members ->
                members.remove(this)
                if (members.isEmpty()) registry.remove(sessionId)
            }
            subscribers.clear()
            published.values.toList().also { published.clear() }
        }
        for (stream in streams) {
            dropForOthers(stream)
        }
        post { sessionListener?.onDisconnected(this) }
    }

    private fun publishedStreams(): List<Stream> = synchronized(registry) { published.values.toList() }

    private fun otherMembers(): List<Session> =
        synchronized(registry) { registry[sessionId].orEmpty().filter { it !== this } }

    private fun dropForOthers(stream: Stream) {
        for (other in otherMembers()) {
            other.post { other.sessionListener?.onStreamDropped(other, stream) }
        }
    }

    private fun post(callback: () -> Unit) {
        Handler(Looper.getMainLooper()).post(callback)
    }

    private companion object {
        /** Connected sessions of this process, by session id. */
        val registry = HashMap<String?, MutableList<Session>>()
    }
}
