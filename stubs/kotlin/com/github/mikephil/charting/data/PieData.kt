// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served: the data a pie
// chart draws.
package com.github.mikephil.charting.data

class PieData(val dataSet: PieDataSet) {
    var drawValues: Boolean = true
        private set

    fun setDrawValues(enabled: Boolean) {
        drawValues = enabled
    }
}
