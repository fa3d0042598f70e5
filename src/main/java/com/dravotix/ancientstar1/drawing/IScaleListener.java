package com.dravotix.ancientstar1.drawing;

/** Listener that handles scale update. Use for modifying drawables appearance (text, shapes) */
public interface IScaleListener {
    /**
     * @param scale screen pixels per map unit, for placing screen-space drawings
     * @param zoom the map zoom level, for switching detail (thresholds such as 50, 100, 150, 200)
     */
    void onScale(float scale, float zoom);
}
