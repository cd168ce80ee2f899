/*
 * Runs a fencing scoreboard on an Android screen: a countdown clock, two scores, priority markers
 * and card colours, all changed by integer commands that arrive from a remote device over a
 * Bluetooth RFCOMM link. Nothing is built until permissions are granted: onCreate checks them, and
 * only setup() inflates the layout, registers the discovery receiver and resets the score and
 * time. A scan fills scannedDevices through the receiver, and after 12 seconds a context menu
 * lists them. Choosing one starts ConnectThread, which connects the socket and hands it, with
 * _handler, to a ConnectedControlThread. _handler runs on the main thread and maps each message
 * code to the score, clock, priority and card methods, and most codes stop the clock first.
 */
package com.melrilor.fencing

import android.Manifest
import android.app.AlertDialog
import android.app.ProgressDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.preference.PreferenceManager
import android.util.Log
import android.view.ContextMenu
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import java.io.IOException
import java.util.Random
import java.util.UUID

class ScoringServer : AppCompatActivity() {
    /**
     * Selects which connected-thread slot is used. Only CONTROL is handled, so
     * getConnectedThreadByType returns null for any other value.
     */
    private var currentThreadType = 0
    private var bluetoothAdapter: BluetoothAdapter? = null
    private var yellow = false
    private var black = false
    /**
     * The countdown view. It stays null until setup() finds it, which is why every clock call
     * checks for null.
     */
    private var mChronometer: MyCountDownTimer? = null
    private var chronometerScale: AutoScaleCommand? = null
    private var delimeterView: TextView? = null
    private var leftScoreView: TextView? = null
    private var leftPriorityView: TextView? = null
    private var rightScoreView: TextView? = null
    private var rightPriorityView: TextView? = null
    private var leftCardView: TextView? = null
    private var rightCardView: TextView? = null
    private var leftScoreScale: AutoScaleCommand? = null
    private var rightScoreScale: AutoScaleCommand? = null
    /**
     * Plain counters with no bounds. decLeft/decRight can take them below zero.
     */
    private var rightScore = 0
    private var leftScore = 0
    /**
     * Tracks whether the clock is running. start() flips it, while stop() only ever clears it.
     */
    private var started = false
    /**
     * Margins passed to every AutoScaleCommand created here, so all scaled views share the same
     * spacing.
     */
    private val hgap = 5.0f
    private val vgap = 5.0f
    /**
     * The current outgoing connection attempt. connectToDevice replaces it each time, and
     * onDestroy cancels it.
     */
    private var thread: ConnectThread? = null
    /**
     * The priority result dialog. priority() checks it to close an open dialog instead of drawing
     * again.
     */
    private var alert: AlertDialog? = null
    private var mainView: View? = null
    /**
     * Text used to find the device to connect to. setup() loads it from preferences, a
     * context-menu choice overwrites it, and it is saved after a successful connection.
     */
    private var deviceName: String? = null
    private var pDialog: ProgressDialog? = null
    /**
     * Written by ConnectThread on its own thread and read on the main thread. It is cleared on
     * INTERRUPTED_MESSAGE and when the user confirms a reconnect.
     */
    private var connectedControlThread: ConnectedThread? = null
    private var pairedDeviceView: TextView? = null
    /**
     * Cleared at the start of each scan and appended to by mReceiver. Its order gives the
     * context-menu item ids.
     */
    private val scannedDevices: MutableList<BluetoothDevice?> = ArrayList()

    /**
     * Looks up the adapter once through BluetoothManager and caches it. Later calls return the
     * cached value, which may be null on hardware without Bluetooth.
     */
    private fun getBluetoothAdapter(): BluetoothAdapter?{
        if (bluetoothAdapter == null){
            val bluetoothManager = getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
            bluetoothAdapter = bluetoothManager.adapter
        }
        return bluetoothAdapter
    }
    /**
     * Of the actions registered in setup(), only ACTION_FOUND is acted on. Each such broadcast
     * appends its device, so the list keeps the order of discovery.
     */
    private val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND == action) {
                // Get the BluetoothDevice object from the Intent
                val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                scannedDevices.add(device)
            }
        }
    }

    /**
     * Finishes the activity. It is also used when permissions are refused.
     */
    private fun onBack() {
        finish()
    }

    /**
     * With no control link, this marks the control slot and starts a scan. With a link, it asks
     * before dropping it. Confirming cancels and clears the link but starts no scan, so choosing
     * Remote again then takes the scan branch.
     */
    private fun onRemote() {
        if (connectedControlThread == null) {
            currentThreadType = CONTROL
            registerForContextMenu(mainView)
            scanForBluetoothDevices()
        } else {
            val dialogService = DialogService(this)
            dialogService.confirm("The control device is already connected. Reconnect?", "Yes", "No",
                { dialog, _ ->
                    connectedControlThread?.cancel()
                    connectedControlThread = null
                    currentThreadType = CONTROL
                    registerForContextMenu(mainView)
                    dialog.cancel()
                },
                { dialog, _ -> dialog.cancel() }
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Re-runs text scaling after a configuration change such as rotation. Each rescale is posted
     * with a 1000 ms delay instead of running at once, so it measures the views after the new
     * layout pass. The priority views are not rescaled here.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (mChronometer != null) {
            mChronometer!!.postDelayed({
                chronometerScale = AutoScaleCommand(
                    mChronometer!!, hgap, vgap
                )
                chronometerScale!!.execute()
            }, 1000)
        }
        if (leftScoreView != null) {
            leftScoreView!!.postDelayed({
                leftScoreScale = AutoScaleCommand(
                    leftScoreView!!, hgap,
                    vgap
                )
                leftScoreScale!!.execute()
            }, 1000)
        }
        if (delimeterView != null) {
            delimeterView!!.postDelayed({
                AutoScaleCommand(
                    delimeterView!!, hgap,
                    vgap
                ).execute()
            }, 1000)
        }
        if (rightScoreView != null) {
            rightScoreView!!.postDelayed({
                rightScoreScale = AutoScaleCommand(
                    rightScoreView!!, hgap, vgap
                )
                rightScoreScale!!.execute()
            }, 1000)
        }
    }

    /**
     * Reads the default shared preferences and returns null if nothing has ever been saved.
     */
    val lastConnectedDeviceName: String?
        get() {
            val preferences = PreferenceManager.getDefaultSharedPreferences(this)
            return preferences.getString(LAST_CONNECTED_DEVICE, null)
        }

    /**
     * Writes only while the field deviceName is non-null. apply() stores the value asynchronously.
     */
    private fun saveLastConnectedDeviceName(deviceExtendedName: String?) {
        if (deviceName != null) {
            val preferences = PreferenceManager.getDefaultSharedPreferences(this)
            val editor = preferences.edit()
            editor.putString(LAST_CONNECTED_DEVICE, deviceExtendedName)
            editor.apply()
        }
    }

    /**
     * Does not set a layout. setup() runs here only if the permissions are already granted;
     * otherwise it runs from onRequestPermissionsResult.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        checkAndRequestPermissions()
    }

    /**
     * The layout is set before any findViewById call. Each AutoScaleCommand is posted rather than
     * run directly, so it runs after the views have been measured.
     */
    private fun setup() {
        deviceName = lastConnectedDeviceName
        setContentView(R.layout.server)
        // Register the BroadcastReceiver
        val filter = IntentFilter(BluetoothDevice.ACTION_FOUND)
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST)
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        filter.addAction(BluetoothDevice.EXTRA_DEVICE)
        filter.addAction(BluetoothDevice.EXTRA_BOND_STATE)
        registerReceiver(mReceiver, filter)
        setVolumeControlStream(AudioManager.STREAM_MUSIC)

        // A null check guards the clock and the left and right scores, but the priority views
        // below are dereferenced with !! and must exist in the layout.
        mChronometer = findViewById(R.id.serverChronometer)
        if (mChronometer != null) {
            mChronometer!!.post {
                chronometerScale = AutoScaleCommand(
                    mChronometer!!, hgap, vgap
                )
                chronometerScale!!.execute()
            }
        }
        pairedDeviceView = findViewById(R.id.pairedDevice)
        leftScoreView = findViewById(R.id.serverLeftScore)
        if (leftScoreView != null) {
            leftScoreView!!.post {
                leftScoreScale = AutoScaleCommand(
                    leftScoreView!!, hgap, vgap
                )
                leftScoreScale!!.execute()
            }
        }
        delimeterView = findViewById(R.id.serverDelimeterView)
        if (delimeterView != null) {
            delimeterView!!.post { AutoScaleCommand(delimeterView!!, hgap, vgap).execute() }
        }
        rightScoreView = findViewById(R.id.serverRightScore)
        if (rightScoreView != null) {
            rightScoreView!!.isClickable = true
        }
        // This runnable is posted after the left score's, so leftScoreScale already exists when it
        // runs. The right score reuses the left score's maximum text height and width, so both
        // scores draw at the same size.
        if (rightScoreView != null) {
            rightScoreView!!.post { rightScoreScale = AutoScaleCommand(rightScoreView!!, hgap, vgap,
                leftScoreScale!!.maxTextHeight, leftScoreScale!!.maxTextWidth)
                rightScoreScale!!.execute()
            }
        }
        leftPriorityView = findViewById(R.id.serverLeftPriority)
        leftPriorityView!!.isClickable = true
        leftPriorityView!!.post{ AutoScaleCommand(leftPriorityView!!, hgap, vgap).execute() }
        rightPriorityView = findViewById(R.id.serverRightPriority)
        rightPriorityView!!.isClickable = true
        rightPriorityView!!.post{ AutoScaleCommand(rightPriorityView!!, hgap, vgap).execute() }
        leftCardView = findViewById(R.id.serverLeftCard)
        rightCardView = findViewById(R.id.serverRightCard)
        // resetScore needs both score views, and resetTime sets the clock to STARTING_TIME. Both
        // depend on the lookups above.
        resetScore()
        resetTime()
        // Kept as the anchor view for the device context menu in scanForBluetoothDevices and
        // onRemote.
        mainView = findViewById(R.id.serverLayout)
        setContentView(mainView)
    }

    /**
     * Tries to reconnect on every resume. On the first start, before permissions are granted,
     * deviceName is still null, so this only shows the cannot_connect toast.
     */
    public override fun onResume() {
        super.onResume()
        connectToLastUsed()
    }

    /**
     * If Bluetooth is off, this launches the enable request and the menu has only its title.
     * Otherwise each scanned device gets an item whose id is its list index, followed by a
     * repeat-scan item. For example, with two devices the ids are 0 and 1, and repeat scan is 2.
     */
    override fun onCreateContextMenu(
        menu: ContextMenu, v: View,
        menuInfo: ContextMenu.ContextMenuInfo?
    ) {
        menu.setHeaderTitle(getString(R.string.select_device_or_repeat_scan))
        if (getBluetoothAdapter() != null) {
            if (!getBluetoothAdapter()!!.isEnabled) {
                val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                startActivityForResult(enableBtIntent, BLUETOOTH_ENABLED)
            } else {
                var index = 0
                for (device in scannedDevices) {
                    menu.add(0, index, index, getDeviceName(device))
                    index++
                }
                val repeatScan = getString(R.string.repeat_scan)
                menu.add(0, index, index, repeatScan)
            }
        } else {
            Toast.makeText(this, getString(R.string.blue_tooth_is_disabled), Toast.LENGTH_LONG).show()
        }
    }

    // Prefers the alias, then the name, then the hardware address
    private fun getDeviceName(device: BluetoothDevice?): String? {
        return device?.alias ?: device?.name ?: device?.address
    }

    /**
     * Maps a slot type to its live connection. Only CONTROL has a slot, so any other type gives
     * null.
     */
    fun getConnectedThreadByType(currentType: Int): ConnectedThread? {
        return when (currentType) {
            CONTROL -> connectedControlThread
            else -> null
        }
    }

    /**
     * Items are matched by title, not by id. A title equal to the repeat_scan string starts a new
     * scan. Any other title becomes deviceName, and the first scanned device that isSelectedDevice
     * accepts is connected. If none matches, nothing connects, but deviceName keeps the new title.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean {
        val repeatScan = getString(R.string.repeat_scan)
        if (!repeatScan.contentEquals(item.title)) {
            val selectedName = item.title.toString()
            deviceName = selectedName
            for (device in scannedDevices) {
                Log.v(this::class.java.name, "scanned device - " + device!!.name + "-" + device.address)
                if (isSelectedDevice(device, deviceName ?: "")) {
                    connectToDevice(device)
                    return true
                }
            }
            return true
        }
        scanForBluetoothDevices()
        return true
    }

    /**
     * Case-insensitive match of the whole text against the device's menu title, name or address.
     * For example, the text "My Remote" matches a device named "my remote" but not one named
     * "remote".
     */
    private fun isSelectedDevice(
        device: BluetoothDevice,
        deviceName: String
    ): Boolean {
        return deviceName.equals(getDeviceName(device), true) ||
                (device.name != null && deviceName.equals(device.name, true)) ||
                (device.address != null && deviceName.equals(device.address, true))
    }

    /**
     * Shows a progress dialog that cannot be cancelled and starts the thread. The outcome is
     * judged only once, 5000 ms later: if no control thread exists by then, the label shows
     * connection_failed. Otherwise it shows the device name, which is also saved for the next
     * automatic reconnect.
     */
    private fun connectToDevice(device: BluetoothDevice) {
        thread = ConnectThread(device)
        pDialog = ProgressDialog
            .show(this, getString(R.string.connecting), "Please wait", true, false)
        // Created on the main thread, so the delayed check runs there and can touch the views and
        // dialog.
        Handler().postDelayed({
            pDialog?.dismiss()
            if (getConnectedThreadByType(currentThreadType) != null) {
                if (pairedDeviceView != null) pairedDeviceView!!.text =
                    String.format("%s%s", getString(R.string.connected_to), deviceName)
                saveLastConnectedDeviceName(deviceName)
            } else {
                if (pairedDeviceView != null) pairedDeviceView!!.text = getString(R.string.connection_failed)
            }
        }, 5000)
        thread?.start()
    }

    /**
     * Clears the old results, starts discovery, and after a fixed 12000 ms wait dismisses the
     * dialog and opens the device menu over whatever mReceiver collected in that time.
     */
    private fun scanForBluetoothDevices() {
        scannedDevices.clear()
        if (getBluetoothAdapter() != null) {
            getBluetoothAdapter()!!.startDiscovery()
        }
        pDialog = ProgressDialog
            .show(this, getString(R.string.scanning), getString(R.string.please_wait), true, false)
        Handler().postDelayed({
            if (pDialog != null) pDialog!!.dismiss()
            setContentView(mainView)
            // openContextMenu needs the view registered. Unregistering right after keeps a normal
            // long-press on the scoreboard from opening the menu later.
            registerForContextMenu(mainView)
            openContextMenu(mainView)
            unregisterForContextMenu(mainView)
        }, 12000)
    }

    /**
     * Request a permission if was not given.
     *
     * @param permissions to check and request
     */
    private fun requestPermission(vararg permissions: String) {
        for (permission in permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission)
                != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(this, arrayOf(permission), 0)
            }
        }
    }

    /**
     * Runs only with a saved or chosen deviceName and an adapter. If Bluetooth is off, it shows a
     * toast and stops. Only already-bonded devices are searched; if none matches, nothing happens
     * and no message is shown.
     */
    private fun connectToLastUsed() {
        if (deviceName != null && getBluetoothAdapter() != null) {
            if (!getBluetoothAdapter()!!.isEnabled) {
                Toast.makeText(this, getString(R.string.cannot_connect), Toast.LENGTH_LONG).show()
                return
            }
            // Only bonded devices are considered, and the first matching one is connected.
            for (device in getBluetoothAdapter()!!.bondedDevices) {
                if (isSelectedDevice(device, deviceName ?: "")) {
                    connectToDevice(device)
                    break
                }
            }
        } else {
            val toastText = getString(R.string.cannot_connect)
            Toast.makeText(this, toastText, Toast.LENGTH_LONG).show()
        }
    }

    public override fun onDestroy() {
        // The receiver is only registered once setup() has run
        try { unregisterReceiver(mReceiver) } catch (ignored: IllegalArgumentException) {}
        // Both threads are cancelled and any error is ignored, so the sockets are closed while the
        // activity is being torn down.
        if (thread != null) {
            try { thread?.cancel() } catch (ignored: Exception) {}
        }
        if (connectedControlThread != null) {
            try { connectedControlThread?.cancel() } catch (ignored: Exception) {}
        }
        super.onDestroy()
    }

    /**
     * Acts as a toggle: a call while the result dialog is showing just closes it. Otherwise
     * nextInt(2) picks a side: 0 gives the left priority marker in yellow, 1 gives the right.
     */
    fun priority() {
        if (alert != null && alert!!.isShowing) {
            alert!!.cancel()
            return
        }

        val rand = Random()
        val priority = rand.nextInt(2)
        val alertDialog = AlertDialog.Builder(this)
        if (priority == 0) {
            alertDialog.setMessage(getString(R.string.priority_left))
            switchLeftPriority(R.color.solid_yellow)
        } else {
            alertDialog.setMessage(getString(R.string.priority_right))
            switchRightPriority(R.color.solid_yellow)
        }
        alert = alertDialog.create()
        alert?.show()
    }

    /**
     * With a colour id, sets that colour. With null, flips between solid_yellow and blackish by
     * comparing resolved colour ints. The left marker is always set to blackish, so after either
     * switch call at most one side shows yellow.
     */
    private fun switchRightPriority(colorId: Int?) {
        if (colorId != null) rightPriorityView!!.setTextColor(resources.getColor(colorId)) else rightPriorityView!!.setTextColor(
            if (rightPriorityView!!.currentTextColor == resources.getColor(R.color.solid_yellow)) resources.getColor(
                R.color.blackish
            ) else resources.getColor(R.color.solid_yellow)
        )
        leftPriorityView!!.setTextColor(resources.getColor(R.color.blackish))
    }

    /**
     * Mirror of switchRightPriority, with the sides swapped. The right marker is forced to
     * blackish.
     */
    private fun switchLeftPriority(colorId: Int?) {
        if (colorId != null) leftPriorityView!!.setTextColor(resources.getColor(colorId)) else leftPriorityView!!.setTextColor(
            if (leftPriorityView!!.currentTextColor == resources.getColor(R.color.solid_yellow)) resources.getColor(
                R.color.blackish
            ) else resources.getColor(R.color.solid_yellow)
        )
        rightPriorityView!!.setTextColor(resources.getColor(R.color.blackish))
    }

    /**
     * Pressing the colour the card already has clears it, and any other colour replaces it. The
     * card view's background must be a ColorDrawable, or the cast throws ClassCastException. The
     * same rule applies to all six card methods.
     */
    fun leftYellow() {
        val color = (leftCardView!!.background.current as ColorDrawable).color
        if (color == resources.getColor(R.color.solid_yellow)) {
            leftCardClear()
        }else {
            leftCardView!!.setBackgroundColor(resources.getColor(R.color.solid_yellow))
        }
    }

    fun leftRed() {
        val color = (leftCardView!!.background.current as ColorDrawable).color
        if (color == resources.getColor(R.color.solid_red)) {
            leftCardClear()
        }else {
            leftCardView!!.setBackgroundColor(resources.getColor(R.color.solid_red))
        }
    }

    /**
     * A black card uses blackish, not the black used for clearing, so a cleared card and a black
     * card compare as different colours.
     */
    fun leftBlack() {
        val color = (leftCardView!!.background.current as ColorDrawable).color
        if (color == resources.getColor(R.color.blackish)) {
            leftCardClear()
        } else {
            leftCardView!!.setBackgroundColor(resources.getColor(R.color.blackish))
        }
    }

    fun rightYellow() {
        val color = (rightCardView!!.background.current as ColorDrawable).color
        if (color == resources.getColor(R.color.solid_yellow)) {
            rightCardClear()
        }else {
            rightCardView!!.setBackgroundColor(resources.getColor(R.color.solid_yellow))
        }
    }

    fun rightRed() {
        val color = (rightCardView!!.background.current as ColorDrawable).color
        if (color == resources.getColor(R.color.solid_red)) {
            rightCardClear()
        }else {
            rightCardView!!.setBackgroundColor(resources.getColor(R.color.solid_red))
        }
    }

    fun rightBlack() {
        val color = (rightCardView!!.background.current as ColorDrawable).color
        if (color == resources.getColor(R.color.blackish)) {
            rightCardClear()
        } else {
            rightCardView!!.setBackgroundColor(resources.getColor(R.color.blackish))
        }
    }

    /**
     * Clearing paints plain black, which none of the three card toggles treats as its own colour.
     */
    private fun rightCardClear() {
        rightCardView?.setBackgroundColor(resources.getColor(R.color.black))
    }

    private fun leftCardClear() {
        leftCardView?.setBackgroundColor(resources.getColor(R.color.black))
    }

    /**
     * Both score views must be non-null, because they are dereferenced with !!.
     */
    private fun resetScore() {
        rightScore = 0
        leftScore = 0
        rightScoreView!!.text = rightScore.toString()
        leftScoreView!!.text = leftScore.toString()
    }

    /**
     * Sets a starting time of 60, turns the final sound on and restarts the base from now. The
     * clock is not started; the next START_MESSAGE does that.
     */
    protected fun reset1() {
        if (mChronometer != null) {
            mChronometer!!.setStartingTime(60L)
        }
        if (mChronometer != null) {
            mChronometer!!.setFinalSound(true)
        }
        if (mChronometer != null) {
            mChronometer!!.setBase(SystemClock.elapsedRealtime())
        }
    }

    /**
     * Same as reset1 but with a starting time of 120.
     */
    protected fun reset2() {
        if (mChronometer != null) {
            mChronometer!!.setStartingTime(120L)
        }
        if (mChronometer != null) {
            mChronometer!!.setFinalSound(true)
        }
        if (mChronometer != null) {
            mChronometer!!.setBase(SystemClock.elapsedRealtime())
        }
    }

    private fun makeBeepSound() {
        val mediaPlayer = MediaPlayer.create(this, R.raw.beep)
        if (mediaPlayer != null) {
            mediaPlayer.isLooping = false
            mediaPlayer.setOnCompletionListener { it.release() }
            mediaPlayer.start()
        }
    }

    /**
     * Restores STARTING_TIME and restarts the base, but leaves the final-sound setting as the last
     * reset left it.
     */
    private fun resetTime() {
        if (mChronometer != null) {
            mChronometer!!.setStartingTime(STARTING_TIME)
        }
        if (mChronometer != null) {
            mChronometer!!.setBase(SystemClock.elapsedRealtime())
        }
    }

    /**
     * Each call flips the running state, so one START_MESSAGE both starts and pauses the clock.
     */
    private fun start() {
        started = if (started) {
            if (mChronometer != null) mChronometer!!.stop()
            false
        } else {
            if (mChronometer != null) mChronometer!!.start()
            true
        }
    }

    /**
     * Does nothing when the clock is already stopped, so the many stop() calls in _handler are
     * harmless.
     */
    private fun stop() {
        if (!started) return
        if (mChronometer != null) mChronometer!!.stop()
        started = false
    }

    /**
     * The scale command re-runs after every change because the number of digits can change, for
     * example going from 9 to 10.
     */
    private fun incLeft() {
        leftScore++
        if (leftScoreView != null) leftScoreView!!.text = leftScore.toString()
        if (leftScoreScale != null) leftScoreScale!!.execute()
    }

    private fun decLeft() {
        leftScore--
        if (leftScoreView != null) leftScoreView!!.text = leftScore.toString()
        if (leftScoreScale != null) leftScoreScale!!.execute()
    }

    private fun incRight() {
        rightScore++
        if (rightScoreView != null) rightScoreView!!.text = rightScore.toString()
        if (rightScoreScale != null) rightScoreScale!!.execute()
    }

    private fun decRight() {
        rightScore--
        if (rightScoreView != null) rightScoreView!!.text = rightScore.toString()
        if (rightScoreScale != null) rightScoreScale!!.execute()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        val inflater = menuInflater
        inflater.inflate(R.menu.server_tab_menu, menu)
        return true
    }

    /**
     * Every menu action stops the clock first. The result always comes from super, whatever branch
     * ran.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            item.itemId == R.id.Remote -> {
                stop()
                onRemote()
            }
            item.itemId == R.id.Reconnect -> {
                stop()
                onReconnect()
            }
            item.itemId == R.id.Back -> {
                stop()
                onBack()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun onReconnect() {
        connectToLastUsed()
    }

    fun permissionRequiredDialog(permission: String) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage("Permission $permission is required. Please allow it in the settings")
            .setCancelable(true)
            .setPositiveButton(
                "Ok"
            ) { dialog, id -> dialog.cancel() }
        val alert = builder.create()
        alert.show()
    }

    /**
     * Checks the required permissions and runs setup once they are granted, otherwise requests them.
     */
    private fun checkAndRequestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (checkSelfPermission(Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    setup()
            } else {
                requestPermissions(arrayOf<String>(Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION), 0)
            }
        } else {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED) {
                setup()
            } else {
                requestPermissions(arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_ADMIN),
                    0)
            }
        }
    }

    /**
     * Setup runs only when every requested permission is granted; otherwise the activity finishes.
     */
    public override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>, grantResults: IntArray
    ) {
        // An empty grantResults, as when the request is interrupted, counts as refused and
        // finishes the activity. So does any single denial.
        when (requestCode) {
            0 -> if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                setup()
            } else {
                onBack()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun getBondedDevices() {
        if (checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        getBluetoothAdapter()?.bondedDevices
    }

    /**
     * A client-side connection attempt. The socket is created in the constructor on the calling
     * thread, and run() connects it on this thread.
     */
    private inner class ConnectThread(device: BluetoothDevice?) : Thread() {
        private val mmSocket: BluetoothSocket?
        private val mmDevice: BluetoothDevice?
        @Volatile private var mmLooper: Looper? = null

        init {
            mmDevice = device
            var tmp: BluetoothSocket? = null
            try {
                if (mmDevice != null) {
                    // The remote device must offer a service record with this same UUID. If
                    // creation fails, mmSocket stays null.
                    tmp = mmDevice.createRfcommSocketToServiceRecord(UUID(18695992643584L, -9223371485494954757L))
                }
            } catch (ignored: IOException) {
            }
            mmSocket = tmp
        }

        @Throws(IOException::class)
        private fun manageConnectedSocket(socket: BluetoothSocket?) {
            try {
               if (currentThreadType == CONTROL){
                    connectedControlThread = ConnectedControlThread(socket!!, _handler)
                   if (connectedControlThread != null){
                       connectedControlThread!!.start()
                   }
                }
            } catch (e: IOException) {
                Toast.makeText(
                    this@ScoringServer, getString(R.string.bluetooth_socket_has_not_been_connected),
                    Toast.LENGTH_LONG
                ).show()
                throw e
            }
        }

        /**
         * Discovery is cancelled first because an ongoing scan slows down a Bluetooth connection.
         */
        override fun run() {
            getBluetoothAdapter()?.cancelDiscovery()
            // Prepared before connecting, so manageConnectedSocket can show a Toast from this
            // thread and cancel() can later quit the loop.
            Looper.prepare()
            mmLooper = Looper.myLooper()
            try {
                mmSocket?.connect()
                manageConnectedSocket(mmSocket)
            } catch (e: Exception) {
                try {
                    mmSocket?.close()
                } catch (ignored: IOException) {
                }
                return
            }
            // Reached only after a successful connect. It keeps this thread alive for its looper
            // until cancel() quits it.
            Looper.loop()
        }

        /**
         * Closes the client socket and ends this thread's looper.
         */
        fun cancel() {
            try {
                mmSocket?.close()
            } catch (ignored: IOException) {
            }
            mmLooper?.quit()
        }
    }

    /**
     * The message codes are the msg.what values that _handler dispatches on. BLUETOOTH_ENABLED is
     * the request code for the enable-Bluetooth prompt, and CONTROL is the only slot type
     * currentThreadType uses.
     */
    companion object {
        const val RESET_MESSAGE = 21
        const val RESET_SCORE_MESSAGE = 17
        const val RESET1_MESSAGE = 16
        const val RESET2_MESSAGE = 36
        const val RESET3_MESSAGE = 18
        const val DOUBLE_MESSAGE = 15
        const val DEC_RIGHT_MESSAGE = 12
        const val INC_RIGHT_MESSAGE = 13
        const val INC_LEFT_MESSAGE = 14
        const val DEC_LEFT_MESSAGE = 20
        const val START_MESSAGE = 10
        const val STOP_MESSAGE = 11
        const val PRIORITY_MESSAGE = 19
        const val BLUETOOTH_ENABLED_ON_CREATE = 301
        const val BLUETOOTH_ENABLED = 300
        const val RIGHT_PRIORITY_MESSAGE = 28
        const val LEFT_PRIORITY_MESSAGE = 27
        const val RED_MESSAGE = 23
        const val YELLOW_MESSAGE = 22
        const val BLACK_MESSAGE = 24
        const val LEFT_RED_MESSAGE = 30
        const val LEFT_YELLOW_MESSAGE = 29
        const val LEFT_BLACK_MESSAGE = 31
        const val RIGHT_RED_MESSAGE = 33
        const val RIGHT_YELLOW_MESSAGE = 32
        const val RIGHT_BLACK_MESSAGE = 34
        const val CONNECTED_MESSAGE = 25
        const val INTERRUPTED_MESSAGE = 26
        const val STARTING_TIME = 180L
        const val LAST_CONNECTED_DEVICE = "LAST_CONNECTED_DEVICE"
        const val CONTROL = 0
        const val STOP_RESULT_RED = 1010
        const val STOP_RESULT_BLACK = 1011
        const val STOP_RESULT_YELLOW = 1012
    }

    /**
     * Created with the activity on the main thread, so messages sent by the connected thread run
     * on the UI thread. Codes not listed are ignored.
     */
    var _handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                START_MESSAGE -> start()
                STOP_MESSAGE -> stop()
                INC_LEFT_MESSAGE -> {
                    stop()
                    incLeft()
                }
                DEC_LEFT_MESSAGE -> {
                    stop()
                    decLeft()
                }
                INC_RIGHT_MESSAGE -> {
                    stop()
                    incRight()
                }
                DEC_RIGHT_MESSAGE -> {
                    stop()
                    decRight()
                }
                // A double hit adds one point to each side.
                DOUBLE_MESSAGE -> {
                    stop()
                    incRight()
                    incLeft()
                }
                // Restores both the clock and the score. RESET_SCORE_MESSAGE and RESET3_MESSAGE
                // each restore only one of them.
                RESET_MESSAGE -> {
                    stop()
                    resetTime()
                    resetScore()
                }
                RESET_SCORE_MESSAGE -> {
                    stop()
                    resetScore()
                }
                RESET1_MESSAGE -> {
                    stop()
                    reset1()
                }
                RESET2_MESSAGE -> {
                    stop()
                    reset2()
                }
                RESET3_MESSAGE -> {
                    stop()
                    resetTime()
                }
                PRIORITY_MESSAGE -> {
                    stop()
                    priority()
                }
                RIGHT_PRIORITY_MESSAGE -> {
                    stop()
                    switchRightPriority(null)
                }
                LEFT_PRIORITY_MESSAGE -> {
                    stop()
                    switchLeftPriority(null)
                }
                LEFT_BLACK_MESSAGE -> {
                    stop()
                    leftBlack()
                }
                LEFT_RED_MESSAGE -> {
                    stop()
                    leftRed()
                }
                LEFT_YELLOW_MESSAGE -> {
                    stop()
                    leftYellow()
                }
                RIGHT_BLACK_MESSAGE -> {
                    stop()
                    rightBlack()
                }
                RIGHT_RED_MESSAGE -> {
                    stop()
                    rightRed()
                }
                RIGHT_YELLOW_MESSAGE -> {
                    stop()
                    rightYellow()
                }
                // Updates only the label and its colour. connectedControlThread is set elsewhere,
                // in ConnectThread.
                CONNECTED_MESSAGE -> {
                    if (pairedDeviceView != null) pairedDeviceView!!.setText(R.string.remote_connected_message)
                    if (pairedDeviceView != null) pairedDeviceView!!.setBackgroundColor(resources.getColor(R.color.green))
                }
                // Clearing connectedControlThread makes the next Remote choice scan right away
                // instead of asking to reconnect.
                INTERRUPTED_MESSAGE -> {
                    Toast.makeText(
                        this@ScoringServer, getString(R.string.interrupted),
                        Toast.LENGTH_LONG
                    ).show()
                    stop()
                    if (pairedDeviceView != null) pairedDeviceView!!.text = getString(R.string.connect_message)
                    if (pairedDeviceView != null) pairedDeviceView!!.setBackgroundColor(resources.getColor(R.color.red))
                    connectedControlThread = null
                }
            }
            super.handleMessage(msg)
        }
    }
}
