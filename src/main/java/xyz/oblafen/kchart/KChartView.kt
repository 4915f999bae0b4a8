/*
 * Renders candlesticks straight onto the Canvas from the adapter's originalData. Each onDraw finds
 * the bars whose slots overlap the chart and scales prices between those bars' high and low. It
 * then draws the grid, candles, volume, moving averages, axes, the last-price line and any
 * selection. Bar positions come only from the index and scrollOffset, because scrollTo is
 * overridden to store the offset. KChartAdapter recalculates its indicators and then calls
 * notifyChanged, which pulls scroll and selection back into range before the redraw.
 */
package xyz.oblafen.kchart

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import xyz.oblafen.kchart.base.IValueFormatter
import xyz.oblafen.kchart.customize.BaseKLineEntity
import xyz.oblafen.kchart.entity.ICandle
import xyz.oblafen.kchart.formatter.BigValueFormatter
import xyz.oblafen.kchart.formatter.ValueFormatter
import xyz.oblafen.kchart.utils.CanvasUtils
import xyz.oblafen.kchart.utils.XAlign
import xyz.oblafen.kchart.utils.YAlign

/**
 * function: draws the bars of its [adapter] as candles with their moving averages over a volume
 * histogram. The newest bar sits at the right edge; dragging scrolls back in time, pinching
 * changes [mScaleX] (the bar width factor) and a long press selects the bar under the finger and
 * shows its values until [setHadSelect] (false) or a tap clears it.
 */
class KChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Linking back through mkChartView lets the adapter's notifyDataSetChanged call notifyChanged
     * here; the setter then clamps scroll and selection to the new data.
     */
    var adapter: KChartAdapter? = null
        set(value) {
            field = value
            value?.mkChartView = this
            notifyChanged()
        }

    /** Formats prices on the axis and in the selection text. */
    var valueFormatter: IValueFormatter = ValueFormatter("2")

    /** Horizontal zoom: a bar is [BAR_WIDTH_DP] × mScaleX dp wide. */
    var mScaleX: Float = 1f
        set(value) {
            // Pinch scaling multiplies into this setter, so the clamp bounds the total zoom: bars
            // stay between 8 × 0.3 = 2.4 dp and 8 × 4 = 32 dp wide.
            field = value.coerceIn(0.3f, 4f)
            invalidate()
        }

    private var decimals = 2
    private var hadSelect = false
    private var selectedIndex = -1

    /** Pixels scrolled back from the newest bar; 0 shows the newest bar at the right edge. */
    private var scrollOffset = 0f
    /**
     * Runs from 0 to 1. onDraw scales prices toward the visible midpoint, and volume heights, by
     * this value, so 1 draws everything at full size.
     */
    private var animProgress = 1f
    private var animator: ValueAnimator? = null

    private val density = context.resources.displayMetrics.density
    private val upColor = Color.parseColor("#03A66D")
    private val downColor = Color.parseColor("#CF304A")
    /**
     * Moving-average line p uses maColors[p % 3], so a fourth period would reuse the first colour.
     */
    private val maColors = intArrayOf(Color.parseColor("#F6DC93"), Color.parseColor("#61D1C0"), Color.parseColor("#CB92FE"))

    private val candlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = density }
    private val gridPaint = Paint().apply { color = Color.parseColor("#1F888888"); strokeWidth = 1f }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GRAY; textSize = 10 * density }
    private val lastPricePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = density
        pathEffect = DashPathEffect(floatArrayOf(4 * density, 4 * density), 0f)
    }
    private val selectPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GRAY; strokeWidth = density }
    private val volumeFormatter = BigValueFormatter()

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true

        // distanceX is the previous x minus the current x. Dragging right by 10 px gives -10 and
        // raises scrollOffset from 0 to 10, which moves the bars right to show older ones.
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (hadSelect) {
                select(e2.x)
            } else {
                scrollTo((scrollOffset - distanceX).toInt(), scrollY)
            }
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            hadSelect = true
            select(e.x)
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            setHadSelect(false)
            return true
        }
    })

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            mScaleX *= detector.scaleFactor
            return true
        }
    })

    /** Number of decimals of the prices drawn; it replaces the price formatter with one of that many. */
    fun setLength(length: Int) {
        decimals = length
        valueFormatter = ValueFormatter(length.toString())
        invalidate()
    }

    /** Turns the long-press selection on or off; off also forgets the selected bar. */
    fun setHadSelect(select: Boolean) {
        hadSelect = select
        if (!select) selectedIndex = -1
        invalidate()
    }

    /** Grows the bars in from the axis over 500 ms. */
    fun startAnimation() {
        animator?.cancel()
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 500
            addUpdateListener {
                animProgress = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    override fun clearAnimation() {
        super.clearAnimation()
        animator?.cancel()
        animProgress = 1f
        invalidate()
    }

    /** Scrolling is kept as an offset back from the newest bar; scrollTo(0, y) returns to it. */
    override fun scrollTo(x: Int, y: Int) {
        // The offset is clamped to 0..maxScroll: with maxScroll 600, scrollTo(-50, y) stores 0 and
        // scrollTo(900, y) stores 600. super.scrollTo is not called, so the canvas is not
        // translated and onDraw places the bars itself.
        scrollOffset = x.toFloat().coerceIn(0f, maxScroll())
        invalidate()
    }

    fun notifyChanged() {
        // After new data arrives, an offset or selection past the end of a shorter list is pulled
        // back into range.
        scrollOffset = scrollOffset.coerceIn(0f, maxScroll())
        if (selectedIndex >= (adapter?.count ?: 0)) selectedIndex = -1
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The scale detector sees every event, but the gesture detector is skipped while a pinch
        // is in progress, so two fingers do not also scroll or select.
        scaleDetector.onTouchEvent(event)
        if (!scaleDetector.isInProgress) gestureDetector.onTouchEvent(event)
        if (event.action == MotionEvent.ACTION_DOWN) parent?.requestDisallowInterceptTouchEvent(true)
        return true
    }

    /**
     * With density 2 and mScaleX 1, a bar slot is 8 × 2 × 1 = 16 px; the rightmost 56 dp are kept
     * for price labels.
     */
    private fun barWidth(): Float = BAR_WIDTH_DP * density * mScaleX

    private fun chartRight(): Float = width - AXIS_WIDTH_DP * density

    /**
     * Worked case: 100 bars of 16 px need 1600 px, so with chartRight 1000 the offset can reach
     * 600; fewer bars than fit give 0.
     */
    private fun maxScroll(): Float {
        val count = adapter?.count ?: 0
        return max(0f, count * barWidth() - chartRight())
    }

    /** Index of the bar whose slot contains x, or -1. */
    private fun indexAt(x: Float): Int {
        val count = adapter?.count ?: return -1
        // Counts slots leftward from the chart's right edge. With chartRight 1000, offset 0, width
        // 16 and x = 970, the result is 1.875, truncated to 1, which selects the second-newest
        // bar.
        val fromRight = (chartRight() + scrollOffset - x) / barWidth()
        val index = count - 1 - fromRight.toInt()
        return if (index in 0 until count) index else -1
    }

    private fun select(x: Float) {
        selectedIndex = indexAt(x)
        invalidate()
    }

    /**
     * Returns the centre of a bar's slot: with count 100, width 16, chartRight 1000 and offset 0,
     * index 99 sits at 992 and index 98 at 976.
     */
    private fun xOf(index: Int, count: Int): Float =
        chartRight() + scrollOffset - (count - 1 - index) * barWidth() - barWidth() / 2

    private fun formatPrice(value: Float): String =
        try {
            valueFormatter.format(value)
        } catch (e: Exception) {
            // Locale.ENGLISH keeps '.' as the decimal sign in this fallback, whatever the device
            // locale.
            String.format(Locale.ENGLISH, "%.${decimals}f", value)
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val data = adapter?.originalData ?: return
        val count = data.size
        val right = chartRight()
        val topPad = 16 * density
        val timeHeight = 16 * density
        // For a height of 400 px at density 2, the time row is 32 px, prices end at (400 − 32) ×
        // 0.75 = 276, and volume runs from 292 to 368.
        val mainBottom = (height - timeHeight) * 0.75f
        val volumeTop = mainBottom + 8 * density
        val volumeBottom = height - timeHeight

        for (i in 0..4) {
            val y = topPad + (mainBottom - topPad) * i / 4
            canvas.drawLine(0f, y, right, y, gridPaint)
        }
        canvas.drawLine(0f, volumeTop, right, volumeTop, gridPaint)
        if (count == 0) {
            CanvasUtils.drawText(canvas, textPaint, width / 2f, height / 2f, "Loading...", XAlign.CENTER, YAlign.CENTER)
            return
        }

        // Visible range
        var first = count - 1
        var last = 0
        // Every bar is tested on each frame, and a bar counts as visible if any part of its slot
        // overlaps 0..right. first starts above last, so when no bar is visible first > last.
        for (i in 0 until count) {
            val x = xOf(i, count)
            if (x + barWidth() / 2 >= 0 && x - barWidth() / 2 <= right) {
                first = min(first, i)
                last = max(last, i)
            }
        }
        if (first > last) return

        var maxPrice = -Float.MAX_VALUE
        var minPrice = Float.MAX_VALUE
        var maxVolume = 0f
        var maxIndex = first
        var minIndex = first
        for (i in first..last) {
            val bar = data[i]
            if (bar.getHighPrice().toFloat() > maxPrice) {
                maxPrice = bar.getHighPrice().toFloat(); maxIndex = i
            }
            if (bar.getLowPrice().toFloat() < minPrice) {
                minPrice = bar.getLowPrice().toFloat(); minIndex = i
            }
            maxVolume = max(maxVolume, bar.volume)
        }
        // A flat window, where all highs and lows are equal, would divide by zero in yOf, so the
        // range is widened by 1 on each side.
        if (maxPrice == minPrice) {
            maxPrice += 1f; minPrice -= 1f
        }
        val mainHeight = mainBottom - topPad
        // Linear map with max at topPad and min at mainBottom: max 110, min 90, topPad 32 and
        // height 200 put 100 at 32 + 10/20 × 200 = 132.
        fun yOf(price: Float): Float = topPad + (maxPrice - price) / (maxPrice - minPrice) * mainHeight
        val animMid = (maxPrice + minPrice) / 2
        // At progress 0 every price collapses to the midpoint; at progress 1 it is unchanged.
        fun animated(price: Float): Float = animMid + (price - animMid) * animProgress

        val candleWidth = barWidth() * 0.7f
        for (i in first..last) {
            val bar = data[i]
            val x = xOf(i, count)
            val up = bar.getClosePrice() >= bar.getOpenPrice()
            candlePaint.color = if (up) upColor else downColor
            candlePaint.strokeWidth = max(1f, density)
            val open = yOf(animated(bar.getOpenPrice().toFloat()))
            val close = yOf(animated(bar.getClosePrice().toFloat()))
            canvas.drawLine(x, yOf(animated(bar.getHighPrice().toFloat())), x, yOf(animated(bar.getLowPrice().toFloat())), candlePaint)
            // The bottom is at least 1 px below the top, so a bar whose open equals its close
            // still shows a thin body.
            canvas.drawRect(x - candleWidth / 2, min(open, close), x + candleWidth / 2, max(max(open, close), min(open, close) + 1f), candlePaint)

            // Volumes scale to the tallest visible volume; if every visible volume is 0, the bars
            // get height 0.
            val volumeHeight = if (maxVolume > 0) (bar.volume / maxVolume) * (volumeBottom - volumeTop) * animProgress else 0f
            canvas.drawRect(x - candleWidth / 2, volumeBottom - volumeHeight, x + candleWidth / 2, volumeBottom, candlePaint)
        }

        // Moving averages of the close
        val periods = ICandle.ICandleConfig.getCalculateMAConfig()
        // Draws one line per configured period, as segments between neighbouring bars.
        periods.forEachIndexed { p, period ->
            linePaint.color = maColors[p % maColors.size]
            // Starting at max(first, 1) keeps i − 1 valid and also draws the segment from the bar
            // just left of the window, so the line reaches the left edge.
            for (i in max(first, 1)..last) {
                val a = data[i - 1].getMAbyNum(period)
                val b = data[i].getMAbyNum(period)
                if (a == 0f || b == 0f) continue
                canvas.drawLine(xOf(i - 1, count), yOf(animated(a)), xOf(i, count), yOf(animated(b)), linePaint)
            }
        }

        // Price axis
        textPaint.color = Color.GRAY
        for (i in 0..4) {
            val price = maxPrice - (maxPrice - minPrice) * i / 4
            val y = topPad + mainHeight * i / 4
            CanvasUtils.drawText(canvas, textPaint, width - 2 * density, y, formatPrice(price), XAlign.RIGHT, YAlign.CENTER)
        }
        CanvasUtils.drawText(canvas, textPaint, width - 2 * density, volumeTop, volumeFormatter.format(maxVolume), XAlign.RIGHT, YAlign.TOP)

        // Highest and lowest price of the visible bars
        CanvasUtils.drawText(canvas, textPaint, xOf(maxIndex, count), yOf(maxPrice), "← " + formatPrice(maxPrice), XAlign.LEFT, YAlign.BOTTOM)
        CanvasUtils.drawText(canvas, textPaint, xOf(minIndex, count), yOf(minPrice), "← " + formatPrice(minPrice), XAlign.LEFT, YAlign.TOP)

        // Last price
        val lastBar = data[count - 1]
        // Uses the un-animated close and clamps it to the price area. When the newest bar is
        // scrolled away and its close lies outside the visible range, the line sits at the top or
        // bottom edge.
        val lastY = yOf(lastBar.getClosePrice().toFloat()).coerceIn(topPad, mainBottom)
        lastPricePaint.color = if (lastBar.getClosePrice() >= lastBar.getOpenPrice()) upColor else downColor
        canvas.drawLine(0f, lastY, right, lastY, lastPricePaint)
        textPaint.color = lastPricePaint.color
        CanvasUtils.drawText(canvas, textPaint, width - 2 * density, lastY, formatPrice(lastBar.getClosePrice().toFloat()), XAlign.RIGHT, YAlign.BOTTOM)

        // Time axis
        textPaint.color = Color.GRAY
        // Aims for about four labels: 60 visible bars give step 15, labelling last, last−15,
        // last−30 and last−45. Fewer than 8 bars give step 1, so every bar is labelled.
        val step = max(1, ((last - first + 1) / 4))
        var i = last
        while (i >= first) {
            CanvasUtils.drawText(canvas, textPaint, xOf(i, count), volumeBottom + 2 * density, timeText(data[i]), XAlign.CENTER, YAlign.TOP)
            i -= step
        }

        // Selection
        if (hadSelect && selectedIndex in 0 until count) {
            val bar = data[selectedIndex]
            val x = xOf(selectedIndex, count)
            val y = yOf(bar.getClosePrice().toFloat())
            canvas.drawLine(x, topPad, x, volumeBottom, selectPaint)
            canvas.drawLine(0f, y, right, y, selectPaint)
            val info = timeText(bar) + "  O " + formatPrice(bar.getOpenPrice().toFloat()) +
                    "  H " + formatPrice(bar.getHighPrice().toFloat()) +
                    "  L " + formatPrice(bar.getLowPrice().toFloat()) +
                    "  C " + formatPrice(bar.getClosePrice().toFloat()) +
                    "  V " + volumeFormatter.format(bar.volume)
            textPaint.color = Color.GRAY
            CanvasUtils.drawText(canvas, textPaint, 2 * density, 2 * density, info, XAlign.LEFT, YAlign.TOP)
        }
    }

    private fun timeText(bar: BaseKLineEntity): String {
        val time = bar.getDatetime()
        // Date(time) reads getDatetime() as milliseconds since the epoch and shows it in the
        // device's default time zone and locale; a new formatter is built on each call.
        return SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(Date(time))
    }

    companion object {
        const val BAR_WIDTH_DP = 8f
        const val AXIS_WIDTH_DP = 56f
    }
}
