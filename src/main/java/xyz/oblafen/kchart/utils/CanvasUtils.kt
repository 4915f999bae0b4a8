/*
 * Turns an anchor point and an alignment into the left x and the baseline y that Canvas.drawText
 * expects. getTextX shifts x by the measured width, and getTextY and drawText shift y using the
 * paint's font metrics. drawTexts places several paint/text pairs side by side, aligning the whole
 * run horizontally and each piece vertically.
 */
package xyz.oblafen.kchart.utils

import android.graphics.Canvas
import android.graphics.Paint
import android.util.Pair

/**
 * function: 画布位置相关辅助类
 */
object CanvasUtils {

    /**
     * 获取绘制文本 支持对齐方式 左/中/右
     *
     * @param _x
     * @param paint
     * @param text 待绘制文本
     * @param align 对齐方式 默认左
     *
     * @return 正确的横坐标位置
     */
    fun getTextX(_x: Float
                 , paint: Paint
                 , text: String
                 , align: XAlign = XAlign.LEFT): Float {
        var x: Float = _x
        // LEFT keeps x, CENTER subtracts half the measured width and RIGHT subtracts all of it, so
        // text 40px wide anchored at 100 starts at 80 or 60.
        x -= when (align) {
            xyz.oblafen.kchart.utils.XAlign.CENTER -> {
                paint.measureText(text)/2
            }
            xyz.oblafen.kchart.utils.XAlign.RIGHT -> {
                paint.measureText(text)
            }
            else -> {
                0f
            }
        }
        return x
    }


    /**
     * 获取绘制文本 支持对齐方式 上/中/下
     *
     * @param _y
     * @param paint
     * @param align 对齐方式 默认上
     *
     * @return 正确的纵坐标位置
     */
    fun getTextY(_y: Float
                 , paint: Paint
                 , align: YAlign = YAlign.TOP): Float {
        var y: Float = _y
        val fontMetrics = paint.fontMetrics
        // Ascent and top are negative while descent and bottom are positive: with ascent -10,
        // descent 3, top -11 and bottom 4, the height is 13 and dheight is (13-4+11)/2 = 10.
        val mTextHeight = fontMetrics.descent - fontMetrics.ascent
        val dheight = (mTextHeight - fontMetrics.bottom - fontMetrics.top) / 2
        // transition y
        y += when (align) {
            // In that example TOP puts the baseline 10 below y, CENTER puts it 13/2-3 = 3.5 below,
            // and BOTTOM puts it 3 above; the result is a baseline, not a top edge.
            YAlign.TOP -> {
                dheight
            }
            YAlign.CENTER -> {
                mTextHeight/2 - fontMetrics.descent
            }
            YAlign.BOTTOM -> {
                dheight - mTextHeight
            }
        }

        return y
    }

    /**
     * Draw text method
     *    . 尽量做到文本绘制时 正确对齐方式
     *    / --getTextX/getTextY
     *
     *
     * @param canvas
     * @param paint
     * @param text 待绘制文本
     * @param xAlign 对齐方式 默认左
     */
    fun drawText(canvas: Canvas
                 , paint: Paint
                 , _x: Float
                 , _y: Float
                 , text: String
                 , xAlign: XAlign = XAlign.LEFT
                 , yAlign: YAlign = YAlign.TOP) {

        // Repeats getTextY's vertical offsets inline instead of calling it, so a change to
        // vertical alignment must be made in both places.
        val fontMetrics = paint.fontMetrics
        val mTextHeight = fontMetrics.descent - fontMetrics.ascent
        val dheight = (mTextHeight - fontMetrics.bottom - fontMetrics.top) / 2
        // transition y
        var _y = _y
        _y += when (yAlign) {
            YAlign.TOP -> {
                dheight
            }
            YAlign.CENTER -> {
                mTextHeight/2 - fontMetrics.descent
            }
            YAlign.BOTTOM -> {
                dheight - mTextHeight
            }
        }
        canvas.drawText(text
                        , getTextX(_x, paint, text, xAlign)
                        , _y // baseline
                        , paint
        )
    }

    /**
     * multi paints mixin/ trigger drawText method
     *      按顺序执行对齐方式后绘制文本
     *      * 正确传递对齐方式才会正确绘制
     *
     * @param strings 混合样式 & 文本
     * @param xAlign
     */
    fun drawTexts(canvas: Canvas
                  , _x: Float
                  , y: Float
                  , xAlign: XAlign = XAlign.LEFT
                  , yAlign: YAlign = YAlign.TOP
                  , vararg strings: Pair<Paint, String>) {

        if (strings.isEmpty()) return
        var x = _x

        // For CENTER or RIGHT the whole run is measured, each piece with its own paint, and the
        // start is shifted once, so pieces 30 and 50 wide centred at 100 start at 60.
        if (xAlign != XAlign.LEFT) {
            var width: Float = 0f
            strings.forEach { pair ->
                width += pair.first.measureText(pair.second)
            }
            if (xAlign == XAlign.CENTER)
                x -= width/2
            if (xAlign == XAlign.RIGHT)
                x -= width
        }

        // Each piece takes its baseline from its own paint's metrics, so mixed text sizes each
        // align to y separately rather than sharing one baseline.
        strings.forEach { pair ->
            val fontMetrics = pair.first.fontMetrics
            val mTextHeight = fontMetrics.descent - fontMetrics.ascent
            val dheight = (mTextHeight - fontMetrics.bottom - fontMetrics.top) / 2
            // transition y
            val ty = when (yAlign) {
                YAlign.TOP -> {
                    dheight
                }
                YAlign.CENTER -> {
                    mTextHeight / 2 - fontMetrics.descent
                }
                YAlign.BOTTOM -> {
                    dheight - mTextHeight
                }
            } + y

            canvas.drawText(pair.second
                    , x
                    , ty // baseline
                    , pair.first
            )

            // Advances by the same width used in the alignment total, so the next piece starts
            // where this one ends.
            x += pair.first.measureText(pair.second)
        }
    }
}
