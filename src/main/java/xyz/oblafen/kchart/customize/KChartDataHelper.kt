/*
 * Computes technical indicators (moving averages, MACD, Bollinger bands, RSI, Williams %R, KDJ and
 * volume averages) over a list of K-line bars and writes each result into fields or maps on the
 * bars themselves, returning nothing. Every method walks the list from index 0 forward and carries
 * running sums or smoothed values from bar to bar, so the list must be in time order and each
 * bar's result depends on all earlier bars. calculate runs them in a fixed order with periods read
 * from the indicator config objects.
 */
package xyz.oblafen.kchart.customize

import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt
import xyz.oblafen.kchart.entity.IBOLL
import xyz.oblafen.kchart.entity.ICandle
import xyz.oblafen.kchart.entity.IKDJ
import xyz.oblafen.kchart.entity.IMACD
import xyz.oblafen.kchart.entity.IRSI
import xyz.oblafen.kchart.entity.IVolume
import xyz.oblafen.kchart.entity.IWR

object KChartDataHelper {

    /**
     * MA runs before BOLL, because BOLL reads getMAbyNum(count) and only computes that average
     * itself when count is not among the configured MA periods.
     */
    fun calculate(datas: List<BaseKLineEntity>) {
        calculateMA(datas, *ICandle.ICandleConfig.getCalculateMAConfig())
        calculateMACD(datas, IMACD.IMACDConfig.useMACDConfig)
        calculateBOLL(datas, IBOLL.IBOLLConfig.useBOLLConfig)
        calculateRSI(datas, *IRSI.IRSIConfig.getCalculateRSIConfig())
        calculateWR(datas, *IWR.IWRConfig.getCalculateWRConfig())
        calculateKDJ(datas, IKDJ.IKDJConfig.useKDJConfig)
        calculateVolumeMA(datas, *IVolume.IVolumeMAConfig.getVolumeMAConfig())
    }

    /**
     * Keeps one rolling sum of closes per period: each bar adds its close, and once i >= num the
     * close from num bars back is dropped. Before the window fills, the divisor is i + 1. For
     * example, with num = 5 and closes 10, 11, 12, bar 2 gets 33 / 3 = 11. At bar 5 the sum holds
     * closes 1..5, and the divisor is 5.
     */
    fun calculateMA(datas: List<BaseKLineEntity>, vararg numbers: Int) {
        val mas = HashMap<Int, Float>()
        numbers.forEach {
            mas[it] = 0f
        }
        var i = 0
        val datasSize = datas.size
        while (i < datasSize) {
            val todayEntity = datas[i]
            val closePrice = todayEntity.getClosePrice()
            numbers.forEach { num ->
                mas[num] = mas[num]!! + closePrice.toFloat()
                if (i >= num) {
                    mas[num] = mas[num]!! - datas[i - num].getClosePrice().toFloat()
                    todayEntity.dataMAMaps[num] = mas[num]!! / num
                } else {
                    todayEntity.dataMAMaps[num] = mas[num]!! / (i + 1f)
                }
            }
            ++i
        }
    }

    /**
     * Each EMA uses the weight 2 / (n + 1), so with s = 12 the update is prev * 11/13 + close *
     * 2/13. The first bar seeds both EMAs with its close, so dif is 0 there. dea starts at 0, so
     * it also stays 0 on that bar. The stored macd is twice dif minus dea.
     */
    fun calculateMACD(
        datas: List<BaseKLineEntity>,
        config: IMACD.IMACDConfig.MACD
    ) {
        val s = config.s
        val l = config.l
        val m = config.m
        var ema12 = 0f
        var ema26 = 0f
        var dif: Float
        var dea = 0f
        var macd: Float
        val datasSize = datas.size
        for (i in 0 until datasSize) {
            val todayEntity = datas[i]
            val closePrice = todayEntity.getClosePrice().toFloat()
            if (i == 0) {
                ema12 = closePrice
                ema26 = closePrice
            } else {
                ema12 = ema12 * (s - 1) / (s + 1) + closePrice * 2 / (s + 1)
                ema26 = ema26 * (l - 1) / (l + 1) + closePrice * 2 / (l + 1)
            }
            dif = ema12 - ema26
            dea = dea * (m - 1) / (m + 1) + 2 * dif / (m + 1)
            macd = (dif - dea) * 2
            todayEntity.macd_2.dif = dif
            todayEntity.macd_2.dea = dea
            todayEntity.macd_2.macd = macd
        }
    }

    fun calculateBOLL(
        datas: List<BaseKLineEntity>,
        bollConfig: Pair<Int, Int>
    ) {
        val count = bollConfig.first
        val k = bollConfig.second
        // Computes the MA for count here when the configured MA periods lack it, so
        // getMAbyNum(count) below has a value.
        if (count !in ICandle.ICandleConfig.getCalculateMAConfig()) {
            calculateMA(datas, count)
        }
        var md: Float
        var mb: Float
        var up: Float
        var dn: Float
        var i = 0
        val datasSize = datas.size
        while (i < datasSize) {
            val todayEntity = datas[i]
            val closePrice = todayEntity.getClosePrice()
            // A single bar has no spread, so only the middle band is set and up/dn are NaN.
            if (i == 0) {
                todayEntity.boll.mb = closePrice.toFloat()
                todayEntity.boll.up = Float.NaN
                todayEntity.boll.dn = Float.NaN
            } else {
                // n is the number of bars actually in the window. It grows by one each bar until
                // it reaches count.
                val n = if (i < count) i + 1 else count
                md = 0f
                var j = i - n + 1
                while (j <= i) {
                    val c = datas[j]
                    val m = c.getClosePrice().toFloat()
                    // Deviations are taken from today's MA for count, not from each bar's own MA.
                    val value = m - todayEntity.getMAbyNum(count)
                    md += value * value
                    j++
                }
                // This is the sample variance, divided by n - 1. Here i >= 1, so n >= 2 and the
                // divisor is never 0. For example, with count = 20, i = 1 and closes 10 and 12,
                // the MA is 11, md = (1 + 1) / 1 = 2, and the standard deviation is about 1.414.
                // With k = 2, up is about 13.83 and dn about 8.17.
                md /= (n - 1).toFloat()
                md = sqrt(md.toDouble()).toFloat()
                mb = todayEntity.getMAbyNum(count)
                up = mb + k * md
                dn = mb - k * md
                todayEntity.boll.mb = mb
                todayEntity.boll.up = up
                todayEntity.boll.dn = dn
            }
            ++i
        }

    }

    /**
     * For each period, keeps smoothed averages of the upward move and of the absolute move between
     * consecutive closes. RSI is their ratio times 100. The first bar is stored as 0.
     */
    fun calculateRSI(
        datas: List<BaseKLineEntity>,
        vararg numbers: Int
    ) {
        val rsi = HashMap<Int, Float>()
        val rsiABSEma = HashMap<Int, Float>()
        val rsiMaxEma = HashMap<Int, Float>()
        numbers.forEach {
            rsi[it] = 0f
            rsiABSEma[it] = 0f
            rsiMaxEma[it] = 0f
        }
        var i = 0
        val datasSize = datas.size
        while (i < datasSize) {
            val todayEntity = datas[i]
            val closePrice = todayEntity.getClosePrice()
            numbers.forEach { num ->
                if (i == 0) {
                    rsi[num] = 0f
                    rsiABSEma[num] = 0f
                    rsiMaxEma[num] = 0f
                } else {
                    val rMax = max(0f, closePrice.toFloat() - datas[i - 1].getClosePrice().toFloat())
                    val rABS = abs(closePrice.toFloat() - datas[i - 1].getClosePrice().toFloat())
                    // Smoothing is (today + prev * (num - 1)) / num. For example, with num = 6, a
                    // previous gain average of 1, a previous absolute average of 2 and a +3 move,
                    // the gain average becomes 8/6 ≈ 1.33 and the absolute average 13/6 ≈ 2.17,
                    // giving an RSI of about 61.5.
                    rsiMaxEma[num] = (rMax + rsiMaxEma[num]!! * (num - 1)) / num
                    rsiABSEma[num] = (rABS + rsiABSEma[num]!! * (num - 1)) / num
                    rsi[num] = rsiMaxEma[num]!! / rsiABSEma[num]!! * 100
                }
                todayEntity.dataRSIMaps[num] = rsi[num]!!
            }
            ++i
        }
    }

    /**
     * The window is the last n bars, clamped to the list start. r places the close between the
     * window's lowest low and highest high on a 0–100 scale. K smooths r over m1 and D smooths K
     * over m2, and J = 3K − 2D.
     */
    fun calculateKDJ(
        datas: List<BaseKLineEntity>,
        config: Triple<Int, Int, Int>
    ) {

        val n = config.first
        val m1 = config.second
        val m2 = config.third
        var k = 0f
        var d = 0f
        var j: Float
        var r: Float
        var max: Float
        var min: Float
        var index: Int
        var h: Float
        val datasSize = datas.size
        for (i in 0 until datasSize) {
            val todayEntity = datas[i]
            h = todayEntity.getClosePrice().toFloat()
            index = i - (n - 1)
            if (index < 0) {
                index = 0
            }
            max = Float.MIN_VALUE
            min = Float.MAX_VALUE
            var p = index
            while (p <= i) {
                max = max(max, datas[p].getHighPrice().toFloat())
                min = min(min, datas[p].getLowPrice().toFloat())
                p++
            }
            // If the window's high equals its low, the divisor is 0, so r is taken as 0.
            r = if (max == min) 0f else (h - min) * 100f / (max - min)
            // The first bar seeds both K and D with r. For example, with high 12, low 8 and close
            // 11, r = 75. With m1 = 3 and a previous K of 50, the next K is (75 + 100) / 3 ≈
            // 58.33.
            if (i == 0) {
                k = r
                d = k
            } else {
                k = (r + (m1 - 1) * k) / m1
                d = (k + (m2 - 1) * d) / m2
            }
            j = 3 * k - 2 * d
            todayEntity.kdj.k = k
            todayEntity.kdj.d = d
            todayEntity.kdj.j = j
        }

    }

    /**
     * Uses the same rolling-sum scheme as calculateMA, applied to volume instead of close.
     */
    private fun calculateVolumeMA(entries: List<BaseKLineEntity>, vararg numbers: Int) {
        val volumeMaps = HashMap<Int, Float>()
        numbers.forEach {
            volumeMaps[it] = 0f
        }
        var i = 0
        val size = entries.size
        while (i < size) {
            val today = entries[i]
            numbers.forEach { v ->
                volumeMaps[v] = volumeMaps[v]!! + today.volume
                if (i >= v) {
                    volumeMaps[v] = volumeMaps[v]!! - entries[i - v].volume
                    today.dataVolumeMAMaps[v] = volumeMaps[v]!! / v
                } else {
                    today.dataVolumeMAMaps[v] = volumeMaps[v]!! / (i + 1f)
                }
            }
            ++i
        }
    }


    fun calculateWR(
        dataList: List<BaseKLineEntity>,
        vararg numbers: Int
    ) {
        val size = dataList.size
        for (index in 0 until size) {
            val today = dataList[index]

            // Both maps are rebuilt for every bar, so each bar scans its own window, of length n
            // ending at index, for the highest high (r) and the lowest low (s).
            val r: MutableMap<Int, Float> = numbers.associateWith { Float.MIN_VALUE }.toMutableMap()
            val s: MutableMap<Int, Float> = numbers.associateWith { Float.MAX_VALUE }.toMutableMap()
            //r 和 s 分别记录区间内已知的最高价和最低价
            numbers.forEach { n ->
                // n= n日中的 max的high 和 min的low
                var i = index - (n - 1)
                if (i < 0) {
                    i = 0
                }
                //循环过程 i<index 我们要拿到 所有i-index的时间线range 注意包含最后一根
                while (i <= index) {
                    r[n] = max(r[n]!!, dataList[i].getHighPrice().toFloat())
                    s[n] = min(s[n]!!, dataList[i].getLowPrice().toFloat())
                    i++
                }

                //  ％R = （ HIGH - CLOSE）/(HIGHT - LOW) * 100
                // R= （n日中的最高价 - 第n日收盘价）/ (n日中的最高价 - n日中的最低价）* 100
                if (index < n - 1) {
                    // Bars before the first full n-bar window get the fixed value -10 instead of a
                    // computed %R.
                    today.dataWRMaps[n] = -10f
                } else {
                    // When the window's high equals its low, the divide throws
                    // ArithmeticException, and the catch stores 0 for n on that bar.
                    try {
                        // Prices pass through their string forms into BigDecimal, and the quotient
                        // is rounded to 6 decimal places HALF_UP before being scaled by 100. For
                        // example, with high 12, low 8 and close 11, the result is (12 − 11) / (12
                        // − 8) = 0.25, stored as 25.
                        val wr = BigDecimal(r[n]!!.toString())
                            .subtract(
                                BigDecimal(
                                    dataList[index].getClosePrice()
                                )
                            )
                            .divide(
                                (BigDecimal(r[n]!!.toString()))
                                    .subtract(BigDecimal(s[n]!!.toString())),
                                6, RoundingMode.HALF_UP
                            )
                            .multiply(BigDecimal(100f.toString())).toFloat()
                        if (wr.isNaN()) {
                            today.dataWRMaps[n] = 0f
                        } else {
                            today.dataWRMaps[n] = wr
                        }
                    } catch (e: Exception) {
                        today.dataWRMaps[n] = 0f
                    }
                }
            }
        }
    }

}
