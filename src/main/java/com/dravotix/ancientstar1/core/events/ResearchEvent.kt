/*
 * Player event naming a technology field; it holds nothing but that field.
 */
package com.dravotix.ancientstar1.core.events

import com.dravotix.ancientstar1.core.game.Technology

class ResearchEvent(val field: Technology) : IPlayerEvent
