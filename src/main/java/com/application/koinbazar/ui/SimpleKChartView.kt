package com.application.koinbazar.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.application.koinbazar.model.entry.request.QuotationData
import xyz.oblafen.kchart.KChartAdapter
import xyz.oblafen.kchart.KChartView

/**
 * The trade screen's native K-line chart: a [KChartView] fed from [kLineDataList]. Callers fill
 * the list and call [startLoad]; the chart then takes the list's bars (one reload per frame, however
 * many bars were added in between).
 */
class SimpleKChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val mkChartView: KChartView = KChartView(context)

    val kLineDataList: MutableList<QuotationData.KLineData.QuotaKlineBean> = mutableListOf()

    var mAdapter: KChartAdapter? = KChartAdapter()

    private val loadRunnable = Runnable {
        mAdapter?.setNewData(ArrayList(kLineDataList))
    }

    init {
        addView(mkChartView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        mkChartView.adapter = mAdapter
    }

    /** Loads the bars now in [kLineDataList] into the chart on the next frame. */
    fun startLoad() {
        removeCallbacks(loadRunnable)
        post(loadRunnable)
    }
}
