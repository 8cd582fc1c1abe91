/*
 * Draws a fixed-size rounded shape in one fill color, sized by its own width and height fields
 * instead of layout constraints.
 */
package com.calravo.voicecameratranslator.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View

class Dot : View {
    internal var color: Int
    internal var width: Int = 32
    internal var height: Int = 32

    /**
     * The getter copies the current color in on every read, so a color change shows at the next
     * draw.
     */
    private var mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        get() {
            field.color = color
            return field
        }

    /**
     * Rebuilt from width and height on each read, anchored at the top-left corner.
     */
    private var mRectF: RectF = RectF()
        get() {
            field.left = 0f
            field.top = 0f
            field.right = field.left + width
            field.bottom = field.top + height
            return field
        }

    constructor(context: Context) : super(context) {
        color = Color.LTGRAY
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Replaces the size the parent's specs produced, so layout gets width by height in pixels.
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawRoundRect(mRectF, width.toFloat(), height.toFloat(), mPaint)
    }
}
