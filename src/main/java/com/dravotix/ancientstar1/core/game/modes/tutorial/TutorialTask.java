/*
 * One tutorial task: a text array name and index that locate its description, a condition function
 * called to test completion, and a mutable posted flag.
 */
package com.dravotix.ancientstar1.core.game.modes.tutorial;

import kotlin.jvm.functions.Function0;

public final class TutorialTask {
    public final String textArray;
    public final int textIndex;
    public final Function0<Boolean> completed;
    public boolean posted;

    public TutorialTask(final String textArray, final int textIndex, final Function0<Boolean> completed) {
        this.textArray = textArray;
        this.textIndex = textIndex;
        this.completed = completed;
    }
}
