/*
 * Event info that carries only the star controller given as its location.
 */
package com.dravotix.ancientstar1.game

import com.dravotix.ancientstar1.core.events.IEventInfo
import com.dravotix.ancientstar1.core.map.StarController

class ColonyLostInfo(val location: StarController) : IEventInfo {
}
