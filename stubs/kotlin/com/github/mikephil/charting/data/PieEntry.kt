// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served: one slice of a
// pie, its value and its label.
package com.github.mikephil.charting.data

class PieEntry(value: Float, var label: String?) : Entry(value) {
    val value: Float get() = y
}
