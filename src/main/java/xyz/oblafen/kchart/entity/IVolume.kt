package xyz.oblafen.kchart.entity

/**
 * function: the traded volume of a bar and its moving averages
 */
interface IVolume {
    val volume: Float

    /** Moving averages of the volume, keyed by period. */
    val dataVolumeMAMaps: MutableMap<Int, Float>

    object IVolumeMAConfig {
        private val volumeMAConfig = intArrayOf(5, 10)
        fun getVolumeMAConfig(): IntArray = volumeMAConfig
    }
}
