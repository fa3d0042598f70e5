/*
 * Stores a generated map's star positions, homeworlds and ancient star. From the stars it derives
 * the mean position as center and the largest distance from that center as radius. Both derived
 * values are computed once in the constructor, and the lists are stored as passed.
 */
package com.dravotix.ancientstar1.core.gamecreation;

import com.dravotix.ancientstar1.core.util.Vector2;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public final class GameMap {
    public final List<Vector2> stars;
    public final Vector2 center;
    public final float radius;
    public final List<Vector2> homeworlds;
    public final Vector2 ancientStar;

    public GameMap(List<Vector2> stars, List<Vector2> homeworlds, Vector2 ancientStar) {
        this.stars = stars;
        this.homeworlds = homeworlds;
        this.ancientStar = ancientStar;
        Iterator<Vector2> xIterator = this.stars.iterator();

        float sum;
        // The loop body is empty; the update clause adds each star's x to sum.
        for(sum = 0f; xIterator.hasNext(); sum += xIterator.next().getX()) {
        }

        // Center is the plain average; for example, stars at (0,0), (4,0) and (2,6) give center
        // (2,2).
        float centerX = sum / this.stars.size();
        Iterator<Vector2> iterator = this.stars.iterator();
        sum = 0f;
        while(iterator.hasNext()) {
            sum += iterator.next().getY();
        }

        float centerY = sum / this.stars.size();
        this.center = new Vector2(centerX, centerY);
        iterator = this.stars.iterator();
        // With no stars, the averages above divide 0 by 0 and give NaN, and this branch then
        // throws NoSuchElementException, so the star list must be non-empty.
        if (!iterator.hasNext()) {
            throw new NoSuchElementException();
        } else {
            // Radius is the largest distance of any star from the center
            float maxDistance = iterator.next().minus(this.center).length();
            while(iterator.hasNext()) {
                // For the example center (2,2), the distances are about 2.83, 2.83 and 4, so the
                // radius is 4.
                maxDistance = Math.max(maxDistance, iterator.next().minus(this.center).length());
            }
            this.radius = maxDistance;
        }
    }

}
