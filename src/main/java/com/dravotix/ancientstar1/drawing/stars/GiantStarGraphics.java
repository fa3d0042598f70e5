/*
 * Giant star drawing: a closed outline of twelve cubic segments filled with starPaint, plus four
 * short single-curve strokes drawn over it with traitPaint. Both paths are static lazies, so they
 * are built once on first draw and shared by every instance. Each draw shifts the canvas to the
 * star's position because the shapes are defined around the origin.
 */
package com.dravotix.ancientstar1.drawing.stars;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;

import com.dravotix.ancientstar1.core.map.StarController;
import com.dravotix.ancientstar1.core.players.PlayerController;
import com.dravotix.ancientstar1.core.util.Vector2;
import com.dravotix.ancientstar1.drawing.Palette;

import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;

public final class GiantStarGraphics extends AStarGraphics {
    /**
     * The first entry is a single start point, and each of the twelve later entries has three
     * points. The last entry ends at (0, 0.925068), the start point, so the outline returns to
     * where it began. Coordinates are relative to the star centre.
     */
    public static final Vector2[][] outerSplines = new Vector2[][] {
            new Vector2[] {
                    new Vector2(0, 0.925068f)
            },
            new Vector2[] {
                    new Vector2(0.1583333f, 0.925068f),
                    new Vector2(0.3085012f, 0.8510063f),
                    new Vector2(0.4456218f, 0.7718397f)
            },
            new Vector2[] {
                    new Vector2(0.5846378f, 0.6959558f),
                    new Vector2(0.7744097f, 0.6299332f),
                    new Vector2(0.8535763f, 0.4928125f)
            },
            new Vector2[] {
                    new Vector2(0.932743f, 0.3556918f),
                    new Vector2(0.843125f, 0.1583333f),
                    new Vector2(0.843125f, 5.162481e-17f)
            },
            new Vector2[] {
                    new Vector2(0.843125f, -0.1583333f),
                    new Vector2(0.9229701f, -0.3500494f),
                    new Vector2(0.8438034f, -0.4871701f)
            },
            new Vector2[] {
                    new Vector2(0.7646368f, -0.6242908f),
                    new Vector2(0.6153678f, -0.7491816f),
                    new Vector2(0.4782471f, -0.8283483f)
            },
            new Vector2[] {
                    new Vector2(0.3411264f, -0.9075149f),
                    new Vector2(0.1583333f, -0.855599f),
                    new Vector2(1.047772e-16f, -0.855599f)
            },
            new Vector2[] {
                    new Vector2(-0.1583333f, -0.855599f),
                    new Vector2(-0.3288113f, -0.8861845f),
                    new Vector2(-0.465932f, -0.8070179f)
            },
            new Vector2[] {
                    new Vector2(-0.6030527f, -0.7278512f),
                    new Vector2(-0.6871888f, -0.5795763f),
                    new Vector2(-0.7663555f, -0.4424555f)
            },
            new Vector2[] {
                    new Vector2(-0.8455221f, -0.3053348f),
                    new Vector2(-0.918467f, -0.1583333f),
                    new Vector2(-0.918467f, -1.687141e-16f)
            },
            new Vector2[] {
                    new Vector2(-0.918467f, 0.1583333f),
                    new Vector2(-0.8464104f, 0.3058477f),
                    new Vector2(-0.7672437f, 0.4429684f)
            },
            new Vector2[] {
                    new Vector2(-0.6880771f, 0.5800891f),
                    new Vector2(-0.5827426f, 0.692673f),
                    new Vector2(-0.4456218f, 0.7718397f)
            },
            new Vector2[] {
                    new Vector2(-0.3085012f, 0.8510063f),
                    new Vector2(-0.1583333f, 0.925068f),
                    new Vector2(0, 0.925068f)
            }
    };

    /** Star outline path, built on first access */
    public static final Lazy<Path> outerPath = LazyKt.lazy(() -> {
        Path path = new Path();
        ConstantsKt.moveTo(path, ConstantsKt.toCanvas(outerSplines[0][0]));
        // The loop starts at 1 because entry 0 holds only the start point. The 13 entries give 12
        // cubic segments, and each triple is passed in order to ConstantsKt.cubicTo.
        for (int i = 1; i < outerSplines.length; i++) {
            Vector2[] spline = outerSplines[i];
            // Each spline needs exactly three points; a shorter array would throw
            // ArrayIndexOutOfBoundsException when the path is first built.
            ConstantsKt.cubicTo(path, ConstantsKt.toCanvas(spline[0]), ConstantsKt.toCanvas(spline[1]), ConstantsKt.toCanvas(spline[2]));
        }
        // The last segment already ends on the start point, so close() marks the contour closed
        // without adding a visible edge.
        path.close();
        return path;
    });

    /**
     * Four open curves, each a start point and one triple. The starts lie on the positive y,
     * positive x, negative y and negative x axes, so the traits go around the star one per
     * quarter.
     */
    public static final Pair<Vector2, Vector2[]>[] innerSplines = new Pair[] {
            new Pair<>(new Vector2(0, 0.9167573f), new Vector2[] {
                    new Vector2(0.1055556f, 0.9167573f),
                    new Vector2(0.3469424f, 0.8120329f),
                    new Vector2(0.4383562f, 0.7592552f)
            }),
            new Pair<>(new Vector2(0.8075f, 4.944348e-17f), new Vector2[] {
                    new Vector2(0.8075f, -0.1055556f),
                    new Vector2(0.9036075f, -0.399813f),
                    new Vector2(0.8508298f, -0.4912268f)
            }),
            new Pair<>(new Vector2(1.009237e-16f, -0.824132f), new Vector2[] {
                    new Vector2(-0.1055556f, -0.824132f),
                    new Vector2(-0.3714955f, -0.8545602f),
                    new Vector2(-0.4629093f, -0.8017824f)
            }),
            new Pair<>(new Vector2(-0.9079559f, -1.667833e-16f), new Vector2[] {
                    new Vector2(-0.9079559f, 0.1055556f),
                    new Vector2(-0.8015281f, 0.3408774f),
                    new Vector2(-0.7487503f, 0.4322912f)
            })
    };

    /** Inner trait paths, built on first access */
    public static final Lazy<List<Path>> innerPaths = LazyKt.lazy(() -> {
        List<Path> paths = new ArrayList<>();
        // Each pair becomes its own Path with one moveTo and one cubic, so the curves are not
        // joined into a single contour. None of them is closed.
        for (Pair<Vector2, Vector2[]> spline : innerSplines) {
            Path path = new Path();
            ConstantsKt.moveTo(path, ConstantsKt.toCanvas(spline.getFirst()));
            Vector2[] points = spline.getSecond();
            ConstantsKt.cubicTo(path, ConstantsKt.toCanvas(points[0]), ConstantsKt.toCanvas(points[1]), ConstantsKt.toCanvas(points[2]));
            paths.add(path);
        }
        return paths;
    });

    @Override
    public void drawStar(Canvas canvas) {
        // The save and restore bracket the translate so the shift does not leak into whatever the
        // caller draws next.
        canvas.save();
        canvas.translate(position.getX(), position.getY());
        // The outline is drawn first so the trait curves, drawn after it with traitPaint, appear
        // on top.
        canvas.drawPath(outerPath.getValue(), starPaint);
        for (var path : innerPaths.getValue()) {
            canvas.drawPath(path, traitPaint);
        }
        canvas.restore();
    }

    public GiantStarGraphics(StarController starController, PlayerController playerController, Palette palette, Context context) {
        super(starController, playerController, palette, context);
    }
}
