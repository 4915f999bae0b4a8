/*
 * Formats a float with two decimals, dividing it by the largest of thousand, million or billion it
 * exceeds and appending K, M or B.
 */
package xyz.oblafen.kchart.formatter

import java.util.Locale

import xyz.oblafen.kchart.base.IValueFormatter

/**
 * function: get "K"/"M","B" values
 */
class BigValueFormatter : IValueFormatter {
    private val values = intArrayOf(1000, 1000 * 1000, 1000 * 1000 * 1000)
    private val units = arrayOf("K", "M", "B")
    /**
     * Float => String
     */
    override fun format(value: Float): String {
        var tval = value
        var unit = ""
        for (i in values.lastIndex downTo 0) {
            // The comparison is strict: 1000 stays "1000.00" and 2500000 becomes "2.50M", while
            // negative values are never scaled.
            if (tval > values[i]) {
                tval /= values[i]
                unit = units[i]
                break
            }
        }
        return String.format(Locale.ENGLISH, "%.2f", tval) + unit
    }
}
