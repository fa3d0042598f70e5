package com.dravotix.ancientstar1.core.events

/**
 * Global news shown to every player.
 */
interface GameNewsInfo
