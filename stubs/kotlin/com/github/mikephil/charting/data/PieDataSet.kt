// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served: the slices of a
// pie and how they are drawn.
package com.github.mikephil.charting.data

import android.graphics.Color
import android.graphics.Typeface
import com.github.mikephil.charting.formatter.PercentFormatter

class PieDataSet(val entries: List<PieEntry>, var label: String?) {
    enum class ValuePosition { INSIDE_SLICE, OUTSIDE_SLICE }

    var valueTextSize: Float = 13f
    var colors: List<Int?> = listOf(Color.GRAY)
    var valueTextColor: Int = Color.BLACK
    var sliceSpace: Float = 0f
    var selectionShift: Float = 12f
    var valueFormatter: PercentFormatter? = null
    var valueTypeface: Typeface? = null
    var valueLineColor: Int = Color.BLACK
    var xValuePosition: ValuePosition = ValuePosition.INSIDE_SLICE
        private set

    fun setXValuePosition(position: ValuePosition) {
        xValuePosition = position
    }

    /** The colour of slice [index]; the colours repeat when there are fewer than slices. */
    fun getColor(index: Int): Int = if (colors.isEmpty()) Color.GRAY else colors[index % colors.size] ?: Color.GRAY
}
