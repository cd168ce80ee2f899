/*
 * Runs a fencing bout display: a countdown chronometer, two scores, card indicators for each side
 * and priority markers, all driven by click listeners. onCreate finds the views and wires the
 * listeners. It posts AutoScaleCommand runs so text sizing happens after layout. It then sets up
 * the starting state: zero scores, a fresh clock, cleared cards and dim priority markers. Most
 * listeners vibrate and call stop() before changing score, card or priority. The started flag is
 * the shared state that keeps start(), stop() and the start button's label and colour in step. The
 * options menu stops the clock before opening RemoteActivity or ScoringServer.
 */
package com.melrilor.fencing

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.os.Bundle
import android.os.SystemClock
import android.os.Vibrator
import android.preference.PreferenceManager
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.util.Random

class FencingScoringApp : AppCompatActivity() {

    /**
     * Both gaps are passed unchanged to every AutoScaleCommand built in onCreate.
     */
    private val hgap: Float = 5.0f
    private val vgap: Float = 5.0f

    /**
     * Built at field initialisation with the activity itself; it is only used later, from
     * onCreate, for the splash dialog.
     */
    private val dialogService = DialogService(this)

    /**
     * Nullable because it is only assigned inside the chronometer's posted runnable, so it stays
     * null until that runnable has run.
     */
    private var chronometerScale: AutoScaleCommand? = null
    private lateinit var startButton: Button
    private lateinit var mChronometer: MyCountDownTimer
    /**
     * Mirrors whether mChronometer is running; only start() and stop() change it, and each checks
     * it first so repeated calls do nothing.
     */
    private var started = false
    private lateinit var vibrator: Vibrator

    private lateinit var leftScoreView: TextView
    private lateinit var leftCardView: TextView
    private lateinit var rightCardView: TextView
    /**
     * Assigned inside a posted runnable, so incLeft or decLeft running before that runnable would
     * throw UninitializedPropertyAccessException.
     */
    private lateinit var leftScoreScale: AutoScaleCommand
    private var leftScore = 0

    private lateinit var rightScoreView: TextView
    private lateinit var rightScoreScale: AutoScaleCommand
    private var rightScore = 0

    private lateinit var delimeterView: TextView

    private lateinit var leftPriorityView: TextView
    private lateinit var rightPriorityView: TextView

    private lateinit var resources: Resources

    /**
     * nextInt(2) yields 0 or 1; 0 gives priority to the left side and 1 to the right. The chosen
     * marker turns yellow and the switch method dims the other one. Unlike the other listeners,
     * this one neither vibrates nor stops the clock.
     */
    private val mPriorityListener: View.OnClickListener = View.OnClickListener { view ->
        val random = Random().nextInt(2)
        val builder = AlertDialog.Builder(this)
        if (random == 0) {
            builder.setMessage(getString(R.string.priority_left))
            switchLeftPriority(R.color.solid_yellow)
        } else {
            builder.setMessage(getString(R.string.priority_right))
            switchRightPriority(R.color.solid_yellow)
        }
        builder.setPositiveButton(
            R.string.close
        ) { dialog, _ -> dialog.cancel() }
        val alert = builder.create()
        alert.show()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fencing)

        resources = getResources()

        // If the package lookup throws NameNotFoundException, the whole splash check is skipped
        // silently.
        try {
            val pInfo: PackageInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0)
            val version = pInfo.versionName

            val preferences = PreferenceManager.getDefaultSharedPreferences(this)
            val prefVersion = preferences.getString("version", "0")?.toDouble()
            // Show the splash dialog while the stored version is older than 2.6
            if (prefVersion != null && prefVersion < 2.6) {
                val editor = preferences.edit()
                editor.putString("version", "2.6")
                editor.apply()
                dialogService.splash()
            }
        } catch (e: PackageManager.NameNotFoundException) {
        }
        // Makes the hardware volume keys adjust STREAM_MUSIC while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC)
        mChronometer = findViewById(R.id.chronometer)
        // post defers the scaling until the view is attached and laid out, so AutoScaleCommand
        // works on the view's real size; the same pattern repeats for each scaled view below.
        mChronometer.post {
            chronometerScale = AutoScaleCommand(mChronometer, hgap, vgap)
            chronometerScale!!.execute()
        }
        startButton = findViewById(R.id.start)
        startButton.setOnClickListener(mStartListener)
        val resetButton = findViewById<View>(R.id.reset)
        resetButton.setOnClickListener(mResetListener)
        val addLeftButton = findViewById<View>(R.id.addLeft)
        addLeftButton.setOnClickListener(mAddLeftListener)
        val substractLeftButton = findViewById<View>(R.id.substractLeft)
        substractLeftButton.setOnClickListener(mSubsLeftListener)
        val addRightButton = findViewById<View>(R.id.addRight)
        addRightButton.setOnClickListener(mAddRightListener)
        val substractRightButton = findViewById<View>(R.id.substractRight)
        substractRightButton.setOnClickListener(mSubsRightListener)
        val doubleHitButton = findViewById<View>(R.id.doubleHitButton)
        doubleHitButton.setOnClickListener(mDoubleListener)
        val resetTime3Button = findViewById<View>(R.id.resetTime3)
        resetTime3Button.setOnClickListener(mReset3Listener)
        val resetTime1Button = findViewById<View>(R.id.resetTime1)
        resetTime1Button.setOnClickListener(mReset1Listener)
        val resetTime2Button = findViewById<View>(R.id.resetTime2)
        resetTime2Button.setOnClickListener(mReset2Listener)
        val resetScoreButton = findViewById<View>(R.id.resetScore)
        resetScoreButton.setOnClickListener(mResetScoreListener)

        val leftYellowCard = findViewById<View>(R.id.yellowCardLeft)
        leftYellowCard.setOnClickListener(mLeftYellowCardListener)
        val leftRedCard = findViewById<View>(R.id.redCardLeft)
        leftRedCard.setOnClickListener(mLeftRedCardListener)
        val leftBlackCard = findViewById<View>(R.id.blackCardLeft)
        leftBlackCard.setOnClickListener(mLeftBlackCardListener)

        val rightYellowCard = findViewById<View>(R.id.yellowCardRight)
        rightYellowCard.setOnClickListener(mRightYellowCardListener)
        val rightRedCard = findViewById<View>(R.id.redCardRight)
        rightRedCard.setOnClickListener(mRightRedCardListener)
        val rightBlackCard = findViewById<View>(R.id.blackCardRight)
        rightBlackCard.setOnClickListener(mRightBlackCardListener)

        val priority = findViewById<View>(R.id.priority)
        priority.setOnClickListener(mPriorityListener)
        val priorityLeft = findViewById<View>(R.id.priorityLeft)
        priorityLeft.setOnClickListener(leftPriorityListener)
        val priorityRight = findViewById<View>(R.id.priorityRight)
        priorityRight.setOnClickListener(rightPriorityListener)

        leftCardView = findViewById(R.id.leftCard)
        leftCardView.post { AutoScaleCommand(leftCardView, hgap, vgap).execute() }
        rightCardView = findViewById(R.id.rightCard)
        rightCardView.post { AutoScaleCommand(rightCardView, hgap, vgap).execute() }

        vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator

        leftPriorityView = findViewById(R.id.leftPriority)
        leftPriorityView.isClickable = true
        leftPriorityView.setOnClickListener(leftPriorityListener)
        leftPriorityView.post { AutoScaleCommand(leftPriorityView, hgap, vgap).execute() }

        leftScoreView = findViewById(R.id.leftScore)
        leftScoreView.isClickable = true
        leftScoreView.setOnClickListener(leftScoreListener)
        leftScoreView.post {
            leftScoreScale = AutoScaleCommand(leftScoreView, hgap, vgap)
            leftScoreScale.execute()
        }

        delimeterView = findViewById(R.id.delimeterView)
        delimeterView.post { AutoScaleCommand(delimeterView, hgap, vgap).execute() }

        rightScoreView = findViewById(R.id.rightScore)
        rightScoreView.isClickable = true
        rightScoreView.setOnClickListener(rightScoreListener)
        rightScoreView.post {
            // Reuse the left score's text bounds so both scores scale alike
            val textHeight = leftScoreScale.maxTextHeight
            val textWidth = leftScoreScale.maxTextWidth
            rightScoreScale = AutoScaleCommand(rightScoreView, hgap, vgap, textHeight, textWidth)
            rightScoreScale.execute()
        }

        rightPriorityView = findViewById(R.id.rightPriority)
        rightPriorityView.isClickable = true
        rightPriorityView.setOnClickListener(rightPriorityListener)
        rightPriorityView.post { AutoScaleCommand(rightPriorityView, hgap, vgap).execute() }

        delimeterView.setOnClickListener(delimeterListener)

        // Sets the same starting state as resetAll, in the same order: scores show "0", the clock
        // gets STARTING_TIME, both cards are black and both priority markers are blackish.
        resetScore()
        resetTime()
        rightCardClear()
        leftCardClear()
        switchLeftPriority(R.color.blackish)
        switchRightPriority(R.color.blackish)
    }

    /**
     * Toggles a card colour. The background must be a ColorDrawable or the cast throws; the clear
     * methods make it one at startup. If the view already shows colorId, it reverts to black and
     * nothing is launched. Otherwise it takes the colour and CardActivity starts with card.name as
     * the action. For example, a left view showing yellow that gets a red tap turns red and
     * launches with action "RED"; a second red tap turns it black.
     */
    private fun cardAction(actionView: TextView, colorId: Int, card: Card) {
        vibrator.vibrate(VIBRATING_TIME)
        stop()
        val cardColor = (actionView.getBackground().getCurrent() as ColorDrawable).getColor()
        if (cardColor == resources.getColor(colorId)) {
            actionView.setBackgroundColor(resources.getColor(R.color.black))
        } else {
            actionView.setBackgroundColor(resources.getColor(colorId))
            val intent = Intent(this, CardActivity::class.java)
            intent.setAction(card.name)
            startActivity(intent)
        }
    }

    private fun leftCardClear() {
        leftCardView.setBackgroundColor(resources.getColor(R.color.black))
    }

    private fun rightCardClear() {
        rightCardView.setBackgroundColor(resources.getColor(R.color.black))
    }

    private fun resetAll() {
        resetTime()
        resetScore()
        rightCardClear()
        leftCardClear()
        switchLeftPriority(R.color.blackish)
        switchRightPriority(R.color.blackish)
    }

    private fun resetScore() {
        rightScore = 0
        leftScore = 0
        rightScoreView.text = rightScore.toString()
        leftScoreView.text = leftScore.toString()
    }

    /**
     * Unlike the three reset-time listeners, this does not call setFinalSound.
     */
    private fun resetTime() {
        mChronometer.setStartingTime(STARTING_TIME)
        mChronometer.setBase(SystemClock.elapsedRealtime())
    }

    /**
     * The early return keeps a second call from restarting the chronometer. A running clock shows
     * the stop label on a red button.
     */
    private fun start() {
        if (started) {
            return
        }
        mChronometer.start()
        started = true
        startButton.setText(R.string.chronometer_stop)
        var buttonDrawable = resources.getDrawable(R.drawable.custom_red_button)
        if (buttonDrawable != null) {
            startButton.setBackgroundDrawable(buttonDrawable)
        }
    }

    /**
     * Returns at once when the clock is idle, so the many listeners that call it first change
     * nothing then. A stopped clock shows the start label on a green button.
     */
    private fun stop() {
        if (!started) {
            return
        }
        mChronometer.stop()
        started = false
        startButton.setText(R.string.chronometer_start)
        var buttonDrawable = resources.getDrawable(R.drawable.custom_green_button)
        startButton.setBackgroundDrawable(buttonDrawable)
    }

    /**
     * No upper bound is applied. The view is rescaled after the text changes so wider text, for
     * example going from "9" to "10", is refitted.
     */
    private fun incLeft() {
        leftScore++
        leftScoreView.text = leftScore.toString()
        leftScoreScale.execute()
    }

    /**
     * No lower bound is applied, so a score of 0 becomes -1.
     */
    private fun decLeft() {
        leftScore--
        leftScoreView.text = leftScore.toString()
        leftScoreScale.execute()
    }

    private fun incRight() {
        rightScore++
        rightScoreView.text = rightScore.toString()
        rightScoreScale.execute()
    }

    private fun decRight() {
        rightScore--
        rightScoreView.text = rightScore.toString()
        rightScoreScale.execute()
    }

    companion object {
        /**
         * Used by resetTime and mReset3Listener; the other reset buttons pass 60 and 120 directly.
         */
        private val STARTING_TIME: Long = 180
        /**
         * Passed to Vibrator.vibrate(long), which takes milliseconds, so each tap buzzes for 50
         * ms.
         */
        private val VIBRATING_TIME: Long = 50
    }

    /**
     * These three reset-time listeners differ only in the starting time; each also enables the
     * final sound before resetting the base to now.
     */
    private val mReset3Listener: View.OnClickListener = View.OnClickListener { view ->
        vibrator.vibrate(VIBRATING_TIME)
        stop()
        mChronometer.setStartingTime(STARTING_TIME)
        mChronometer.setFinalSound(true)
        mChronometer.setBase(SystemClock.elapsedRealtime())
    }

    private val mReset1Listener: View.OnClickListener = View.OnClickListener { view ->
        vibrator.vibrate(VIBRATING_TIME)
        stop()
        mChronometer.setStartingTime(60)
        mChronometer.setFinalSound(true)
        mChronometer.setBase(SystemClock.elapsedRealtime())
    }

    private val mReset2Listener: View.OnClickListener = View.OnClickListener { view ->
        vibrator.vibrate(VIBRATING_TIME)
        stop()
        mChronometer.setStartingTime(120)
        mChronometer.setFinalSound(true)
        mChronometer.setBase(SystemClock.elapsedRealtime())
    }

    /**
     * A double hit scores for both sides, so 4–3 becomes 5–4; delimeterListener does the same in
     * the opposite order.
     */
    private val mDoubleListener: View.OnClickListener = View.OnClickListener { view ->
        vibrator.vibrate(VIBRATING_TIME)
        stop()
        incLeft()
        incRight()
    }

    private val mAddLeftListener: View.OnClickListener = View.OnClickListener { view ->
        vibrator.vibrate(VIBRATING_TIME)
        stop()
        incLeft()
    }

    private val mSubsLeftListener: View.OnClickListener = View.OnClickListener { view ->
        vibrator.vibrate(VIBRATING_TIME)
        stop()
        decLeft()
    }

    private val mAddRightListener: View.OnClickListener = View.OnClickListener { view ->
        vibrator.vibrate(VIBRATING_TIME)
        stop()
        incRight()
    }

    private val mSubsRightListener: View.OnClickListener = View.OnClickListener { view ->
        vibrator.vibrate(VIBRATING_TIME)
        stop()
        decRight()
    }

    private val mLeftRedCardListener: View.OnClickListener = View.OnClickListener { view ->
        cardAction(leftCardView, R.color.solid_red, Card.RED)
    }

    private val mLeftYellowCardListener: View.OnClickListener = View.OnClickListener { view ->
        cardAction(leftCardView, R.color.solid_yellow, Card.YELLOW)
    }

    private val mLeftBlackCardListener: View.OnClickListener = View.OnClickListener { view ->
        cardAction(leftCardView, R.color.blackish, Card.BLACK)
    }

    private val mRightRedCardListener: View.OnClickListener = View.OnClickListener { view ->
        cardAction(rightCardView, R.color.solid_red, Card.RED)
    }

    private val mRightYellowCardListener: View.OnClickListener = View.OnClickListener { view ->
        cardAction(rightCardView, R.color.solid_yellow, Card.YELLOW)
    }

    private val mRightBlackCardListener: View.OnClickListener = View.OnClickListener { view ->
        cardAction(rightCardView, R.color.blackish, Card.BLACK)
    }

    /**
     * Tapping a score view acts the same as the matching add button; rightScoreListener mirrors it
     * for the right side.
     */
    private val leftScoreListener: View.OnClickListener = View.OnClickListener { view ->
        vibrator.vibrate(VIBRATING_TIME)
        stop()
        incLeft()
    }

    private val rightScoreListener: View.OnClickListener = View.OnClickListener { view ->
        vibrator.vibrate(VIBRATING_TIME)
        stop()
        incRight()
    }

    private val rightPriorityListener: View.OnClickListener = View.OnClickListener { view ->
        vibrator.vibrate(VIBRATING_TIME)
        stop()
        switchRightPriority(null)
    }

    /**
     * With a colour id it applies that colour. With null it toggles: yellow becomes blackish, and
     * any other colour becomes yellow. It then always dims the left marker, so after any call at
     * most one side shows yellow. switchLeftPriority mirrors this.
     */
    private fun switchRightPriority(colorId: Int?) {
        if (colorId != null) {
            rightPriorityView.setTextColor(resources.getColor(colorId))
        } else {
            rightPriorityView.setTextColor(
                resources.getColor(
                    if (rightPriorityView.getCurrentTextColor() == resources.getColor(R.color.solid_yellow)) R.color.blackish else R.color.solid_yellow
                )
            )
        }
        leftPriorityView.setTextColor(resources.getColor(R.color.blackish))
    }

    private val leftPriorityListener: View.OnClickListener = View.OnClickListener { view ->
        vibrator.vibrate(VIBRATING_TIME)
        stop()
        switchLeftPriority(null)
    }

    private fun switchLeftPriority(colorId: Int?) {
        if (colorId != null) {
            leftPriorityView.setTextColor(resources.getColor(colorId))
        } else {
            leftPriorityView.setTextColor(
                resources.getColor(
                    if (leftPriorityView.getCurrentTextColor() == resources.getColor(R.color.solid_yellow)) R.color.blackish else R.color.solid_yellow
                )
            )
        }
        rightPriorityView.setTextColor(resources.getColor(R.color.blackish))
    }

    private val delimeterListener: View.OnClickListener = View.OnClickListener { view ->
        vibrator.vibrate(VIBRATING_TIME)
        stop()
        incRight()
        incLeft()
    }

    /**
     * Toggles the clock according to the started flag.
     */
    private val mStartListener: View.OnClickListener = View.OnClickListener { view ->
        vibrator.vibrate(VIBRATING_TIME)
        if (!started) {
            start()
        } else {
            stop()
        }
    }
    /**
     * stop() runs first, then resetAll clears time, scores, cards and priority.
     */
    private val mResetListener: View.OnClickListener = View.OnClickListener { view ->
        vibrator.vibrate(VIBRATING_TIME)
        stop()
        resetAll()
    }
    /**
     * Clears only the scores; the clock time, cards and priority markers keep their state.
     */
    private val mResetScoreListener: View.OnClickListener = View.OnClickListener { view ->
        vibrator.vibrate(VIBRATING_TIME)
        stop()
        resetScore()
    }

    /**
     * Returning true lets the inflated menu be shown.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        val mInflater = menuInflater
        mInflater.inflate(R.menu.more_tab_menu, menu)
        return true
    }

    /**
     * Both menu items stop the clock before opening their activity. The result comes from super,
     * so any other item gets the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.Client) {
            stop()
            val myIntent =
                Intent(this@FencingScoringApp, RemoteActivity::class.java)
            startActivity(myIntent)
        } else if (item.itemId == R.id.Server) {
            stop()
            val myIntent =
                Intent(this@FencingScoringApp, ScoringServer::class.java)
            startActivity(myIntent)
        }
        return super.onOptionsItemSelected(item)
    }
}
