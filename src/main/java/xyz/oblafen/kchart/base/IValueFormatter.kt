package xyz.oblafen.kchart.base

/**
 * function: turns a chart value into the text drawn for it (axis labels, selected values)
 */
interface IValueFormatter {
    fun format(value: Float): String
}
