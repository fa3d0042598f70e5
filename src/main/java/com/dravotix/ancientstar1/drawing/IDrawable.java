package com.dravotix.ancientstar1.drawing;

import android.graphics.Canvas;

import com.dravotix.ancientstar1.core.util.Vector2;

/** Drawable element */
public interface IDrawable {
    /** Perform drawing */
    void draw(Canvas canvas);

    /** Get object's child drawable elements */
    Iterable<IDrawable> children();

    /**
     * Check whether point is close enough to this element
     * @param point Point to check occupancy of
     * @param thresh Threshold to use for checking occupancy
     * @return True if there is something within the drawable's space of the point ± threshold
     */
    boolean contains(Vector2 point, float thresh);
}
