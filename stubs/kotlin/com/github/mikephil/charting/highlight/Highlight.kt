// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served: which entry of
// a chart was selected.
package com.github.mikephil.charting.highlight

class Highlight(val x: Float, val y: Float, val dataSetIndex: Int = 0)
