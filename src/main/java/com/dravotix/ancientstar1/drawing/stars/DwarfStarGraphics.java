package com.dravotix.ancientstar1.drawing.stars;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;

import com.dravotix.ancientstar1.AppViewModel$$ExternalSyntheticLambda2;
import com.dravotix.ancientstar1.core.map.StarController;
import com.dravotix.ancientstar1.core.players.PlayerController;
import com.dravotix.ancientstar1.core.util.Vector2;
import com.dravotix.ancientstar1.drawing.Palette;

import kotlin.Pair;
import kotlin.SynchronizedLazyImpl;

public final class DwarfStarGraphics extends AStarGraphics {
    /**
     * Twelve points around the origin: tips at 0.85 on each axis alternate with inner points;
     * values like 5.2e-17 are effectively zero.
     */
    public static final Vector2[] pathPoints = new Vector2[]{
            new Vector2(0, 0.85f),
            new Vector2(0.09678301f, 0.4905436f),
            new Vector2(0.4905436f, 0.09678301f),
            new Vector2(0.85f, 5.204577e-17f),
            new Vector2(0.4905436f, -0.09678301f),
            new Vector2(0.09678301f, -0.4905436f),
            new Vector2(1.040915e-16f, -0.85f),
            new Vector2(-0.09678301f, -0.4905436f),
            new Vector2(-0.4905436f, -0.09678301f),
            new Vector2(-0.85f, -1.561373e-16f),
            new Vector2(-0.4905436f, 0.09678301f),
            new Vector2(-0.09678301f, 0.4905436f)
    };

    /**
     * The first value drops by 90 each step (78.839, -11.161, -101.161, 168.839 ≡ -191.161); the
     * second stays -67.678.
     */
    public static final Pair<Float, Float>[] arcAngles = new Pair[]{
            new Pair<>(78.83904f, -67.67807f),
            new Pair<>(-11.16097f, -67.67807f),
            new Pair<>(-101.161f, -67.67807f),
            new Pair<>(168.839f, -67.67807f)
    };

    /** Star outline path, built on first access */
    public static final SynchronizedLazyImpl path$delegate = new SynchronizedLazyImpl(new AppViewModel$$ExternalSyntheticLambda2(7));

    @Override
    public void drawStar(Canvas canvas) {
        // Path coordinates are relative to the star, hence the translate; restore keeps it from
        // shifting later drawing on this canvas.
        canvas.save();
        canvas.translate(position.x, position.y);
        canvas.drawPath((Path) path$delegate.getValue(), starPaint);
        canvas.restore();
    }

    public DwarfStarGraphics(StarController starController, PlayerController playerController, Palette palette, Context context) {
        super(starController, playerController, palette, context);
    }
}
