package xyz.oblafen.kchart.utils

/** Vertical text alignment against the given y: text hangs below it, is centred on it or sits above it. */
enum class YAlign {
    TOP, CENTER, BOTTOM
}
