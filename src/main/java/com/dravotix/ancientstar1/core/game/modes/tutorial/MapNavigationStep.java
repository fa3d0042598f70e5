/*
 * Tutorial step for moving around the map. Its three tasks are checked against public state held
 * on the step: the distance looked at and the set of selected star positions. It shows one
 * message, index 0 of "tutorial".
 */
package com.dravotix.ancientstar1.core.game.modes.tutorial;

import androidx.annotation.NonNull;

import com.dravotix.ancientstar1.core.util.Vector2;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import kotlin.Pair;

public final class MapNavigationStep extends ATutorialStep {
    public float lookDistance;
    /**
     * Insertion-ordered set, so adding a Vector2 that is already present does not change the size
     * the tasks count.
     */
    public final LinkedHashSet<Vector2> selectedStars = new LinkedHashSet<>();
    /**
     * The tasks complete when lookDistance exceeds 5, then when at least one star is selected,
     * then when at least two are; for example, a lookDistance of exactly 5 does not complete the
     * first task.
     */
    @NonNull
    public final List<TutorialTask> tasks = Arrays.asList(
            new TutorialTask("tutorial1_1", 0, ()-> lookDistance > 5),
            new TutorialTask("tutorial1_1", 1, ()-> selectedStars.size() > 0),
            new TutorialTask("tutorial1_1", 2, ()-> selectedStars.size() > 1));
    public Vector2 lastSelected;
    public Vector2 lastOffset;
    public Float lastZoom;

    public MapNavigationStep(TutorialMode parent) {
        super(parent);
    }

    @NonNull
    @Override
    public Iterable<TutorialTask> getTasks() {
        return tasks;
    }

    @NonNull
    public List<Pair<String, Integer>> getMessages(){
        return Collections.singletonList(
                new Pair<>("tutorial", 0));
    }


}
