package xyz.oblafen.kchart.entity

/**
 * function: RSI of a bar, keyed by period
 */
interface IRSI {
    val dataRSIMaps: MutableMap<Int, Float>

    object IRSIConfig {
        private val calculateRSIConfig = intArrayOf(6, 12, 24)
        fun getCalculateRSIConfig(): IntArray = calculateRSIConfig
    }
}
