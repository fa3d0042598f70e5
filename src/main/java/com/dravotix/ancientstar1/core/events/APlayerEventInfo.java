/*
 * Abstract base for player event info; it adds nothing to IEventInfo.
 */
package com.dravotix.ancientstar1.core.events;

public abstract class APlayerEventInfo implements IEventInfo {
}
