package com.dravotix.ancientstar1.drawing;

/** Drawable that can scale itself to maintain constant size. */
public interface IUnscalingDrawable extends IDrawable, IScaleListener {
}
