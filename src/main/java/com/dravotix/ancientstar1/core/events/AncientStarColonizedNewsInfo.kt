/*
 * News entry for an ancient star colonization, carrying only the owner as a string.
 */
package com.dravotix.ancientstar1.core.events

class AncientStarColonizedNewsInfo(val owner: String) : GameNewsInfo
