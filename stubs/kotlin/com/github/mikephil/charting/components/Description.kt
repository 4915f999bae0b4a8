// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served: the chart's
// description text.
package com.github.mikephil.charting.components

class Description {
    var isEnabled: Boolean = true
    var text: String = ""
}
