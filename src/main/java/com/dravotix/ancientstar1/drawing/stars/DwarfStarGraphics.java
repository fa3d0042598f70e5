/*
 * Dwarf star drawing: a twelve-point outline built once from fixed points and arcs, shared by
 * every instance, and drawn at the star's position.
 */
package com.dravotix.ancientstar1.drawing.stars;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import com.dravotix.ancientstar1.core.map.StarController;
import com.dravotix.ancientstar1.core.players.PlayerController;
import com.dravotix.ancientstar1.core.util.Vector2;
import com.dravotix.ancientstar1.drawing.Palette;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;

public final class DwarfStarGraphics extends AStarGraphics {
    /**
     * Twelve points at radius 0.85 or on the inner ring. The path reads index 0 and, for each arc
     * i, index 3i+1 before it and 3i+3 after it, wrapping to 0.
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
     * Start angle and sweep in degrees, as Path.arcTo takes them, with one pair per arc. The
     * starts step by 90 degrees, so the four arcs sit one per quarter.
     */
    public static final Pair<Float, Float>[] arcAngles = new Pair[]{
            new Pair<>(78.83904f, -67.67807f),
            new Pair<>(-11.16097f, -67.67807f),
            new Pair<>(-101.161f, -67.67807f),
            new Pair<>(168.839f, -67.67807f)
    };

    /**
     * Star outline path, built on first access: from each tip a line to the next arc, an arc of
     * radius 0.5 around the centre, and a line out to the next tip.
     */
    public static final Lazy<Path> path = LazyKt.lazy(() -> {
        Path path = new Path();
        float r = 0.5f * Constants.SHAPE_SCALE;
        RectF oval = new RectF(-r, -r, r, r);
        ConstantsKt.moveTo(path, ConstantsKt.toCanvas(pathPoints[0]));
        // Path.arcTo joins the current point to the arc start with a line. For i = 3 the last line
        // goes to pathPoints[12 % 12], the first point, so the outline ends where moveTo began
        // before close().
        for (int i = 0; i < arcAngles.length; i++) {
            ConstantsKt.lineTo(path, ConstantsKt.toCanvas(pathPoints[3 * i + 1]));
            path.arcTo(oval, arcAngles[i].getFirst(), arcAngles[i].getSecond());
            ConstantsKt.lineTo(path, ConstantsKt.toCanvas(pathPoints[(3 * i + 3) % pathPoints.length]));
        }
        path.close();
        return path;
    });

    @Override
    public void drawStar(Canvas canvas) {
        canvas.save();
        // The path is built around the origin, so the canvas is shifted to the star's position.
        // The restore undoes the shift for later drawing.
        canvas.translate(position.getX(), position.getY());
        canvas.drawPath(path.getValue(), starPaint);
        canvas.restore();
    }

    public DwarfStarGraphics(StarController starController, PlayerController playerController, Palette palette, Context context) {
        super(starController, playerController, palette, context);
    }
}
