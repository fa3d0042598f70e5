/*
 * Tutorial step with a single task that is done once the public homeworldSelected flag is true,
 * read through a lambda; it shows one message, index 1 of "tutorial".
 */
package com.dravotix.ancientstar1.core.game.modes.tutorial;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;

import kotlin.Pair;

public final class SelectHomeworldStep extends ATutorialStep{
    public boolean homeworldSelected;
    @NonNull
    public final List<TutorialTask> tasks = Collections.singletonList(
            new TutorialTask("tutorial1_2", 0, ()-> homeworldSelected));

    public SelectHomeworldStep(TutorialMode parent) {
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
                new Pair<>("tutorial", 1));
    }


}
