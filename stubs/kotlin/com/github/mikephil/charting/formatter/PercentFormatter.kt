// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served: formats a value
// as a percentage with the given pattern.
package com.github.mikephil.charting.formatter

import java.text.DecimalFormat

class PercentFormatter(private val format: DecimalFormat = DecimalFormat("###,###,##0.0")) {
    fun getFormattedValue(value: Float): String = format.format(value.toDouble()) + " %"
}
