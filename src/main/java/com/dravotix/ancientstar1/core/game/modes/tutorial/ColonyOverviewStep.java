/*
 * Tutorial step that exposes one task per public flag (inspectColony, inspectShip, enqueuedShip),
 * which this class never sets itself. Each task reads its flag through a lambda, so it sees the
 * current value whenever it is evaluated. The step shows one message, index 2 of "tutorial".
 */
package com.dravotix.ancientstar1.core.game.modes.tutorial;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.Pair;

public final class ColonyOverviewStep extends ATutorialStep {
    public boolean inspectColony;
    public boolean inspectShip;
    public boolean enqueuedShip;

    /**
     * All three tasks share the text array "tutorial1_2" at indices 1 to 3, because index 0 of
     * that array is used by SelectHomeworldStep.
     */
    @NonNull
    public final List<TutorialTask> tasks = Arrays.asList(
            new TutorialTask("tutorial1_2", 1, ()-> inspectColony),
            new TutorialTask("tutorial1_2", 2, ()-> inspectShip),
            new TutorialTask("tutorial1_2", 3, ()-> enqueuedShip));

    public ColonyOverviewStep(TutorialMode parent) {
        super(parent);
    }

    @NonNull
    @Override
    public Iterable<TutorialTask> getTasks() {
        return tasks;
    }

    @NonNull
    @Override
    public List<Pair<String, Integer>> getMessages() {
        return Collections.singletonList(
                new Pair<>("tutorial", 2));
    }
}
