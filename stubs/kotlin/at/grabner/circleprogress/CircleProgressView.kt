// Stand-in for CircleProgressView of the Circle-Progress-View library (at.grabner.circleprogress),
// which is not served: a plain view that draws a progress ring for `value` (0..100) with the value
// and a "%" unit in its middle. Only the members the app uses are here.
package at.grabner.circleprogress

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class CircleProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    /** Colour of the number in the middle. */
    var textColor: Int = Color.BLACK
        set(v) { field = v; invalidate() }

    /** Colour of the "%" unit after the number. */
    var unitColor: Int = Color.BLACK
        set(v) { field = v; invalidate() }

    /** Colour of the progress arc. */
    var barColor: Int = Color.BLACK
        set(v) { field = v; invalidate() }

    /** The progress in percent, kept within 0..100. */
    var value: Float = 0f
        set(v) { field = v.coerceIn(0f, 100f); invalidate() }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val oval = RectF()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val size = minOf(width, height).toFloat()
        if (size <= 0f) return
        val stroke = size / 10f
        val left = (width - size) / 2f + stroke / 2f
        val top = (height - size) / 2f + stroke / 2f
        oval.set(left, top, left + size - stroke, top + size - stroke)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = stroke
        paint.color = Color.LTGRAY
        canvas.drawArc(oval, 0f, 360f, false, paint)
        paint.color = barColor
        canvas.drawArc(oval, -90f, 360f * value / 100f, false, paint)

        paint.style = Paint.Style.FILL
        paint.textSize = size / 4f
        val number = value.toInt().toString()
        val unit = "%"
        val numberWidth = paint.measureText(number)
        val unitWidth = paint.measureText(unit)
        val x = width / 2f - (numberWidth + unitWidth) / 2f
        val y = height / 2f - (paint.descent() + paint.ascent()) / 2f
        paint.color = textColor
        canvas.drawText(number, x, y, paint)
        paint.color = unitColor
        canvas.drawText(unit, x + numberWidth, y, paint)
    }
}
