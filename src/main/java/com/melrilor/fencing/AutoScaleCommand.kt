/*
 * Fits a TextView's text to a fixed box by changing its pixel text size. execute() first grows the
 * size in 0.25px steps until the text no longer fits strictly inside maxTextWidth by
 * maxTextHeight, then shrinks it in 0.25px steps until it fits again. Both loops mutate the view's
 * text size directly and re-measure through its paint after every step.
 */
package com.melrilor.fencing

import android.util.TypedValue
import android.widget.TextView

class AutoScaleCommand(
        private val textView: TextView,
        hgap: Float,
        vgap: Float,
        @JvmField val maxTextHeight: Float,
        @JvmField val maxTextWidth: Float
) {

    /**
     * On absent width and height - use TextView sizes
     */
    constructor(tv: TextView, hgap: Float, vgap: Float) :
            this(tv, hgap, vgap,
                    (tv.height - tv.paddingBottom - tv.paddingTop).toFloat(),
                    (tv.width - tv.paddingLeft - tv.paddingRight).toFloat()
            )

    /**
     * The height comes from the font's ascent-to-descent span, so it depends only on the current
     * size and not on the text.
     */
    private fun measureHeight(text: String): Float {
        return textView.paint.fontMetrics.descent - textView.paint.fontMetrics.ascent
    }

    /**
     * Example: at 20px, if 20.25 fits but 20.5 does not, zoomIn stops at 20.5 and zoomOut steps
     * back to 20.25. Each loop always takes at least one step.
     */
    fun execute() {
        val text = textView.text.toString()
        // Grow the text until it no longer fits
        tailrec fun zoomIn() {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.textSize + 0.25f)
            val measureText = textView.paint.measureText(text)
            val measureHeight = measureHeight(text)
            if (inBounds(maxTextHeight, maxTextWidth, measureText, measureHeight)) {
                zoomIn()
            }
        }
        // Shrink the text until it fits again
        fun zoomOut() {
            tailrec fun impl() {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.textSize - 0.25f)
                val measureText = textView.paint.measureText(text)
                val measureHeight = measureHeight(text)
                if (!inBounds(maxTextHeight, maxTextWidth, measureText, measureHeight)) {
                    impl()
                }
            }
            impl()
        }
        zoomIn()
        zoomOut()
        textView.text = text
    }

    /**
     * The strict comparison means a measurement equal to a limit counts as not fitting.
     */
    private fun inBounds(maxTextHeight: Float, maxTextWidth: Float, currentWidth: Float, currentHeight: Float): Boolean =
            currentWidth < maxTextWidth && currentHeight < maxTextHeight

}
