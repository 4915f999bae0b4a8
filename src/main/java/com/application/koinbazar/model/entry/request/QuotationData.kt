package com.application.koinbazar.model.entry.request

import xyz.oblafen.kchart.customize.BaseKLineEntity

/** K-line quotation data as the chart screen feeds it to the native chart. */
class QuotationData {

    class KLineData {

        /**
         * One bar of the chart history. The prices arrive as the server's strings; [time] is the
         * bar's start, in seconds or milliseconds since the epoch.
         */
        class QuotaKlineBean(
            val close: String,
            val amount: String,
            val high: String,
            val low: String,
            val open: String,
            val count: Long,
            val id: Long,
            val symbol: String,
            val period: String,
            val time: String,
            val vol: Float
        ) : BaseKLineEntity() {

            override fun getOpenPrice(): Double = open.toDoubleOrNull() ?: 0.0
            override fun getHighPrice(): Double = high.toDoubleOrNull() ?: 0.0
            override fun getLowPrice(): Double = low.toDoubleOrNull() ?: 0.0
            override fun getClosePrice(): Double = close.toDoubleOrNull() ?: 0.0

            override val volume: Float
                get() = vol

            override fun getDatetime(): Long {
                val value = time.toLongOrNull() ?: 0L
                // Chart history gives seconds; anything below 10^12 is taken as seconds.
                return if (value < 1_000_000_000_000L) value * 1000 else value
            }
        }
    }
}
