package xyz.oblafen.kchart.entity

/**
 * function: KDJ of a bar
 */
interface IKDJ {
    val kdj: KDJValue

    class KDJValue {
        var k: Float = 0f
        var d: Float = 0f
        var j: Float = 0f
    }

    object IKDJConfig {
        /** first: the window, second and third: the smoothing of k and d. */
        var useKDJConfig: Triple<Int, Int, Int> = Triple(9, 3, 3)
    }
}
