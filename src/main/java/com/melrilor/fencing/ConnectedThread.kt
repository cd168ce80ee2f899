/*
 * Wraps a connected Bluetooth socket. The constructor takes the socket's input and output streams,
 * then posts a message with code 25 to the handler to signal that the link is up. Subclasses can
 * read from the public input stream, while write and cancel catch and drop any exception.
 */
package com.melrilor.fencing

import android.bluetooth.BluetoothSocket
import android.os.Handler
import android.os.Message
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

abstract class ConnectedThread @Throws(IOException::class) constructor(private val mmSocket: BluetoothSocket, val handler: Handler) : Thread() {
    val mmInStream: InputStream
    private val mmOutStream: OutputStream

    init {
        // Получить входной и исходящий потоки данных
        mmInStream = mmSocket.inputStream
        mmOutStream = mmSocket.outputStream

        // Определяем, что подключение установлено
        val message = Message.obtain()
        // Receivers identify the connected state only by comparing what with 25; the message
        // carries no other data.
        message.what = CONNECTED_MESSAGE
        // Sent during construction, so the handler gets it before the thread is started.
        handler.sendMessage(message)
    }

    //Посылает строку информации
    fun write(bytes: ByteArray) {
        try {
            mmOutStream.write(bytes)
        } catch (e: Exception) {
        }
    }

    // Закрываем socket
    fun cancel() {
        try {
            mmSocket.close()
        } catch (e: Exception) {
        }
    }

    companion object {
        private const val CONNECTED_MESSAGE = 25;
    }
}
