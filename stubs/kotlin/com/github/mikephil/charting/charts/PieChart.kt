// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served: a plain view
// that draws the slices of its PieData as a pie (with an optional hole and centre text) and
// reports a tapped slice to its OnChartValueSelectedListener.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import kotlin.math.atan2
import kotlin.math.hypot
import kotlin.math.min

/**
 * Draws each entry's slice clockwise from the top and maps a lifted tap back to a slice using the
 * same angles. Unlike MPAndroidChart, it draws no legend, description, values, transparent circle
 * or enlarged selected slice, and it ignores percent values.
 */
class PieChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    View(context, attrs, defStyle) {

    var data: PieData? = null
    /** Hole and transparent circle radius, in percent of the pie radius. */
    var holeRadius: Float = 50f
    var transparentCircleRadius: Float = 55f
    var centerText: CharSequence? = null
    val description = Description()
    val legend = Legend()
    /**
     * Only stored: dragging never rotates this stub's pie, unlike MPAndroidChart, where a drag
     * turns the chart when rotation is enabled.
     */
    var isRotationEnabled: Boolean = true
    var dragDecelerationFrictionCoef: Float = 0.9f
    private var listener: OnChartValueSelectedListener? = null
    private var entryLabelTextSize = 10f
    private var drawEntryLabels = true
    private var entryLabelColor = Color.WHITE
    private var usePercentValues = false
    private var highlightPerTap = true
    private var holeColor = Color.WHITE
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val box = RectF()

    fun setOnChartValueSelectedListener(l: OnChartValueSelectedListener?) { listener = l }
    fun setEntryLabelTextSize(size: Float) { entryLabelTextSize = size }
    fun setDrawEntryLabels(enabled: Boolean) { drawEntryLabels = enabled }
    fun setEntryLabelColor(color: Int) { entryLabelColor = color }
    fun setUsePercentValues(enabled: Boolean) { usePercentValues = enabled }
    fun setHighlightPerTapEnabled(enabled: Boolean) { highlightPerTap = enabled }
    fun setHoleColor(color: Int) { holeColor = color }

    private fun total(): Float = data?.dataSet?.entries?.sumOf { it.value.toDouble() }?.toFloat() ?: 0f

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // With no data or a zero total this stub draws nothing, while MPAndroidChart shows its
        // no-data text.
        val set = data?.dataSet ?: return
        val sum = total()
        if (sum <= 0f) return
        val r = min(width, height) / 2f * 0.9f
        val cx = width / 2f
        val cy = height / 2f
        box.set(cx - r, cy - r, cx + r, cy + r)
        var start = 270f
        paint.style = Paint.Style.FILL
        set.entries.forEachIndexed { i, e ->
            val sweep = e.value / sum * 360f
            paint.color = set.getColor(i)
            canvas.drawArc(box, start, sweep, true, paint)
            if (drawEntryLabels && e.label != null) {
                val mid = Math.toRadians((start + sweep / 2).toDouble())
                paint.color = entryLabelColor
                paint.textSize = entryLabelTextSize * resources.displayMetrics.scaledDensity
                paint.textAlign = Paint.Align.CENTER
                canvas.drawText(e.label!!, cx + (r * 0.6f * Math.cos(mid)).toFloat(), cy + (r * 0.6f * Math.sin(mid)).toFloat(), paint)
            }
            start += sweep
        }
        if (holeRadius > 0f) {
            paint.color = holeColor
            canvas.drawCircle(cx, cy, r * holeRadius / 100f, paint)
        }
        centerText?.let {
            val tp = TextPaint(Paint.ANTI_ALIAS_FLAG)
            tp.textSize = 12f * resources.displayMetrics.scaledDensity
            val w = (r * 2).toInt().coerceAtLeast(1)
            val layout = StaticLayout(it, tp, w, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false)
            canvas.save()
            canvas.translate(cx - w / 2f, cy - layout.height / 2f)
            layout.draw(canvas)
            canvas.restore()
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action != MotionEvent.ACTION_UP || !highlightPerTap) return true
        val set = data?.dataSet ?: return true
        val sum = total()
        val cx = width / 2f
        val cy = height / 2f
        val r = min(width, height) / 2f * 0.9f
        if (sum <= 0f || hypot(event.x - cx, event.y - cy) > r) {
            listener?.onNothingSelected()
            return true
        }
        // angle measured clockwise from the top, where the first slice starts
        var angle = Math.toDegrees(atan2((event.y - cy).toDouble(), (event.x - cx).toDouble())).toFloat() + 90f
        if (angle < 0) angle += 360f
        var start = 0f
        set.entries.forEachIndexed { i, e ->
            val sweep = e.value / sum * 360f
            if (angle >= start && angle < start + sweep) {
                listener?.onValueSelected(e, Highlight(i.toFloat(), e.value))
                return true
            }
            start += sweep
        }
        return true
    }
}
