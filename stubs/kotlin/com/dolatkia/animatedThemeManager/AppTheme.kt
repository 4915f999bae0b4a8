// Stand-in for the Animated Theme Manager library (com.dolatkia.animatedThemeManager), which is not
// served: the marker type every app theme implements.
package com.dolatkia.animatedThemeManager

interface AppTheme
