/*
 * Sorts TradeorderBuyModel items by orderbuyvolume, largest first.
 */
package com.application.koinbazar.ui.markettrades.fragments

import com.application.koinbazar.model.TradeorderBuyModel

class OrderbookLiqSocketVolumeComparator<T> : Comparator<T> {
    override fun compare(t1: T, t2: T): Int {
        // An element that is not a TradeorderBuyModel throws ClassCastException.
        val p1: TradeorderBuyModel = t1 as TradeorderBuyModel
        val p2: TradeorderBuyModel = t2 as TradeorderBuyModel
        // Swapping p2 and p1 reverses the natural order, so volume 9 sorts ahead of 5.
        return compareValues(p2.orderbuyvolume, p1.orderbuyvolume)
    }
}
