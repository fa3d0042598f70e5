/*
 * Player event announcing an invention; it carries only the invention itself.
 */
package com.dravotix.ancientstar1.core.events

import com.dravotix.ancientstar1.core.game.Invention

class InventionEvent(val invention: Invention) : IPlayerEvent
