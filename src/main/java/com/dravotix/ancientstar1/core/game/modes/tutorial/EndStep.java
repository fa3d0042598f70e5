/*
 * Final tutorial step: its task list is empty, so there is nothing to complete, and it shows one
 * message, index 7 of "tutorial".
 */
package com.dravotix.ancientstar1.core.game.modes.tutorial;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;

import kotlin.Pair;

public final class EndStep extends ATutorialStep {
    @NonNull
    public final List<TutorialTask> tasks = Collections.emptyList();
    /**
     * Starts false and is not read or written in this class.
     */
    public boolean done = false;

    public EndStep(TutorialMode parent) {
        super(parent);
    }

    @NonNull
    public Iterable<TutorialTask> getTasks(){
        return tasks;
    }

    @NonNull
    public List<Pair<String, Integer>> getMessages(){
        return Collections.singletonList(
                new Pair<>("tutorial", 7));
    }
}
