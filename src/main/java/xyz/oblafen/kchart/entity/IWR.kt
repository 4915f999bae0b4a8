package xyz.oblafen.kchart.entity

/**
 * function: Williams %R of a bar, keyed by period
 */
interface IWR {
    val dataWRMaps: MutableMap<Int, Float>

    object IWRConfig {
        private val calculateWRConfig = intArrayOf(14)
        fun getCalculateWRConfig(): IntArray = calculateWRConfig
    }
}
