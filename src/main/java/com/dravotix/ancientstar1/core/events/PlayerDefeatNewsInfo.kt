package com.dravotix.ancientstar1.core.events

/**
 * The names of the players defeated since the last report.
 */
class PlayerDefeatNewsInfo(val names: List<String>) : GameNewsInfo
