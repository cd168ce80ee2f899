package com.melrilor.fencing

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.text.format.DateUtils
import android.util.AttributeSet
import android.util.Log
import android.widget.TextView
import java.util.Formatter
import java.util.IllegalFormatException
import java.util.Locale

/**
 * Analog of [android.widget.Chronometer] but it starts at a certain time.
 */
class MyCountDownTimer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : TextView(
    context, attrs, defStyle
) {
    companion object {
        private const val TICK_WHAT = 2
        private const val TAG = "MyCountDownTimer"
    }

    private var mBase: Long = 0
    private var mPaused: Long = 0
    private var mVisible = false
    private var mStarted = false
    private var mRunning = false
    private var mLogged = false
    /**
     * Countdown length in seconds.
     */
    private var startingTime: Long = 180
    private var finalSound = false

    /**
     * Format used for displaying the time.  `null` means use the default.
     */
    private var mFormat: String? = null

    fun getFormat(): String? {
        return mFormat
    }

    fun setFormat(format: String?) {
        mFormat = format
        if (format != null && mFormatBuilder == null) {
            mFormatBuilder = StringBuilder(format.length * 2)
        }
    }

    /**
     * Use to listen for chronometer ticks.
     */
    private var onCountDownTimerTickListener: OnCountDownTimerTickListener? = null

    private class MHandler(private val countDownTimer: MyCountDownTimer) : Handler() {
        override fun handleMessage(m: Message) {
            // Reschedules itself only while running, and removeMessages cancels any tick already
            // pending.
            if (countDownTimer.mRunning) {
                countDownTimer.updateText(SystemClock.elapsedRealtime())
                countDownTimer.dispatchCountDownTimerTick()
                sendMessageDelayed(Message.obtain(this, TICK_WHAT), 1000)
            }
        }
    }

    private var mFormatBuilder: StringBuilder? = null
    private var mFormatter: Formatter? = null
    private var mFormatterLocale: Locale? = null
    private val mFormatterArgs = arrayOfNulls<Any>(1)
    private val mRecycle = StringBuilder(8)
    private val mHandler: Handler = MHandler(this)

    init {
        init()
    }

    private fun init() {
        mBase = SystemClock.elapsedRealtime()
        if (!mRunning) {
            // Recording the pause moment here means a first start() adds only the wait since
            // construction, so the count starts from the full startingTime.
            mPaused = SystemClock.elapsedRealtime()
        }
        updateText(mBase)
    }

    /**
     * Set the time to count down from, in seconds.
     *
     * @param startingTime The countdown length in seconds.
     */
    fun setStartingTime(startingTime: Long) {
        this.startingTime = startingTime
    }

    /**
     * Set the time that the countdown timer is in reference to.
     *
     * @param base Use the [SystemClock.elapsedRealtime] time base.
     */
    fun setBase(base: Long) {
        mBase = base
        dispatchCountDownTimerTick()
        updateText(SystemClock.elapsedRealtime())
        if (!mRunning) {
            // Restarts the pause clock so a later start() does not shift the new base by time
            // spent before it was set.
            mPaused = SystemClock.elapsedRealtime()
        }
    }

    /**
     * @return The base time as set through [setBase].
     */
    fun getBase(): Long {
        return mBase
    }

    /**
     * Start the countdown timer.
     */
    fun start() {
        mStarted = true
        correctTime()
        updateRunning()
    }

    /**
     * Correct time difference between [start]
     * and base setting.
     */
    private fun correctTime() {
        // Shifts the base forward by the time spent paused so the paused interval is not counted;
        // paused at 10 000 ms and restarted at 15 000 ms moves mBase 5 000 ms later. A running
        // timer (mPaused 0) keeps its base.
        if (mPaused != 0L) mBase += SystemClock.elapsedRealtime() - mPaused
        mPaused = 0
    }

    /**
     * Stop the countdown timer.
     */
    fun stop() {
        mStarted = false
        // Only the first stop records the pause moment; a second one keeps it.
        if (mPaused == 0L) mPaused = SystemClock.elapsedRealtime()
        updateRunning()
    }

    /**
     *  When the time is over do final sound
     */
    private fun makeFinalSound() {
        if (finalSound) {
            val mp: MediaPlayer? = MediaPlayer.create(getContext(), R.raw.beep)
            if (mp != null) {
                mp.isLooping = false
                mp.setOnCompletionListener { it.release() }
                mp.start()
            }
            // Cleared after one attempt, so the sound plays at most once per setFinalSound(true),
            // even if create returned null.
            finalSound = false
        }

    }

    /**
     * The same as calling [start] or [stop].
     *
     * @param started Set `true` to start the timer, `false` to stop it.
     */
    fun setStarted(started: Boolean) {
        if (started) start() else stop()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mVisible = false
        updateRunning()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        mVisible = visibility == VISIBLE
        updateRunning()
    }

    @Synchronized
    private fun updateText(now: Long) {
        // Whole seconds elapsed, rounded down: with startingTime 180 and 61 500 ms elapsed,
        // timeElap is 61 and 119 seconds remain, shown as 01:59.
        val timeElap: Long = (now - mBase) / 1000
        var seconds: Long = startingTime - timeElap
        // At or past zero the timer stops, the display is held at 0 rather than going negative,
        // and the sound plays.
        if (seconds <= 0) {
            stop()
            seconds = 0
            makeFinalSound()
        }
        var text: String? = DateUtils.formatElapsedTime(mRecycle, seconds)
        if (mFormat != null) {
            val loc: Locale = Locale.getDefault()
            // The formatter is rebuilt only when the default locale changes.
            if (mFormatter == null || loc != mFormatterLocale) {
                mFormatterLocale = loc
                mFormatter = Formatter(mFormatBuilder, loc)
            }
            mFormatBuilder?.setLength(0)
            mFormatterArgs[0] = text
            try {
                mFormatter?.format(mFormat, *mFormatterArgs)
                text = mFormatBuilder.toString()
            } catch (e: IllegalFormatException) {
                // A bad format is logged once, and the plain time text is shown instead.
                if (!mLogged) {
                    Log.w(TAG, "Illegal format string: $mFormat")
                    mLogged = true
                }
            }
        }
        setText(text)
    }

    private fun updateRunning() {
        // Ticks run only while the view is both started and visible, and a change re-arms or
        // cancels them.
        val running: Boolean = mVisible && mStarted
        if (running != mRunning) {
            if (running) {
                updateText(SystemClock.elapsedRealtime())
                dispatchCountDownTimerTick()
                // The display was just refreshed, so the first tick is due one second later.
                mHandler.sendMessageDelayed(Message.obtain(mHandler, TICK_WHAT), 1000)
            } else {
                mHandler.removeMessages(TICK_WHAT)
            }
            mRunning = running
        }
    }

    /**
     * Interface definition for a callback to be invoked when the CountDownTimer
     * ticked.
     */
    interface OnCountDownTimerTickListener {
        /**
         * Notification that the CountDownTimer tick over.
         *
         * @param chronometer The CountDownTimer that was ticked.
         */
        fun onCountDownTimerTick(chronometer: MyCountDownTimer?)
    }


    fun dispatchCountDownTimerTick() {
        onCountDownTimerTickListener?.onCountDownTimerTick(this)
    }

    fun setFinalSound(finalSound: Boolean) {
        this.finalSound = finalSound
    }
}
