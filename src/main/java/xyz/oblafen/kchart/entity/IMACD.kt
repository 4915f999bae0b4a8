package xyz.oblafen.kchart.entity

/**
 * function: MACD of a bar (dif, dea and the histogram value)
 */
interface IMACD {
    val macd_2: MACDValue

    class MACDValue {
        var dif: Float = 0f
        var dea: Float = 0f
        var macd: Float = 0f
    }

    object IMACDConfig {
        /** s: short EMA period, l: long EMA period, m: signal period. */
        data class MACD(val s: Int, val l: Int, val m: Int)

        var useMACDConfig = MACD(12, 26, 9)
    }
}
