package xyz.oblafen.kchart.formatter

import java.util.Locale

import xyz.oblafen.kchart.base.IValueFormatter

/**
 * function: formats a value with [vals] decimal places
 * 如果需要大单位的格式化文本 实现BigValueFormatter即可
 */
class ValueFormatter(values: String) : IValueFormatter {

    /**
     * Spliced straight into the pattern, so it must be a digit string such as "2".
     */
    val vals = values

    /**
     * Float => String
     */
    override fun format(value: Float): String
            = String.format(Locale.ENGLISH ,"%." + vals + "f", value)

}
