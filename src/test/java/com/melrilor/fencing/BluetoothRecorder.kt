package com.melrilor.fencing

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothServerSocket
import android.bluetooth.BluetoothSocket
import android.os.Looper
import android.view.View
import java.io.InputStream
import java.util.UUID
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowBluetoothAdapter
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowLooper

/**
 * Test helper: Robolectric's Bluetooth shadows, recording which RFCOMM servers the app opens and
 * which RFCOMM client sockets it creates, so that a test can play the other side of the link.
 */
object BluetoothRecorder {
    class Listener(val serviceName: String, val uuid: UUID, val serverSocket: BluetoothServerSocket)
    class Client(val device: BluetoothDevice, val uuid: UUID, val socket: BluetoothSocket)

    val listeners = mutableListOf<Listener>()
    val clients = mutableListOf<Client>()

    /** When set, the next client sockets fail to connect, as with a remote that is out of reach. */
    var unreachable = false

    fun reset() {
        listeners.clear()
        clients.clear()
        unreachable = false
    }

    @Implements(BluetoothAdapter::class)
    class Adapter : ShadowBluetoothAdapter() {
        @Implementation
        override fun listenUsingRfcommWithServiceRecord(serviceName: String, uuid: UUID): BluetoothServerSocket {
            val socket = super.listenUsingRfcommWithServiceRecord(serviceName, uuid)
            listeners.add(Listener(serviceName, uuid, socket))
            return socket
        }
    }

    @Implements(BluetoothDevice::class)
    class Device : ShadowBluetoothDevice() {
        @RealObject
        private lateinit var device: BluetoothDevice

        @Implementation
        override fun createRfcommSocketToServiceRecord(uuid: UUID): BluetoothSocket {
            val socket = super.createRfcommSocketToServiceRecord(uuid)
            if (unreachable) socket.close()
            clients.add(Client(device, uuid, socket))
            return socket
        }
    }

    /** Runs the main looper until the condition holds, while the app's Bluetooth threads work. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Sends text to the app's end of the link. */
    fun send(socket: BluetoothSocket, text: String) {
        shadowOf(socket).inputStreamFeeder.apply { write(text.toByteArray()); flush() }
    }

    /** What the app wrote to its end of the link so far. */
    fun received(socket: BluetoothSocket): String {
        val sink: InputStream = shadowOf(socket).outputStreamSink
        val bytes = ByteArray(sink.available())
        sink.read(bytes)
        return String(bytes)
    }

    /**
     * Presses the button until the app's end of the link carries what it sends, as it does once
     * the app has taken the connection; returns that text.
     */
    fun pressUntilSent(button: View, socket: BluetoothSocket): String {
        var sent = ""
        waitFor {
            button.performClick()
            sent = received(socket)
            sent.isNotEmpty()
        }
        return sent
    }

    /**
     * Drops the link as a peer that goes away does: it writes a blank and its thread ends, so the
     * app's next read of the socket fails.
     */
    fun dropLink(socket: BluetoothSocket) {
        Thread { send(socket, " ") }.apply { start(); join() }
    }

    fun idle(seconds: Long) = ShadowLooper.idleMainLooper(seconds, java.util.concurrent.TimeUnit.SECONDS)
}
