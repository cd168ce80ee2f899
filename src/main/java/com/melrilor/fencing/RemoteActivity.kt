/*
 * Turns the phone into a Bluetooth remote that sends plain-text command words to a fencing
 * scoreboard over one RFCOMM connection. onCreate wires each button to a listener that usually
 * vibrates briefly and writes an ASCII command. It then asks the user to make the device
 * discoverable. When that request returns the requested duration, an AcceptThread listens for a
 * client and hands the accepted socket to a ConnectedThread, stored in connectedThread, which
 * every write goes through. When a read from that connection throws, the connected thread closes
 * the socket and finishes the activity.
 */
package com.melrilor.fencing

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothServerSocket
import android.bluetooth.BluetoothSocket
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Bundle
import android.os.Looper
import android.os.Vibrator
import android.view.ContextMenu
import android.view.ContextMenu.ContextMenuInfo
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID

class RemoteActivity : AppCompatActivity() {
    private var startButton: Button? = null
    private val hgap = 5f
    private val vgap = 5f
    private var mBluetoothAdapter: BluetoothAdapter? = null
    private val scannedDevices: List<BluetoothDevice> = ArrayList()
    private var vibrator: Vibrator? = null
    private var mainView: View? = null
    private var deviceName: String? = null
    /**
     * Assigned from the accept thread and read by the UI-thread listeners. It stays null until a
     * client connects and is never reset afterwards, so write() also checks isAlive.
     */
    private var connectedThread: ConnectedThread? = null
    /**
     * Listener started for the latest accepted discoverability request; onActivityResult closes
     * and replaces it on each new one.
     */
    private var thread: AcceptThread? = null

    /**
     * The three priority buttons send without vibrating, unlike the card, score and timer buttons.
     */
    private val mPriorityListener =
        View.OnClickListener { write("PRIORITY".toByteArray()) }
    private val mLeftPriorityListener =
        View.OnClickListener { write("LEFT_PRIORITY".toByteArray()) }
    private val mRightPriorityListener =
        View.OnClickListener { write("RIGHT_PRIORITY".toByteArray()) }

    private val mRedLeftCardListener =
        View.OnClickListener {
            // vibrator is assigned in onCreate before any click can arrive, so this non-null
            // assertion holds for every listener.
            vibrator!!.vibrate(VIBRATING_TIME)
            write("RED_LEFT".toByteArray())
        }

    private val mYellowLeftCardListener =
        View.OnClickListener {
            vibrator!!.vibrate(VIBRATING_TIME)
            write("YELLOW_LEFT".toByteArray())
        }

    private val mBlackLeftCardListener =
        View.OnClickListener {
            vibrator!!.vibrate(VIBRATING_TIME)
            write("BLACK_LEFT".toByteArray())
        }

    private val mRedRightCardListener =
        View.OnClickListener {
            vibrator!!.vibrate(VIBRATING_TIME)
            write("RED_RIGHT".toByteArray())
        }

    private val mYellowRightCardListener =
        View.OnClickListener {
            vibrator!!.vibrate(VIBRATING_TIME)
            write("YELLOW_RIGHT".toByteArray())
        }

    private val mBlackRightCardListener =
        View.OnClickListener {
            vibrator!!.vibrate(VIBRATING_TIME)
            write("BLACK_RIGHT".toByteArray())
        }

    private val mReset3Listener = View.OnClickListener {
        vibrator!!.vibrate(VIBRATING_TIME)
        write("RESET3".toByteArray())
    }

    private val mResetScoreListener =
        View.OnClickListener {
            vibrator!!.vibrate(VIBRATING_TIME)
            write("RESET_SCORE".toByteArray())
        }

    private val mReset1Listener = View.OnClickListener {
        vibrator!!.vibrate(VIBRATING_TIME)
        write("RESET1".toByteArray())
    }

    private val mReset2Listener = View.OnClickListener {
        vibrator!!.vibrate(VIBRATING_TIME)
        write("RESET2".toByteArray())
    }

    private val mDoubleListener = View.OnClickListener {
        vibrator!!.vibrate(VIBRATING_TIME)
        write("DOUBLE".toByteArray())
    }

    private val mAddLeftListener = View.OnClickListener {
        vibrator!!.vibrate(VIBRATING_TIME)
        write("INC_LEFT".toByteArray())
    }

    private val mSubsLeftListener = View.OnClickListener {
        vibrator!!.vibrate(VIBRATING_TIME)
        write("DEC_LEFT".toByteArray())
    }

    private val mAddRightListener = View.OnClickListener {
        vibrator!!.vibrate(VIBRATING_TIME)
        write("INC_RIGHT".toByteArray())
    }

    private val mSubsRightListener = View.OnClickListener {
        vibrator!!.vibrate(VIBRATING_TIME)
        write("DEC_RIGHT".toByteArray())
    }

    /**
     * Vibration happens only once a connection thread exists, so presses before pairing give no
     * feedback. The send still passes through write's own checks.
     */
    private val mStartListener = View.OnClickListener {
        if (connectedThread != null) {
            vibrator!!.vibrate(VIBRATING_TIME)
            start()
        }
    }

    private val mResetListener = View.OnClickListener {
        vibrator!!.vibrate(VIBRATING_TIME)
        // The explicit charset gives the same bytes as the plain toByteArray() calls above, which
        // already use UTF-8.
        write("RESET".toByteArray(Charsets.UTF_8))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For a discoverability request, Android returns the granted duration in seconds as the
        // result code and RESULT_CANCELED on refusal, so a result equal to the requested duration
        // means the user accepted.
        if (resultCode == DISCOVERABLE_DURATION) {
            // If the adapter is null or the server socket cannot be opened, the constructor
            // throws, no thread is started, and the user is told the connection failed.
            try {
                // A repeated scan replaces the earlier listener, which is closed first.
                thread?.cancel()
                thread = AcceptThread()
                thread!!.start()
                Toast.makeText(
                    this,
                    getString(R.string.waiting_for_bluetooth_connection),
                    Toast.LENGTH_LONG
                ).show()
            } catch (_: Exception) {
                Toast.makeText(this, getString(R.string.connection_failed), Toast.LENGTH_LONG).show()
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.remote)

        // Hardware volume keys adjust the media stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC)

        startButton = findViewById(R.id.start)
        startButton?.setOnClickListener(mStartListener)
        findViewById<View>(R.id.reset).setOnClickListener(mResetListener)
        findViewById<View>(R.id.addLeft).setOnClickListener(mAddLeftListener)
        findViewById<View>(R.id.substractLeft).setOnClickListener(mSubsLeftListener)

        findViewById<View>(R.id.addRight).setOnClickListener(mAddRightListener)
        findViewById<View>(R.id.substractRight).setOnClickListener(mSubsRightListener)

        findViewById<View>(R.id.doubleHitButton).setOnClickListener(mDoubleListener)

        findViewById<View>(R.id.resetTime3).setOnClickListener(mReset3Listener)
        findViewById<View>(R.id.resetTime1).setOnClickListener(mReset1Listener)
        findViewById<View>(R.id.resetTime2).setOnClickListener(mReset2Listener)
        findViewById<View>(R.id.resetScore).setOnClickListener(mResetScoreListener)

        findViewById<View>(R.id.yellowCardLeft).setOnClickListener(mYellowLeftCardListener)
        findViewById<View>(R.id.redCardLeft).setOnClickListener(mRedLeftCardListener)
        findViewById<View>(R.id.blackCardLeft).setOnClickListener(mBlackLeftCardListener)

        findViewById<View>(R.id.yellowCardRight).setOnClickListener(mYellowRightCardListener)
        findViewById<View>(R.id.redCardRight).setOnClickListener(mRedRightCardListener)
        findViewById<View>(R.id.blackCardRight).setOnClickListener(mBlackRightCardListener)

        findViewById<View>(R.id.priority).setOnClickListener(mPriorityListener)
        findViewById<View>(R.id.priorityLeft).setOnClickListener(mLeftPriorityListener)
        findViewById<View>(R.id.priorityRight).setOnClickListener(mRightPriorityListener)

        vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        mainView = findViewById(R.id.remoteLayout)
        // The system discoverability prompt appears as soon as the screen opens. Its answer
        // arrives in onActivityResult.
        bluetoothBroadcast()
    }

    public override fun onDestroy() {
        // Closing the server socket unblocks accept() and quitting the looper ends a parked wait,
        // so the accept thread can exit.
        try {
            thread?.cancel()
        } catch (_: Exception) {
        }
        try {
            connectedThread?.cancel()
        } catch (_: Exception) {
        }
        super.onDestroy()
    }

    /**
     * Drops the command silently when no client has connected yet or the connected thread's read
     * loop has ended, so buttons have no effect before pairing.
     */
    private fun write(out: ByteArray) {
        if (connectedThread == null) return
        // isAlive turns false once ConnectedThread.run returns, which happens after the socket has
        // closed.
        if (connectedThread!!.isAlive)
            connectedThread?.write(out)
    }

    private fun start() {
        write("START".toByteArray(Charsets.UTF_8))
    }

    private fun stop() {
        write("STOP".toByteArray(Charsets.UTF_8))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        val inflater = menuInflater
        inflater.inflate(R.menu.remote_tab_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The main layout is registered for a context menu only around this one call, so long
        // presses on it never open the menu otherwise.
        if (item.itemId == R.id.PairDevice) {
            registerForContextMenu(mainView)
            openContextMenu(mainView)
            unregisterForContextMenu(mainView)
        } else if (item.itemId == R.id.Standard) {
            // Standard ends this activity; nothing is sent, and onDestroy closes the listener and
            // the connection.
            finish()
        }
        return false
    }

    override fun onCreateContextMenu(
        menu: ContextMenu,
        v: View,
        menuInfo: ContextMenuInfo?
    ) {
        // The menu gets only a header and no items. Building it re-reads the adapter and, when one
        // exists, issues a new discoverability request whose result replaces the accept thread.
        menu.setHeaderTitle("Select device or repeat scan")
        val bluetoothManager = this.getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
        mBluetoothAdapter = bluetoothManager.adapter
        if (mBluetoothAdapter != null)
            bluetoothBroadcast()
        else {
            Toast.makeText(this, getString(R.string.blue_tooth_is_disabled), Toast.LENGTH_LONG)
                .show()
        }
    }

    @SuppressLint("MissingPermission")
    private fun bluetoothBroadcast() {
        val bluetoothManager = this.getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
        mBluetoothAdapter = bluetoothManager.adapter
        // The toast does not stop the method; the permission check and the discoverability request
        // still follow.
        if (mBluetoothAdapter == null) Toast.makeText(
            this,
            getString(R.string.bluetooth_is_not_supported),
            Toast.LENGTH_LONG
        )
            .show()
        // Missing BLUETOOTH_ADVERTISE is requested with request code 0. The request is
        // asynchronous, so the intent below is sent without waiting for the user's answer.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.BLUETOOTH_ADVERTISE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.BLUETOOTH_ADVERTISE),
                0
            )
        }
        val discoverableIntent = Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE).apply {
            putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, DISCOVERABLE_DURATION)
        }
        // The request code equals the duration, but onActivityResult tests only the result code.
        startActivityForResult(discoverableIntent, DISCOVERABLE_DURATION)
    }

    /**
     * Built on the UI thread in onActivityResult. The constructor opens the listening socket so
     * that a failure surfaces there as an exception rather than inside run.
     */
    inner class AcceptThread : Thread {
        private var mmServerSocket: BluetoothServerSocket? = null
        /**
         * Written by this thread in run and read by cancel from the UI thread. The Volatile
         * annotation lets cancel see the looper once it exists.
         */
        @Volatile private var mmLooper: Looper? = null

        @SuppressLint("MissingPermission")
        @Throws(IOException::class)
        constructor() : super() {
            // The service name and fixed UUID go into the SDP record, so a client must connect
            // with the same UUID. A null mBluetoothAdapter throws here, which onActivityResult's
            // catch reports.
            mmServerSocket =
                mBluetoothAdapter!!.listenUsingRfcommWithServiceRecord(
                    "FencingBoard",
                    UUID(18695992643584L, -9223371485494954757L)
                )
            // A null socket becomes an IOException so the caller's single catch handles it like
            // any other open failure.
            if (mmServerSocket == null)
                throw IOException()
        }

        @SuppressLint("MissingPermission")
        override fun run() {
            var socket: BluetoothSocket?
            Looper.prepare()
            mmLooper = Looper.myLooper()
            // Looper.loop() does not return until cancel() quits this thread's looper, so after
            // the first accepted socket this loop stays parked there and accept() is not called
            // again.
            while (true) {
                try {
                    // Blocks until a client connects. Closing the server socket from cancel(), as
                    // onDestroy does, makes accept() throw, which ends the loop; cancel() also
                    // quits the looper, so a thread parked after a connection reaches accept().
                    socket = mmServerSocket!!.accept()
                } catch (_: IOException) {
                    cancel()
                    break
                }
                // With a null socket nothing is handed off, but the thread still parks in
                // Looper.loop below.
                if (socket != null)
                    try {
                        manageConnectedSocket(socket)
                    } catch (_: Exception) {
                        // cancel closes the server socket and quits the looper before loop() runs.
                        // loop() then returns at once, the next accept() throws, and the while
                        // loop breaks.
                        cancel()
                    }
                Looper.loop()
            }
        }

        @Throws(IOException::class)
        private fun manageConnectedSocket(mmSocket: BluetoothSocket) {
            // The new thread is started at once and becomes visible to write() through the
            // activity field.
            connectedThread = ConnectedThread(mmSocket)
            connectedThread!!.start()
        }

        fun cancel() {
            try {
                // Never null here, because the constructor throws when the socket could not be
                // opened. Close errors are ignored since cancel can run several times.
                mmServerSocket!!.close()
            } catch (_: Exception) {
            }
            mmLooper?.quit()
        }
    }

    /**
     * Owns the single client socket. The UI thread writes through write() while run sits in a
     * blocking read on the same socket.
     */
    private inner class ConnectedThread(private val mmSocket: BluetoothSocket) : Thread() {
        private val mmInStream: InputStream
        private val mmOutStream: OutputStream

        override fun run() {
            // Incoming bytes are read into this buffer and discarded. The loop serves only to
            // notice a broken link, because read throws once the socket is closed or the
            // connection drops.
            val buffer = ByteArray(1024)
            while (true) {
                try {
                    mmInStream.read(buffer) //blocking read
                } catch (e: Exception) {
                    break
                }
            }
            cancel()
            // Ends the remote screen after the link is gone; onDestroy then closes the listener
            // and this socket again, with errors ignored.
            finish()
        }

        fun write(out: ByteArray) {
            try {
                // Runs on the caller's thread, which is the UI thread for every button. On failure
                // the socket is closed, which also makes the pending read in run throw and the
                // activity finish.
                mmOutStream.write(out)
            } catch (e: Exception) {
                cancel()
            }
        }

        fun cancel() {
            try {
                // Closing unblocks the read in run. Errors are ignored because write failures, the
                // end of run and onDestroy can each call this.
                mmSocket.close()
            } catch (e: Exception) {
            }
        }

        /**
         * Both streams are fetched once, before start() is called, and are used for the life of
         * the socket.
         */
        init {
            mmInStream = mmSocket.inputStream
            mmOutStream = mmSocket.outputStream
        }
    }

    companion object {
        /**
         * Seconds of discoverability that bluetoothBroadcast asks for. onActivityResult compares
         * the result code against it.
         */
        private const val DISCOVERABLE_DURATION = 300
        /**
         * Vibration length in milliseconds, passed to Vibrator.vibrate on each button press.
         */
        private const val VIBRATING_TIME: Long = 50
    }
}
