package xyz.oblafen.kchart.utils

/** Horizontal text alignment against the given x: text starts, is centred or ends there. */
enum class XAlign {
    LEFT, CENTER, RIGHT
}
