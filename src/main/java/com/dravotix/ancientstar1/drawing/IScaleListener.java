package com.dravotix.ancientstar1.drawing;

/** Listener that handles scale update. Use for modifying drawables appearance (text, shapes) */
public interface IScaleListener {
    /**
     * Both scales are passed so a listener can compensate by their ratio.
     */
    void onScale(float prevScale, float scale);
}
