/*
 * Reads text commands from a connected Bluetooth socket and turns each recognised keyword into a
 * Message, sent to the handler given at construction. The Message's what code is a ScoringServer
 * constant. The loop runs until a read throws. The exception path then sends INTERRUPTED_MESSAGE
 * and calls cancel(). The stream, handler and cancel() are inherited from ConnectedThread; this
 * class only supplies the receive-and-dispatch loop.
 */
package com.melrilor.fencing

import android.bluetooth.BluetoothSocket
import android.os.Handler
import android.os.Message

/**
 * Both arguments go straight to ConnectedThread; run() uses the inherited mmInStream and handler
 * rather than these parameters.
 */
class ConnectedControlThread(socket: BluetoothSocket, handler: Handler) : ConnectedThread(socket, handler) {

    /**
     * Each pass blocks in read() until data arrives, and work is handed off by message, so the
     * handler's own thread acts on the command while this loop goes back to reading.
     */
    override fun run() {
        try {
            // Keep listening to the InputStream while connected
            while (true) {
                // Read from the InputStream
                val buffer = ByteArray(100)
                // The count returned by read() is only tested for > 0 and not kept, so the whole
                // 100-byte array becomes the string. A return of 0 or -1 gives null, and no
                // message is sent for that pass.
                val bytes = if (mmInStream.read(buffer) > 0) buffer else null
                var str: String? = null
                if (bytes != null) {
                    // The zero bytes after the command decode to U+0000 characters, so str is
                    // always 100 characters long here.
                    str = String(bytes)

                }
                // The trim predicate drops every char at or below a space, which removes the
                // U+0000 padding as well as CR and LF. Example: reading "STOP\n" fills 5 bytes,
                // and the 100-char string trims to "STOP". Matching is exact and case-sensitive,
                // so "stop", or two commands arriving in one read, match no branch and are
                // dropped.
                if (str != null && str.trim { it <= ' ' } == "START") {
                    // Only what is set, with no arg or obj, so the handler tells commands apart by
                    // code alone.
                    var msg = Message.obtain()
                    msg.what = ScoringServer.START_MESSAGE
                    // sendMessage only queues the message; the loop does not wait for the handler
                    // to act on it.
                    handler.sendMessage(msg)
                } else if (str != null && str.trim { it <= ' ' } == "STOP") {
                    var msg = Message.obtain()
                    msg.what = ScoringServer.STOP_MESSAGE
                    handler.sendMessage(msg)
                } else if (str != null && str.trim { it <= ' ' } == "DEC_RIGHT") {
                    var msg = Message.obtain()
                    msg.what = ScoringServer.DEC_RIGHT_MESSAGE
                    handler.sendMessage(msg)
                } else if (str != null && str.trim { it <= ' ' } == "INC_RIGHT") {
                    var msg = Message.obtain()
                    msg.what = ScoringServer.INC_RIGHT_MESSAGE
                    handler.sendMessage(msg)
                } else if (str != null && str.trim { it <= ' ' } == "DEC_LEFT") {
                    var msg = Message.obtain()
                    msg.what = ScoringServer.DEC_LEFT_MESSAGE
                    handler.sendMessage(msg)
                } else if (str != null && str.trim { it <= ' ' } == "INC_LEFT") {
                    var msg = Message.obtain()
                    msg.what = ScoringServer.INC_LEFT_MESSAGE
                    handler.sendMessage(msg)
                } else if (str != null && str.trim { it <= ' ' } == "DOUBLE") {
                    var msg = Message.obtain()
                    msg.what = ScoringServer.DOUBLE_MESSAGE
                    handler.sendMessage(msg)
                } else if (str != null && str.trim { it <= ' ' } == "RESET1") {
                    var msg = Message.obtain()
                    msg.what = ScoringServer.RESET1_MESSAGE
                    handler.sendMessage(msg)
                } else if (str != null && str.trim { it <= ' ' } == "RESET2") {
                    var msg = Message.obtain()
                    msg.what = ScoringServer.RESET2_MESSAGE
                    handler.sendMessage(msg)
                } else if (str != null && str.trim { it <= ' ' } == "RESET_SCORE") {
                    var msg = Message.obtain()
                    msg.what = ScoringServer.RESET_SCORE_MESSAGE
                    handler.sendMessage(msg)
                } else if (str != null && str.trim { it <= ' ' } == "RESET3") {
                    var msg = Message.obtain()
                    msg.what = ScoringServer.RESET3_MESSAGE
                    handler.sendMessage(msg)
                } else if (str != null && str.trim { it <= ' ' } == "RESET") {
                    var msg = Message.obtain()
                    msg.what = ScoringServer.RESET_MESSAGE
                    handler.sendMessage(msg)
                } else if (str != null && str.trim { it <= ' ' } == "PRIORITY") {
                    var msg = Message.obtain()
                    msg.what = ScoringServer.PRIORITY_MESSAGE
                    handler.sendMessage(msg)
                } else if (str != null && str.trim { it <= ' ' } == "LEFT_PRIORITY") {
                    var msg = Message.obtain()
                    msg.what = ScoringServer.LEFT_PRIORITY_MESSAGE
                    handler.sendMessage(msg)
                } else if (str != null && str.trim { it <= ' ' } == "RIGHT_PRIORITY") {
                    var msg = Message.obtain()
                    msg.what = ScoringServer.RIGHT_PRIORITY_MESSAGE
                    handler.sendMessage(msg)
                } else if (str != null && str.trim { it <= ' ' } == "BLACK_LEFT") {
                    var msg = Message.obtain()
                    msg.what = ScoringServer.LEFT_BLACK_MESSAGE
                    handler.sendMessage(msg)
                } else if (str != null && str.trim { it <= ' ' } == "YELLOW_LEFT") {
                    var msg = Message.obtain()
                    msg.what = ScoringServer.LEFT_YELLOW_MESSAGE
                    handler.sendMessage(msg)
                } else if (str != null && str.trim { it <= ' ' } == "RED_LEFT") {
                    var msg = Message.obtain()
                    msg.what = ScoringServer.LEFT_RED_MESSAGE
                    handler.sendMessage(msg)
                } else if (str != null && str.trim { it <= ' ' } == "BLACK_RIGHT") {
                    var msg = Message.obtain()
                    msg.what = ScoringServer.RIGHT_BLACK_MESSAGE
                    handler.sendMessage(msg)
                } else if (str != null && str.trim { it <= ' ' } == "YELLOW_RIGHT") {
                    var msg = Message.obtain()
                    msg.what = ScoringServer.RIGHT_YELLOW_MESSAGE
                    handler.sendMessage(msg)
                } else if (str != null && str.trim { it <= ' ' } == "RED_RIGHT") {
                    var msg = Message.obtain()
                    msg.what = ScoringServer.RIGHT_RED_MESSAGE
                    handler.sendMessage(msg)
                }
            }
        } catch (exc: Exception) {
            // Send a failure message back to the handler
            var msg = Message.obtain()
            // Any exception, including a read failure when the link drops, ends the loop.
            // INTERRUPTED_MESSAGE is sent before cancel() so the handler learns of it either way.
            msg.what = ScoringServer.INTERRUPTED_MESSAGE
            handler.sendMessage(msg)
            // After cancel() returns, run() ends and so does the thread; no further reads happen
            // on this socket.
            cancel()
        }

    }

}
