/*
 * Sorts TradeorderBuyModel items by orderbuyvolume, largest first.
 */
package com.application.koinbazar.ui.markettrades.fragments

import com.application.koinbazar.model.TradeorderBuyModel

class P2pOrderbookApiVolumeComparator<T> : Comparator<T> {
    override fun compare(t1: T, t2: T): Int {
        val p1: TradeorderBuyModel = t1 as TradeorderBuyModel
        val p2: TradeorderBuyModel = t2 as TradeorderBuyModel
        // The arguments are swapped, so volumes 5 and 9 give a positive result and 9 sorts first.
        return compareValues(p2.orderbuyvolume, p1.orderbuyvolume)
    }
}
