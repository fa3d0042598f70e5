/*
 * Wraps a ResearchEvent as an APlayerEventInfo report entry.
 */
package com.dravotix.ancientstar1.core.events

class ResearchEventInfo(val event: ResearchEvent) : APlayerEventInfo()
