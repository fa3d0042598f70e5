package com.dravotix.ancientstar1.core

/**
 * Debug switches, all off by default. The cheats screen sets them on the view model's instance,
 * which each started game takes over.
 */
class Cheats {
    var scoutAllStart = false
    var seeAllStart = false
    var knowAllStart = false
    var quickEndNormal = false
    var quickEndSurvival = false
    var fastForwardSurvivalTurns = false
    var destroyRandomHuman = false
    var destroyRandomBot = false
}
