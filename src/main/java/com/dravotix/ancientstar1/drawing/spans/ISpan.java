package com.dravotix.ancientstar1.drawing.spans;

import android.graphics.Canvas;

import com.dravotix.ancientstar1.core.util.Vector2;

/**
 * Simple representation of span
 */
public interface ISpan {
    /** Set span position */
    void setPosition(Vector2 position);

    /** Check if this span should be shown for given scale */
    boolean showAt(float scale);

    /** Get span width in px */
    float getWidth();

    /** Draw span at set position */
    void draw(Canvas canvas);

    /**
     * Takes point and thresh as in IDrawable.contains; the span's location comes from setPosition.
     */
    boolean contains(Vector2 point, float thresh);
}
