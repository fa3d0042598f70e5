/*
 * Draws a simple bar chart, with one coloured bar for each data pair on a left and bottom axis.
 * Geometry is built in recalculate whenever the data or the view size changes, and is cached in
 * the bars and grid fields. onDraw only replays those cached shapes.
 */
package com.dravotix.ancientstar1.customviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.dravotix.ancientstar1.R

class BarChart(context: Context, attributeSet: AttributeSet) : View(context, attributeSet) {
    private val gridPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.getColor(R.color.player_grey)
        style = Paint.Style.STROKE
        strokeWidth = resources.displayMetrics.density * 2.0f
    }

    /**
     * Each pair is (colour int, value). Assigning a new list rebuilds the geometry at once.
     */
    var dataSet: List<Pair<Number, Number>> = listOf()
        set(value) {
            field = value
            recalculate()
        }

    private var grid: Path = Path()
    private var bars: List<Pair<RectF, Paint>> = listOf()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        bars.forEach {
            canvas.drawRect(it.first, it.second)
        }

        // The grid is drawn after the bars, so the axis lines sit on top of the bar edges.
        canvas.drawPath(grid, gridPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)

        // Height follows the width unless it is given exactly
        when (heightMode) {
            // For example, a width of 400 with at most 600 allowed gives a height of 400.
            MeasureSpec.AT_MOST -> heightSize = heightSize.coerceAtMost(widthSize)
            MeasureSpec.EXACTLY -> {}
            else -> heightSize = widthSize
        }

        setMeasuredDimension(widthSize, heightSize)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        recalculate()
    }

    /**
     * Works inside the view bounds minus padding. With no data, it only requests a redraw and
     * returns without building new geometry.
     */
    fun recalculate() {
        if (dataSet.isEmpty()) {
            invalidate()
            return
        }

        val rect = RectF(
            paddingLeft.toFloat(),
            paddingTop.toFloat(),
            (width - paddingRight).toFloat(),
            (height - paddingBottom).toFloat()
        )

        // Only the left edge and the bottom edge are stroked, forming an L-shaped axis.
        grid = Path().apply {
            moveTo(rect.left, rect.top)
            lineTo(rect.left, rect.bottom)
            lineTo(rect.right, rect.bottom)
        }

        val highestValue = dataSet.maxOf { it.second.toFloat() }
        // Each item gets an equal slot, and its bar fills the middle two-thirds of that slot. For
        // example, a width of 300 with 3 items gives slots of 100, so bar 1 spans from left +
        // 116.7 to left + 183.3.
        val width = rect.width() / dataSet.size

        bars = dataSet.mapIndexed { index, pair ->
            val color = pair.first.toInt()
            // The bar height scales against the largest value. With a highest value of 10, a value
            // of 5 and a height of 200, the bar's top sits at rect.top + 100.
            val value = pair.second.toFloat()

            Pair(
                width.times(index).let {
                    RectF(
                        rect.left + it + width / 6.0f,
                        rect.top + (1.0f - value / highestValue) * rect.height(),
                        rect.left + it + 5.0f * width / 6.0f,
                        rect.bottom
                    )
                },
                Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    this.color = color
                    style = Paint.Style.FILL_AND_STROKE
                })
        }

        invalidate()
    }
}
