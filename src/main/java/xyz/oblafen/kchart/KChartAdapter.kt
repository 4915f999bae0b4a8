package xyz.oblafen.kchart

import xyz.oblafen.kchart.customize.BaseKLineEntity
import xyz.oblafen.kchart.customize.KChartDataHelper

/**
 * function: the data behind a [KChartView]. [originalData] holds the bars oldest first; adding
 * data recalculates the indicators over the whole list and redraws the attached chart.
 */
class KChartAdapter {

    /** The chart showing this data, set when the adapter is attached to it. */
    var mkChartView: KChartView? = null

    val originalData: MutableList<BaseKLineEntity> = mutableListOf()

    fun addData(data: List<BaseKLineEntity>) {
        originalData.addAll(data)
        notifyDataSetChanged()
    }

    /** Replaces the data with [data]. */
    fun setNewData(data: List<BaseKLineEntity>) {
        originalData.clear()
        addData(data)
    }

    fun notifyDataSetChanged() {
        KChartDataHelper.calculate(originalData)
        mkChartView?.notifyChanged()
    }

    val count: Int get() = originalData.size

    fun getItem(position: Int): BaseKLineEntity = originalData[position]
}
