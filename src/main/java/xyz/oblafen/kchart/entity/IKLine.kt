package xyz.oblafen.kchart.entity

/**
 * function: one K-line entry: its candle, volume and indicator values, and its time
 */
interface IKLine : ICandle, IVolume, IMACD, IBOLL, IKDJ, IRSI, IWR {
    /** Start of the bar in milliseconds. */
    fun getDatetime(): Long
}
