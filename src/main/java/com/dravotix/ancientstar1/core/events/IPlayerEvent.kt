package com.dravotix.ancientstar1.core.events

/**
 * An event of one player with no star location (research, inventions).
 */
interface IPlayerEvent
