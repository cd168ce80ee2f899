/*
 * Tests the scoreboard activity that connects out to a remote over RFCOMM and obeys text commands
 * read from that link. setUp clears the recorder, grants the Bluetooth and location permissions,
 * enables the adapter and names two fake devices; scan runs the Remote menu's discovery by
 * broadcasting both devices as found, and connect picks the remote from the resulting list. The
 * test then plays the remote by writing into the client socket the recorder captured, waiting on
 * the board's views because commands are handled on the app's reading thread. unreachable makes
 * that socket closed before the app connects, to exercise failures.
 */
package com.melrilor.fencing

import android.Manifest
import android.app.AlertDialog
import android.app.ProgressDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.preference.PreferenceManager
import android.widget.PopupMenu
import android.widget.TextView
import com.melrilor.fencing.BluetoothRecorder.clients
import com.melrilor.fencing.BluetoothRecorder.idle
import com.melrilor.fencing.BluetoothRecorder.send
import com.melrilor.fencing.BluetoothRecorder.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [BluetoothRecorder.Adapter::class, BluetoothRecorder.Device::class])
class ScoringServerTest {
    /**
     * Four permissions in this order; the tests answer permission requests with four results in
     * the same order.
     */
    private val permissions = arrayOf(
        Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_CONNECT,
        Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION
    )
    /**
     * A getter so each use fetches the default adapter, which the shadow supplies.
     */
    private val adapter get() = BluetoothAdapter.getDefaultAdapter()
    private lateinit var remote: BluetoothDevice
    private lateinit var other: BluetoothDevice

    @Before
    fun setUp() {
        BluetoothRecorder.reset()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
        adapter.enable()
        // The names become the list titles; the remote's MAC is the one later recorded as the
        // connected device.
        remote = adapter.getRemoteDevice("00:11:22:33:44:55").also { shadowOf(it).setName("Fencing remote") }
        other = adapter.getRemoteDevice("66:77:88:99:AA:BB").also { shadowOf(it).setName("Headset") }
    }

    private fun launch(): ScoringServer {
        val server = Robolectric.buildActivity(ScoringServer::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return server
    }

    private fun ScoringServer.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun ScoringServer.selectMenu(id: Int) {
        val menu = PopupMenu(this, null).menu
        onCreateOptionsMenu(menu)
        onOptionsItemSelected(menu.findItem(id))
    }

    /** Runs the Remote menu's scan, in which the remote and another device are found. */
    private fun ScoringServer.scan(): AlertDialog {
        selectMenu(R.id.Remote)
        assertTrue(adapter.isDiscovering)
        // The other device is found first, so the list reads Headset, Fencing remote, then the
        // repeat-scan entry, and index 1 is the remote.
        for (device in listOf(other, remote)) {
            sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
        }
        // Idling 12 s lets the discovery period run out, after which the device list dialog
        // replaces the progress dialog.
        idle(12)
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    /** A scoreboard connected to the remote through the Remote menu; returns its end of the link. */
    private fun ScoringServer.connect(): BluetoothSocket {
        // Counts live ConnectedControlThread instances; waiting for the count to rise ensures the
        // board is reading before the test sends anything.
        val listening = { Thread.getAllStackTraces().keys.count { it is ConnectedControlThread } }
        val before = listening()
        shadowOf(scan()).clickOnItem(1)
        waitFor { text(R.id.pairedDevice) == getString(R.string.remote_connected_message) && listening() > before }
        // The most recent client is the socket created for this connection.
        return clients.last().socket
    }

    @Test
    fun startNeedsTheBluetoothPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(*permissions)
        val refused = launch()
        assertEquals(permissions.toList(), shadowOf(refused).lastRequestedPermission.requestedPermissions.toList())
        // With every permission denied the board finishes, and with only the first of the four
        // granted it also finishes, so all four are needed.
        refused.onRequestPermissionsResult(0, permissions, IntArray(4) { PackageManager.PERMISSION_DENIED })
        assertTrue(refused.isFinishing)
        val partly = launch()
        partly.onRequestPermissionsResult(0, permissions, IntArray(4) { if (it == 0) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED })
        assertTrue(partly.isFinishing)

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
        val server = launch()
        assertEquals("03:00", server.text(R.id.serverChronometer))
        assertEquals("0", server.text(R.id.serverLeftScore))
        assertEquals("0", server.text(R.id.serverRightScore))
        // With permissions granted the board shows its starting values and the cannot_connect
        // toast, yet stays open.
        assertEquals(server.getString(R.string.cannot_connect), ShadowToast.getTextOfLatestToast())
        assertFalse(server.isFinishing)
    }

    @Test
    fun remoteMenuScansAndConnectsToTheChosenDeviceAndRemembersIt() {
        val server = launch()
        val devices = server.scan()
        assertEquals(
            listOf("Headset", "Fencing remote", server.getString(R.string.repeat_scan)),
            (0 until devices.listView.count).map { devices.listView.adapter.getItem(it).toString() }
        )
        shadowOf(devices).clickOnItem(1)
        // The board first shows the connected message; after 5 s more it shows connected_to
        // followed by the device name, and the name is saved under LAST_CONNECTED_DEVICE.
        waitFor { server.text(R.id.pairedDevice) == server.getString(R.string.remote_connected_message) }
        assertEquals(remote, clients.single().device)
        assertEquals("00001101-0000-1000-8000-00805f9b34fb", clients.single().uuid.toString())
        idle(5)
        assertEquals(server.getString(R.string.connected_to) + "Fencing remote", server.text(R.id.pairedDevice))
        assertEquals("Fencing remote", PreferenceManager.getDefaultSharedPreferences(server).getString("LAST_CONNECTED_DEVICE", null))

        // Reconnect chooses among bonded devices by the saved name, so only the remote gets a
        // second client socket.
        shadowOf(adapter).setBondedDevices(setOf(other, remote))
        server.selectMenu(R.id.Reconnect)
        assertEquals(listOf(remote, remote), clients.map { it.device })

        // A new launch connects to the saved name by itself, giving a third client for the remote.
        val again = launch()
        assertEquals(listOf(remote, remote, remote), clients.map { it.device })
        waitFor { again.text(R.id.pairedDevice) == again.getString(R.string.remote_connected_message) }
        again.selectMenu(R.id.Back)
        assertTrue(again.isFinishing)
    }

    @Test
    fun theChosenTitleMatchesOneDeviceWhole() {
        shadowOf(other).setName("remote")
        // The list shows the alias, and another device is named with a part of that title;
        // choosing the entry must connect to the remote, so the title is matched whole.
        remote.setAlias("Piste 2 remote")
        val server = launch()
        val devices = server.scan()
        assertEquals("Piste 2 remote", devices.listView.adapter.getItem(1).toString())
        shadowOf(devices).clickOnItem(1)
        assertEquals(remote, clients.single().device)
    }

    @Test
    fun aFailedConnectionIsShownAndRepeatScanScansAfresh() {
        val server = launch()
        // The client socket is closed before use, so the board shows connection_failed and saves
        // no device name.
        BluetoothRecorder.unreachable = true
        shadowOf(server.scan()).clickOnItem(1)
        idle(5)
        assertEquals(server.getString(R.string.connection_failed), server.text(R.id.pairedDevice))
        assertEquals(null, PreferenceManager.getDefaultSharedPreferences(server).getString("LAST_CONNECTED_DEVICE", null))

        // Index 2 is the repeat-scan entry, which starts a new progress dialog; with no devices
        // broadcast this time, after 12 s the list holds only the repeat entry.
        shadowOf(server.scan()).clickOnItem(2)
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() is ProgressDialog)
        idle(12)
        val devices = ShadowAlertDialog.getLatestAlertDialog().listView
        assertEquals(listOf(server.getString(R.string.repeat_scan)), (0 until devices.count).map { devices.adapter.getItem(it).toString() })
    }

    @Test
    fun theBoardObeysTheRemotesCommands() {
        val server = launch()
        val socket = server.connect()
        val chronometer = { server.text(R.id.serverChronometer) }
        val scores = { server.text(R.id.serverLeftScore) + ":" + server.text(R.id.serverRightScore) }
        val color = { id: Int -> server.resources.getColor(id) }
        val cards = { ids: Pair<Int, Int> ->
            (server.findViewById<TextView>(R.id.serverLeftCard).background as ColorDrawable).color == color(ids.first) &&
                (server.findViewById<TextView>(R.id.serverRightCard).background as ColorDrawable).color == color(ids.second)
        }
        val priority = { ids: Pair<Int, Int> ->
            server.findViewById<TextView>(R.id.serverLeftPriority).currentTextColor == color(ids.first) &&
                server.findViewById<TextView>(R.id.serverRightPriority).currentTextColor == color(ids.second)
        }
        // holds is true when 2 s of idling leaves the chronometer unchanged, that is, the
        // countdown is stopped; start sends START and waits until the time moves.
        val holds = { val shown = chronometer(); idle(2); chronometer() == shown }
        val start = {
            send(socket, "START")
            waitFor { !holds() }
        }

        // START while running stops the countdown, and STOP stops it as well.
        start()
        send(socket, "START")
        waitFor(holds)
        start()
        send(socket, "STOP")
        waitFor(holds)
        val black = R.color.black
        // Each command runs on a started timer and must make its change and leave the timer
        // stopped. Scores go 1:0, 1:1, 2:2, 1:2, 1:1; RESET_SCORE keeps the time, which has moved
        // from 03:00; a repeated card or priority command clears that side.
        val commands = listOf<Pair<String, () -> Boolean>>(
            "INC_LEFT" to { scores() == "1:0" }, "INC_RIGHT" to { scores() == "1:1" },
            "DOUBLE" to { scores() == "2:2" }, "DEC_LEFT" to { scores() == "1:2" },
            "DEC_RIGHT" to { scores() == "1:1" }, "RESET1" to { chronometer() == "01:00" },
            "RESET2" to { chronometer() == "02:00" }, "RESET3" to { chronometer() == "03:00" },
            "RESET_SCORE" to { scores() == "0:0" && chronometer() != "03:00" },
            "INC_LEFT" to { scores() == "1:0" }, "RESET" to { scores() == "0:0" && chronometer() == "03:00" },
            "YELLOW_LEFT" to { cards(R.color.solid_yellow to black) }, "YELLOW_LEFT" to { cards(black to black) },
            "RED_LEFT" to { cards(R.color.solid_red to black) }, "BLACK_LEFT" to { cards(R.color.blackish to black) },
            "BLACK_LEFT" to { cards(black to black) }, "YELLOW_RIGHT" to { cards(black to R.color.solid_yellow) },
            "RED_RIGHT" to { cards(black to R.color.solid_red) }, "RED_RIGHT" to { cards(black to black) },
            "BLACK_RIGHT" to { cards(black to R.color.blackish) },
            "LEFT_PRIORITY" to { priority(R.color.solid_yellow to R.color.blackish) },
            "RIGHT_PRIORITY" to { priority(R.color.blackish to R.color.solid_yellow) },
            "RIGHT_PRIORITY" to { priority(R.color.blackish to R.color.blackish) }
        )
        for ((command, done) in commands) {
            start()
            send(socket, command)
            waitFor(done)
            assertTrue(command, holds())
        }

        // Waiting until the app has read the unknown text, then INC_RIGHT from 0:0 gives 0:1 with
        // cards and priority unchanged, so the unknown command changed nothing.
        send(socket, "HELLO")
        waitFor { socket.inputStream.available() == 0 }
        send(socket, "INC_RIGHT")
        waitFor { scores() == "0:1" }
        assertTrue(cards(black to R.color.blackish) && priority(R.color.blackish to R.color.blackish))

        start()
        // PRIORITY stops the running timer and shows a dialog naming the drawn side; the markers
        // must match that side.
        send(socket, "PRIORITY")
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertTrue(holds())
        val drawn = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
        if (drawn == server.getString(R.string.priority_left)) {
            assertTrue(priority(R.color.solid_yellow to R.color.blackish))
        } else {
            assertEquals(server.getString(R.string.priority_right), drawn)
            assertTrue(priority(R.color.blackish to R.color.solid_yellow))
        }
    }

    @Test
    fun aDroppedLinkIsShownAndRemoteScansAgainWithoutAsking() {
        val server = launch()
        // Dropping the link must reset the status to connect_message on red and show the
        // interrupted toast; the next Remote selection scans straight away.
        BluetoothRecorder.dropLink(server.connect())
        waitFor { server.text(R.id.pairedDevice) == server.getString(R.string.connect_message) }
        assertEquals(server.getString(R.string.interrupted), ShadowToast.getTextOfLatestToast())
        assertEquals(server.resources.getColor(R.color.red), (server.findViewById<TextView>(R.id.pairedDevice).background as ColorDrawable).color)
        server.selectMenu(R.id.Remote)
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() is ProgressDialog)
        assertTrue(adapter.isDiscovering)
    }

    @Test
    fun remoteAsksBeforeDroppingAConnectedRemote() {
        val server = launch()
        val socket = server.connect()
        // While connected, Remote asks first and does not scan; confirming closes the link, and
        // the next Remote selection scans.
        server.selectMenu(R.id.Remote)
        assertFalse(adapter.isDiscovering)
        val question = ShadowAlertDialog.getLatestAlertDialog()
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(socket.isConnected)
        server.selectMenu(R.id.Remote)
        assertTrue(adapter.isDiscovering)
    }

    @Test
    fun whatTheRemoteControlSendsChangesTheBoard() {
        // Joins a real remote activity to the board: the remote's listener accepts a fake
        // scoreboard device, and press relays whatever each remote button writes into the board's
        // link.
        val control = Robolectric.buildActivity(RemoteActivity::class.java).setup().get()
        shadowOf(control).receiveResult(shadowOf(control).nextStartedActivityForResult.intent, 300, null)
        val server = launch()
        val serverEnd = server.connect()
        val controlEnd = shadowOf(BluetoothRecorder.listeners.single().serverSocket)
            .deviceConnected(adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF"))
        val press = { button: Int ->
            send(serverEnd, BluetoothRecorder.pressUntilSent(control.findViewById(button), controlEnd))
        }
        press(R.id.addLeft)
        waitFor { server.text(R.id.serverLeftScore) == "1" }
        press(R.id.resetTime1)
        waitFor { server.text(R.id.serverChronometer) == "01:00" }
        press(R.id.yellowCardRight)
        waitFor {
            (server.findViewById<TextView>(R.id.serverRightCard).background as ColorDrawable).color ==
                server.resources.getColor(R.color.solid_yellow)
        }
    }
}
