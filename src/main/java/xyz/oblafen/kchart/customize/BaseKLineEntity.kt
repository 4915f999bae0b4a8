package xyz.oblafen.kchart.customize

import xyz.oblafen.kchart.entity.IBOLL
import xyz.oblafen.kchart.entity.IKDJ
import xyz.oblafen.kchart.entity.IKLine
import xyz.oblafen.kchart.entity.IMACD

/**
 * function: K-line data point. Subclasses give the prices, volume and time; the indicator values
 * are filled in by [KChartDataHelper.calculate].
 */
abstract class BaseKLineEntity : IKLine {
    override val dataMAMaps: MutableMap<Int, Float> = HashMap()
    override val dataVolumeMAMaps: MutableMap<Int, Float> = HashMap()
    override val dataRSIMaps: MutableMap<Int, Float> = HashMap()
    override val dataWRMaps: MutableMap<Int, Float> = HashMap()
    override val macd_2: IMACD.MACDValue = IMACD.MACDValue()
    override val boll: IBOLL.BOLLValue = IBOLL.BOLLValue()
    override val kdj: IKDJ.KDJValue = IKDJ.KDJValue()

    override fun getMAbyNum(num: Int): Float = dataMAMaps[num] ?: 0f
}
