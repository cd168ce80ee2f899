/*
 * Tests the remote-control activity through the recording Bluetooth shadows, with the test acting
 * as the scoreboard. The remote first requests discoverability; once the request is granted it
 * opens one RFCOMM listener, and the test connects a fake scoreboard device to the recorded server
 * socket and reads what each button writes there. The recorder's lists live in a shared object, so
 * the @Before reset clears them before every test.
 */
package com.melrilor.fencing

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothSocket
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.PopupMenu
import com.melrilor.fencing.BluetoothRecorder.listeners
import com.melrilor.fencing.BluetoothRecorder.pressUntilSent
import com.melrilor.fencing.BluetoothRecorder.received
import com.melrilor.fencing.BluetoothRecorder.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBluetoothAdapter
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [BluetoothRecorder.Adapter::class, BluetoothRecorder.Device::class])
class RemoteActivityTest {

    @Before
    fun reset() = BluetoothRecorder.reset()

    /** Returns the discoverability request, to be answered. */
    private fun RemoteActivity.assertAsksToBeDiscoverable(): Intent {
        val request = shadowOf(this).nextStartedActivityForResult
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, request.intent.action)
        assertEquals(300, request.intent.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0))
        assertEquals(300, request.requestCode)
        return request.intent
    }

    private fun RemoteActivity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Fills a throwaway PopupMenu with the activity's options and selects the item directly.
     */
    private fun RemoteActivity.selectMenu(id: Int) {
        val menu = PopupMenu(this, null).menu
        onCreateOptionsMenu(menu)
        onOptionsItemSelected(menu.findItem(id))
    }

    /** A remote that was made discoverable and that a scoreboard then connected to. */
    private fun connectedRemote(): Pair<ActivityController<RemoteActivity>, BluetoothSocket> {
        val controller = Robolectric.buildActivity(RemoteActivity::class.java).setup()
        val remote = controller.get()
        // Answers the discoverability request with result code 300, the granted duration, which is
        // what makes the remote open its listener.
        shadowOf(remote).receiveResult(shadowOf(remote).nextStartedActivityForResult.intent, 300, null)
        val scoreboard = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
        // single() fails unless exactly one listener was opened; deviceConnected hands back the
        // scoreboard's end of the accepted link.
        val socket = shadowOf(listeners.single().serverSocket).deviceConnected(scoreboard)
        // The listener takes the connection on its own thread, so presses made before then send
        // nothing; pressing until output appears waits for it.
        assertEquals("START", pressUntilSent(remote.findViewById(R.id.start), socket))
        return controller to socket
    }

    @Test
    fun asksToBeDiscoverableThenListensForAScoreboard() {
        val refused = Robolectric.buildActivity(RemoteActivity::class.java).setup().get()
        // A refused request must open no listener.
        shadowOf(refused).receiveResult(refused.assertAsksToBeDiscoverable(), Activity.RESULT_CANCELED, null)
        assertTrue(listeners.isEmpty())

        val remote = Robolectric.buildActivity(RemoteActivity::class.java).setup().get()
        shadowOf(remote).receiveResult(remote.assertAsksToBeDiscoverable(), 300, null)
        // Drains the main looper so the waiting toast, posted after listening begins, becomes the
        // latest toast.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(remote.getString(R.string.waiting_for_bluetooth_connection), ShadowToast.getTextOfLatestToast())
        assertEquals("FencingBoard", listeners.single().serviceName)
        // The Serial Port Profile
        assertEquals("00001101-0000-1000-8000-00805f9b34fb", listeners.single().uuid.toString())

        val scoreboard = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
        // Every button is pressed before any scoreboard connects; the later read holds only
        // RESET_SCORE, so none of those presses was queued for sending.
        for (button in COMMANDS.keys) remote.click(button)
        val socket = shadowOf(listeners.single().serverSocket).deviceConnected(scoreboard)
        assertEquals("RESET_SCORE", pressUntilSent(remote.findViewById(R.id.resetScore), socket))
    }

    @Test
    fun eachButtonSendsItsCommandOnceAScoreboardIsConnected() {
        val (controller, socket) = connectedRemote()
        val remote = controller.get()
        // received reads everything written so far, so each read matching one command shows that
        // each press wrote only its own command.
        for ((button, command) in COMMANDS) {
            remote.click(button)
            assertEquals(command, received(socket))
        }

        remote.selectMenu(R.id.PairDevice)
        remote.assertAsksToBeDiscoverable()

        // The blank write ends on a thread that then exits, so the remote's next read fails and
        // the activity must finish.
        BluetoothRecorder.dropLink(socket)
        waitFor { remote.isFinishing }
    }

    @Test
    fun withoutBluetoothTheRemoteSaysItCannotListen() {
        // With Bluetooth reported unsupported, the granted request ends in the connection_failed
        // toast instead of a listener.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false)
        val remote = Robolectric.buildActivity(RemoteActivity::class.java).setup().get()
        shadowOf(remote).receiveResult(remote.assertAsksToBeDiscoverable(), 300, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(remote.getString(R.string.connection_failed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun closingTheRemoteEndsItsListenerAfterAConnection() {
        // Lists live accept threads; subtracting those present before this test isolates the one
        // it started, since threads from other tests may still run.
        val listening = { Thread.getAllStackTraces().keys.filterIsInstance<RemoteActivity.AcceptThread>() }
        val before = listening()
        val (controller, _) = connectedRemote()
        val listener = (listening() - before.toSet()).single()
        // Destroying the activity must end that listener thread.
        controller.destroy()
        waitFor { !listener.isAlive }
    }

    @Test
    fun standardClosesTheRemote() {
        val remote = Robolectric.buildActivity(RemoteActivity::class.java).setup().get()
        remote.selectMenu(R.id.Standard)
        assertTrue(remote.isFinishing)
    }

    companion object {
        /**
         * A linked map keeps button order, so iteration matches the listed sequence.
         */
        val COMMANDS = linkedMapOf(
            R.id.start to "START", R.id.reset to "RESET", R.id.resetScore to "RESET_SCORE",
            R.id.resetTime1 to "RESET1", R.id.resetTime2 to "RESET2", R.id.resetTime3 to "RESET3",
            R.id.addLeft to "INC_LEFT", R.id.substractLeft to "DEC_LEFT", R.id.addRight to "INC_RIGHT",
            R.id.substractRight to "DEC_RIGHT", R.id.doubleHitButton to "DOUBLE", R.id.priority to "PRIORITY",
            R.id.priorityLeft to "LEFT_PRIORITY", R.id.priorityRight to "RIGHT_PRIORITY",
            R.id.yellowCardLeft to "YELLOW_LEFT", R.id.redCardLeft to "RED_LEFT", R.id.blackCardLeft to "BLACK_LEFT",
            R.id.yellowCardRight to "YELLOW_RIGHT", R.id.redCardRight to "RED_RIGHT", R.id.blackCardRight to "BLACK_RIGHT"
        )
    }
}
