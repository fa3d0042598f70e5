package com.dravotix.ancientstar1.core.game.modes;

public final class TaskInfo {
	/**
	 * ID of the text array holding the task text.
	 */
	public final String textArray;
	public final int textIndex;
	public final boolean completed;
	
	/**
	 * textIndex selects one entry in the text array named by textArray.
	 */
	public TaskInfo(String textArray, int textIndex, boolean completed) {
		this.textArray = textArray;
		this.textIndex = textIndex;
		this.completed = completed;
	}
}
