package com.dravotix.ancientstar1.core.events

/**
 * Anything shown in the player's report list.
 */
interface IEventInfo
