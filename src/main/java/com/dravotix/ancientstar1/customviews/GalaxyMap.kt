package com.dravotix.ancientstar1.customviews

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import com.dravotix.ancientstar1.R
import com.dravotix.ancientstar1.core.util.Transform2D
import com.dravotix.ancientstar1.core.util.Vector2
import com.dravotix.ancientstar1.drawing.GalaxyMapScene
import com.dravotix.ancientstar1.drawing.IDrawable
import com.dravotix.ancientstar1.drawing.IScaleListener
import com.dravotix.ancientstar1.drawing.IUnscalingDrawable
import com.dravotix.ancientstar1.drawing.Palette
import com.dravotix.ancientstar1.drawing.Viewport

/**
 * The galaxy map view. It draws the drawables of its [scene] around the scene's offset at the
 * scene's zoom (dp per map unit), pans by drag, zooms by pinch and hands taps to the tap listener
 * as map positions.
 *
 * Plain drawables draw in canvas units (map × 5000) on a canvas scaled to the screen; screen-space
 * ones ([IUnscalingDrawable]) draw unscaled, placed by onScale(pixels per map unit, zoom).
 */
class GalaxyMap(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    val palette = Palette(context, 100f / 5000f)
    val drawables = ArrayList<IDrawable>()

    /** Setting a scene makes this view its renderer and draws it. */
    var scene: GalaxyMapScene? = null
        set(value) {
            field = value
            value?.renderer = this
            value?.redraw()
        }

    private var tapListener: (Vector2) -> Unit = {}

    /** Map position to screen pixels. */
    private var toScreen = Transform2D.identity

    private val viewport get() = Viewport(width.toFloat(), height.toFloat(), resources.displayMetrics.density)

    init {
        setBackgroundColor(context.getColor(R.color.map_background))
    }

    fun setOnTapListener(listener: (Vector2) -> Unit) {
        tapListener = listener
    }

    fun add(list: List<IDrawable>) {
        drawables.addAll(list)
    }

    /** Centres the map on [point]. */
    fun lookAt(point: Vector2) {
        scene?.offset = point
        applyTransforms(false)
    }

    /**
     * Keeps the scene's zoom and offset within the galaxy, rebuilds the map-to-screen transform and
     * redraws. [rescale] also resizes the paints and tells every scale listener the new scale: needed
     * after a zoom and for new drawables.
     */
    fun applyTransforms(rescale: Boolean) {
        val scene = scene ?: return
        if (width > 0 && height > 0) {
            scene.zoom = scene.correctZoom(scene.zoom, viewport)
            val offset = scene.correctOffset(scene.offset, scene.zoom, viewport)
            if (offset != scene.offset) scene.offset = offset
        }
        val scale = scene.zoom * resources.displayMetrics.density
        toScreen = Transform2D(floatArrayOf(scale, 0f, 0f, scale,
            width / 2f - scene.offset.x * scale, height / 2f - scene.offset.y * scale))
        if (rescale) {
            palette.scale = scene.zoom / 5000f
            palette.paintSetups.forEach { it.rescale(palette.scale) }
            forEachDrawable { (it as? IScaleListener)?.onScale(scale, scene.zoom) }
        }
        invalidate()
    }

    private fun forEachDrawable(action: (IDrawable) -> Unit) {
        fun visit(drawable: IDrawable) {
            action(drawable)
            drawable.children().forEach { visit(it) }
        }
        drawables.toList().forEach { visit(it) }
    }

    private fun toMap(x: Float, y: Float): Vector2 {
        val table = toScreen.table
        return Vector2((x - table[4]) / table[0], (y - table[5]) / table[3])
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        applyTransforms(true)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val table = toScreen.table
        val unit = table[0] / 5000f
        forEachDrawable { drawable ->
            canvas.save()
            canvas.translate(table[4], table[5])
            if (drawable !is IUnscalingDrawable) canvas.scale(unit, unit)
            drawable.draw(canvas)
            canvas.restore()
        }
    }

    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent) = true

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            val scene = scene ?: return false
            scene.offset = scene.offset + Vector2(distanceX, distanceY) * (1f / toScreen.table[0])
            applyTransforms(false)
            return true
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            tapListener(toMap(e.x, e.y))
            return true
        }
    })

    private val pinch = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val scene = scene ?: return false
            // The map point under the fingers stays there.
            val focus = toMap(detector.focusX, detector.focusY)
            scene.zoom = scene.correctZoom(scene.zoom * detector.scaleFactor, viewport)
            scene.offset = focus - Vector2(detector.focusX - width / 2f, detector.focusY - height / 2f) *
                (1f / (scene.zoom * resources.displayMetrics.density))
            applyTransforms(true)
            return true
        }
    })

    override fun onTouchEvent(event: MotionEvent): Boolean {
        pinch.onTouchEvent(event)
        if (!pinch.isInProgress) gestures.onTouchEvent(event)
        return true
    }
}
