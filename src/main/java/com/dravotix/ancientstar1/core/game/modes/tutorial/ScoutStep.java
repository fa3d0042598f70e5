/*
 * Tutorial step that completes once the player has scouted more than one star. Each new turn
 * copies the player's scouted-star count into scoutedStars and then calls checkTasks. The single
 * task reads that field through a method reference. The step shows two messages, indices 4 and 5
 * of "tutorial".
 */
package com.dravotix.ancientstar1.core.game.modes.tutorial;

import androidx.annotation.NonNull;

import com.dravotix.ancientstar1.core.game.GameData;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.Pair;

public final class ScoutStep extends ATutorialStep {
    /**
     * Starts at 1, so the task stays incomplete until a turn reports at least 2 scouted stars.
     */
    public int scoutedStars = 1;
    @NonNull
    public final List<TutorialTask> tasks = Collections.singletonList(
            new TutorialTask("tutorial1_3", 1, this::isScoutedMoreThanOneStar));

    public ScoutStep(TutorialMode parent) {
        super(parent);
    }

    @NonNull
    @Override
    public Iterable<TutorialTask> getTasks(){
        return tasks;
    }

    @NonNull
    public List<Pair<String, Integer>> getMessages(){
        return Arrays.asList(
                new Pair<>("tutorial", 4),
                new Pair<>("tutorial", 5));
    }

    @Override
    public void onNewTurn(GameData gameData){
        // The count is stored before checkTasks is called, so the task's condition, which reads
        // this field, sees this turn's value.
        scoutedStars = getParent().getPlayer().getScoutedStars().size();
        checkTasks();
    }

    private boolean isScoutedMoreThanOneStar(){
        return scoutedStars > 1;
    }
}
