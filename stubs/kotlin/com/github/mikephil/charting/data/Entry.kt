// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served: the base of a
// chart data point, holding its value.
package com.github.mikephil.charting.data

open class Entry(open var y: Float = 0f)
