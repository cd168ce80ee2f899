/*
 * Drives the main scoreboard activity under Robolectric: it clicks views and advances the main
 * looper's clock, then checks the countdown, scores, card strips, priority markers, dialogs and
 * started activities. Each test builds a fresh activity through launch and moves time only through
 * idle, so every chronometer reading follows exactly from the seconds idled since the last start.
 * The extension helpers turn view state into plain strings and resource colours, so assertions
 * compare against R.color values rather than drawables. Most button tests start the timer first
 * and then call assertStopped, so each press is also checked to halt the countdown.
 */
package com.melrilor.fencing

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.preference.PreferenceManager
import android.text.Html
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class FencingScoringAppTest {

    /**
     * setup runs the activity through create, start and resume; draining the main looper
     * afterwards runs work the activity posted, so the first-run dialog and the stored preference
     * exist before any assertion.
     */
    private fun launch(): FencingScoringApp {
        val activity = Robolectric.buildActivity(FencingScoringApp::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        return activity
    }

    /**
     * Converts the CharSequence to a String so it can be compared with string literals such as
     * "03:00".
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.click(vararg ids: Int) = ids.forEach { findViewById<android.view.View>(it).performClick() }

    private fun Activity.color(id: Int) = resources.getColor(id)

    /**
     * Card strips are judged by a plain ColorDrawable background; any other background type makes
     * the cast throw and fails the test.
     */
    private fun Activity.cardColor(id: Int) = (findViewById<TextView>(id).background as ColorDrawable).color

    /**
     * Priority is shown through the marker's text colour, not its background, so this reads
     * currentTextColor.
     */
    private fun Activity.priorityColor(id: Int) = findViewById<TextView>(id).currentTextColor

    /**
     * The start button's background is a GradientDrawable whose colour is a ColorStateList; `!!`
     * fails the test if no colour was set, and defaultColor gives its single colour for
     * comparison.
     */
    private fun Activity.startButtonColor() =
        (findViewById<Button>(R.id.start).background as GradientDrawable).color!!.defaultColor

    /**
     * A stopped countdown is recognised by both the "Start" label and the green background; tests
     * call this right after a press to prove that the press halted a running timer.
     */
    private fun Activity.assertStopped() {
        assertEquals("Start", text(R.id.start))
        assertEquals(color(R.color.green), startButtonColor())
    }

    /**
     * Moves the main looper's clock forward by the given seconds, running every timer tick due in
     * that span.
     */
    private fun idle(seconds: Long) = ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS)

    @Test
    fun startShowsAFreshBoardAndTheSplashOnlyOnce() {
        val activity = launch()
        // AppCompat sets up the widgets only when the layout follows the base class's onCreate
        assertTrue(activity.findViewById<Button>(R.id.start) is AppCompatButton)
        assertEquals("03:00", activity.text(R.id.chronometer))
        assertEquals("0", activity.text(R.id.leftScore))
        assertEquals("0", activity.text(R.id.rightScore))
        assertEquals(activity.color(R.color.black), activity.cardColor(R.id.leftCard))
        assertEquals(activity.color(R.color.black), activity.cardColor(R.id.rightCard))
        assertEquals(activity.color(R.color.blackish), activity.priorityColor(R.id.leftPriority))
        assertEquals(activity.color(R.color.blackish), activity.priorityColor(R.id.rightPriority))
        // The first launch must show the first-run dialog, whose text is the HTML string resource
        // rendered and flattened by toString.
        val splash = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(Html.fromHtml(activity.getString(R.string.first_run_dialog)).toString(), splash.message.toString())
        assertEquals("2.6", PreferenceManager.getDefaultSharedPreferences(activity).getString("version", null))

        // A second launch in the same test must not add a dialog: the count of shown dialogs
        // across both launches stays at 1.
        launch()
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun oneButtonStartsAndStopsTheCountdown() {
        val activity = launch()
        activity.click(R.id.start)
        assertEquals("Stop", activity.text(R.id.start))
        assertEquals(activity.color(R.color.red), activity.startButtonColor())
        // 5 s from 03:00 gives 02:55; after the stop another 5 s still shows 02:55, and a restart
        // plus 2 s gives 02:53, so the countdown resumes from the stopped time instead of starting
        // over.
        idle(5)
        assertEquals("02:55", activity.text(R.id.chronometer))

        activity.click(R.id.start)
        activity.assertStopped()
        idle(5)
        assertEquals("02:55", activity.text(R.id.chronometer))
        activity.click(R.id.start)
        idle(2)
        assertEquals("02:53", activity.text(R.id.chronometer))
    }

    @Test
    fun presetsStopTheTimerSetTheirTimeAndBeepOnceAtZero() {
        val beeps = mutableListOf<ShadowMediaPlayer>()
        // Gives every media source a 300 ms length and no preparation delay, so each player the
        // app creates can play through to its end under the shadow.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }
        // Records each MediaPlayer the app creates, so the list length counts beeps.
        ShadowMediaPlayer.setCreateListener { _, player -> beeps.add(player) }
        val activity = launch()
        // Each preset is pressed after 3 s of running; it must stop the timer and set its own
        // time. The order ends on the 1-minute preset so the tail of the test starts from 01:00.
        for ((button, time) in listOf(R.id.resetTime2 to "02:00", R.id.resetTime3 to "03:00", R.id.resetTime1 to "01:00")) {
            activity.click(R.id.start)
            idle(3)
            activity.click(button)
            activity.assertStopped()
            assertEquals(time, activity.text(R.id.chronometer))
        }
        activity.click(R.id.start)
        // From 01:00, 59 s gives 00:01 with no beep yet; 10 s more passes zero, the display stays
        // at 00:00 and exactly one player was created, from R.raw.beep, and reached END, meaning
        // it was released after playing.
        idle(59)
        assertEquals("00:01", activity.text(R.id.chronometer))
        assertTrue(beeps.isEmpty())
        idle(10)
        assertEquals("00:00", activity.text(R.id.chronometer))
        assertEquals(1, beeps.size)
        assertEquals(R.raw.beep, beeps[0].sourceResId)
        assertEquals(ShadowMediaPlayer.State.END, beeps[0].state)
    }

    @Test
    fun theCountdownKeepsItsTimeWhenStartedTwiceOrStoppedThroughSetStarted() {
        val timer = launch().findViewById<MyCountDownTimer>(R.id.chronometer)
        // After 10 s the display is 02:50; a second start and 1 s more must give 02:49, so
        // starting an already running timer neither restarts it nor adds extra ticks.
        timer.start()
        idle(10)
        timer.start()
        idle(1)
        assertEquals("02:49", timer.text.toString())
        // setStarted(false) holds the time through 5 s of idling, and setStarted(true) resumes
        // from it: 02:49 then one second gives 02:48.
        timer.setStarted(false)
        idle(5)
        timer.setStarted(true)
        idle(1)
        assertEquals("02:48", timer.text.toString())
    }

    @Test
    fun scoreButtonsCountAndStopTheTimer() {
        val activity = launch()
        // Each pair is a button and the cumulative "left:right" score after it; the score views
        // themselves add a point, and both the double-hit button and the delimiter view add one to
        // each side (2:2 to 3:3 to 4:4).
        val presses = listOf(
            R.id.addLeft to "1:0", R.id.addRight to "1:1", R.id.leftScore to "2:1", R.id.rightScore to "2:2",
            R.id.doubleHitButton to "3:3", R.id.delimeterView to "4:4", R.id.substractLeft to "3:4",
            R.id.substractRight to "3:3"
        )
        for ((button, score) in presses) {
            activity.click(R.id.start)
            activity.click(button)
            activity.assertStopped()
            assertEquals(score, activity.text(R.id.leftScore) + ":" + activity.text(R.id.rightScore))
        }
        // Four further subtractions from 3 reach -1, so scores are not held at zero.
        activity.click(R.id.substractLeft, R.id.substractLeft, R.id.substractLeft, R.id.substractLeft)
        assertEquals("-1", activity.text(R.id.leftScore))
    }

    @Test
    fun resetPutsEverythingBackAndResetScoreOnlyTheScores() {
        val activity = launch()
        activity.click(R.id.start)
        idle(10)
        // After 10 s running, addLeft stops the timer at 02:50; the later presses give a yellow
        // left card, a red right card and left priority, which resetScore must leave in place.
        activity.click(R.id.addLeft, R.id.doubleHitButton, R.id.yellowCardLeft, R.id.redCardRight, R.id.priorityLeft)
        // Card presses start the full-screen card activity; clearing those intents lets the final
        // check prove that reset itself starts nothing.
        shadowOf(activity).clearNextStartedActivities()

        activity.click(R.id.resetScore)
        assertEquals("0", activity.text(R.id.leftScore))
        assertEquals("0", activity.text(R.id.rightScore))
        assertEquals("02:50", activity.text(R.id.chronometer))
        assertEquals(activity.color(R.color.solid_yellow), activity.cardColor(R.id.leftCard))
        assertEquals(activity.color(R.color.solid_yellow), activity.priorityColor(R.id.leftPriority))

        // addRight gives a score to clear and start leaves the timer running, so reset is checked
        // to stop it, restore 03:00, zero the scores and clear cards and priority.
        activity.click(R.id.addRight, R.id.start)
        activity.click(R.id.reset)
        activity.assertStopped()
        assertEquals("03:00", activity.text(R.id.chronometer))
        assertEquals("0", activity.text(R.id.rightScore))
        assertEquals(activity.color(R.color.black), activity.cardColor(R.id.leftCard))
        assertEquals(activity.color(R.color.black), activity.cardColor(R.id.rightCard))
        assertEquals(activity.color(R.color.blackish), activity.priorityColor(R.id.leftPriority))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun cardButtonsColourTheStripAndShowTheCardFullScreen() {
        val activity = launch()
        // Each triple is a card button, the strip it colours, and the card's action name with the
        // strip colour; a black card colours the strip blackish.
        val cards = listOf(
            Triple(R.id.yellowCardLeft, R.id.leftCard, "YELLOW" to R.color.solid_yellow),
            Triple(R.id.redCardLeft, R.id.leftCard, "RED" to R.color.solid_red),
            Triple(R.id.blackCardLeft, R.id.leftCard, "BLACK" to R.color.blackish),
            Triple(R.id.yellowCardRight, R.id.rightCard, "YELLOW" to R.color.solid_yellow),
            Triple(R.id.redCardRight, R.id.rightCard, "RED" to R.color.solid_red),
            Triple(R.id.blackCardRight, R.id.rightCard, "BLACK" to R.color.blackish)
        )
        // The full-screen card activity shows a black card in R.color.black, unlike the blackish
        // strip.
        val shownColors = mapOf("YELLOW" to R.color.solid_yellow, "RED" to R.color.solid_red, "BLACK" to R.color.black)
        for ((button, strip, card) in cards) {
            activity.click(R.id.start)
            activity.click(button)
            activity.assertStopped()
            assertEquals(activity.color(card.second), activity.cardColor(strip))
            // Each card press must start CardActivity with the card's name as the intent action.
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(CardActivity::class.java.name, intent.component!!.className)
            assertEquals(card.first, intent.action)

            // Builds the card activity from the recorded intent, checks its colour, and checks
            // that tapping the layout finishes it.
            val cardActivity = Robolectric.buildActivity(CardActivity::class.java, intent).setup().get()
            val layout = cardActivity.findViewById<LinearLayout>(R.id.cardLayout)
            assertEquals(activity.color(shownColors.getValue(card.first)), (layout.background as ColorDrawable).color)
            layout.performClick()
            assertTrue(cardActivity.isFinishing)
        }
        // The right strip ends the loop blackish; pressing the black right card again turns it
        // back to black and starts no activity. The left strip instead went yellow, red, blackish,
        // so only repeating the card already shown clears it.
        activity.click(R.id.blackCardRight)
        assertEquals(activity.color(R.color.black), activity.cardColor(R.id.rightCard))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun cardActivityWithoutAnActionStaysTransparent() {
        val cardActivity = Robolectric.buildActivity(CardActivity::class.java, Intent()).setup().get()
        // With no action the layout's colour is 0, fully transparent.
        assertEquals(0, (cardActivity.findViewById<LinearLayout>(R.id.cardLayout).background as ColorDrawable).color)
    }

    @Test
    fun priorityIsDrawnToOneSideAndTheSideButtonsToggleIt() {
        val activity = launch()
        val yellow = activity.color(R.color.solid_yellow)
        val blackish = activity.color(R.color.blackish)
        // Priority is drawn at random, so the side is read from the dialog's message and the
        // marker colours are checked against that side.
        activity.click(R.id.priority)
        val message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
        val left = message == activity.getString(R.string.priority_left)
        assertTrue(left || message == activity.getString(R.string.priority_right))
        assertEquals(if (left) yellow else blackish, activity.priorityColor(R.id.leftPriority))
        assertEquals(if (left) blackish else yellow, activity.priorityColor(R.id.rightPriority))

        // Each pair is a button and the expected left and right marker colours after it; pressing
        // a marker view that holds priority clears it, and pressing the empty one moves priority
        // there.
        val toggles = listOf(
            R.id.priorityLeft to (yellow to blackish), R.id.priorityRight to (blackish to yellow),
            R.id.rightPriority to (blackish to blackish), R.id.leftPriority to (yellow to blackish),
            R.id.leftPriority to (blackish to blackish)
        )
        // Both outcomes reach no priority before the loop: with left drawn one priorityLeft press
        // clears it; with right drawn the first press moves priority left and the second clears
        // it.
        if (!left) activity.click(R.id.priorityLeft)
        activity.click(R.id.priorityLeft)
        for ((button, colors) in toggles) {
            activity.click(R.id.start)
            activity.click(button)
            activity.assertStopped()
            assertEquals(colors, activity.priorityColor(R.id.leftPriority) to activity.priorityColor(R.id.rightPriority))
        }
    }

    @Test
    fun menuOpensTheRemoteAndTheScoreboardAfterStoppingTheTimer() {
        val activity = launch()
        // A PopupMenu supplies an empty Menu for the activity to fill, so items can be selected
        // without an action bar.
        val menu = PopupMenu(activity, null).menu
        activity.onCreateOptionsMenu(menu)
        // Client opens RemoteActivity and Server opens ScoringServer; each selection must first
        // stop the running timer.
        for ((item, screen) in listOf(R.id.Client to RemoteActivity::class.java, R.id.Server to ScoringServer::class.java)) {
            activity.click(R.id.start)
            activity.onOptionsItemSelected(menu.findItem(item))
            activity.assertStopped()
            assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
    }
}
