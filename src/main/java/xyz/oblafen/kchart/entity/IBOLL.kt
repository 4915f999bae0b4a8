package xyz.oblafen.kchart.entity

/**
 * function: Bollinger bands of a bar (middle, upper and lower band)
 */
interface IBOLL {
    val boll: BOLLValue

    class BOLLValue {
        var mb: Float = 0f
        var up: Float = 0f
        var dn: Float = 0f
    }

    object IBOLLConfig {
        /** first: the period, second: the band width in standard deviations. */
        var useBOLLConfig: Pair<Int, Int> = Pair(20, 2)
    }
}
