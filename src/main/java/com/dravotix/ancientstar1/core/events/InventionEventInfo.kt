/*
 * Wraps an InventionEvent as an APlayerEventInfo report entry.
 */
package com.dravotix.ancientstar1.core.events

class InventionEventInfo(val event: InventionEvent) : APlayerEventInfo()
