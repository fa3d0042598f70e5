package com.dravotix.ancientstar1.core.gamecreation;

import androidx.annotation.NonNull;

import kotlin.random.Random;

/**
 * Creates a structured set of stars to be used on the map.
 */
public interface IMapShape {
    // TODO: should this also generate the planets? what info does planetGenerator need for this? also what planet types?
    /**
     * @param rnd        The random number generator to use when randomizing the map.
     * @param starAmount The amount of stars to put on the map
     * @return A map object describing all the stars and the game's homeworlds
     */
    @NonNull
    GameMap create(final Random rnd, final int starAmount);
}
