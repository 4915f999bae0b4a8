// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served: the chart
// legend's settings (the stand-in chart draws no legend).
package com.github.mikephil.charting.components

import android.graphics.Color
import android.graphics.Typeface

class Legend {
    enum class LegendForm { NONE, EMPTY, DEFAULT, SQUARE, CIRCLE, LINE }

    var isEnabled: Boolean = true
    var isWordWrapEnabled: Boolean = false
    var textSize: Float = 10f
    var typeface: Typeface? = null
    var textColor: Int = Color.BLACK
    @JvmField var mNeededHeight: Float = 0f
    var form: LegendForm = LegendForm.SQUARE
    var xEntrySpace: Float = 6f
        private set

    fun setXEntrySpace(space: Float) {
        xEntrySpace = space
    }
}
