package xyz.oblafen.kchart.entity

/**
 * function: minute line interface for chart
 */
interface IMinuteLine {
    val price: Float
    val volume: Float
    /**
     * Defaults to 0 for sources with no average price; see isUseAvgPrice.
     */
    val avgPrice: Float
        get() = 0f

    /**
     * 使用 AvgPrice? 默认不使用
     */
    val isUseAvgPrice: Boolean
        get() = false

}
