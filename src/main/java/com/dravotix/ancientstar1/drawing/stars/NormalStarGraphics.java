/*
 * Normal star drawing: fills the oval normalBounds with starPaint directly and applies no
 * translate, so the oval lands exactly where normalBounds puts it.
 */
package com.dravotix.ancientstar1.drawing.stars;

import android.content.Context;
import android.graphics.Canvas;

import com.dravotix.ancientstar1.core.map.StarController;
import com.dravotix.ancientstar1.core.players.PlayerController;
import com.dravotix.ancientstar1.drawing.Palette;

public final class NormalStarGraphics extends AStarGraphics {
    @Override
    public void drawStar(Canvas canvas) {
        canvas.drawOval(normalBounds, starPaint);
    }

    public NormalStarGraphics(StarController starController, PlayerController playerController, Palette palette, Context context) {
        super(starController, playerController, palette, context);
    }
}
