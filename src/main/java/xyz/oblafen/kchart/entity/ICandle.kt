package xyz.oblafen.kchart.entity

/**
 * function: a candle of the K-line: open/high/low/close and its moving averages
 */
interface ICandle {
    fun getOpenPrice(): Double
    fun getHighPrice(): Double
    fun getLowPrice(): Double
    fun getClosePrice(): Double

    /** Moving averages of the close, keyed by period. */
    val dataMAMaps: MutableMap<Int, Float>

    /** The moving average over [num] bars, 0 when it has not been calculated. */
    fun getMAbyNum(num: Int): Float

    /**
     * MA 配置
     * - the periods the main chart's moving averages are calculated and drawn for
     */
    object ICandleConfig {
        private val calculateMAConfig = intArrayOf(5, 10, 30)
        fun getCalculateMAConfig(): IntArray = calculateMAConfig
    }
}
