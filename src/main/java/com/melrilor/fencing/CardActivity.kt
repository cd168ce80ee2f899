/*
 * Shows a full-screen solid colour chosen by the intent action, which names a Card constant.
 * Tapping anywhere closes the activity.
 */
package com.melrilor.fencing

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

class CardActivity: Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.card)
        val layout = findViewById<LinearLayout>(R.id.cardLayout)
        layout.setBackgroundColor(getBackground(intent))
        layout.setClickable(true)
        layout.setOnClickListener(viewClickListener)
    }

    /**
     * The property is initialised when the activity is constructed, before onCreate runs, so the
     * listener already exists when it is attached.
     */
    private val viewClickListener = View.OnClickListener {
        finish()
    }

    /**
     * A null or empty action yields 0, a fully transparent colour. Any other action that names no
     * Card makes valueOf throw IllegalArgumentException.
     */
    private fun getBackground(intent: Intent) = if (null == intent.action || intent.action!!.isEmpty()) {
        0
    } else {
        when (Card.valueOf(intent.action!!)) {
            Card.YELLOW -> resources.getColor(R.color.solid_yellow)
            Card.RED -> resources.getColor(R.color.solid_red)
            Card.BLACK -> resources.getColor(R.color.black)
        }
    }
}
