/*
 * Game setup and balance rules: the guardian fleet at the ancient star, random invention upgrades,
 * research cost per level and travel speed by star type.
 */
package com.dravotix.ancientstar1.core.game

import com.dravotix.ancientstar1.core.gamecreation.GameMap
import com.dravotix.ancientstar1.core.map.Fleet
import com.dravotix.ancientstar1.core.map.ShipType
import com.dravotix.ancientstar1.core.map.StarType
import com.dravotix.ancientstar1.core.players.Player
import com.dravotix.ancientstar1.core.util.takeOne
import kotlin.random.Random

fun addGuardians(data: GameData, map: GameMap) {
    val guardians = data.guardians
    val plan = listOf(ShipType.Destroyer to 5, ShipType.Cruiser to 10, ShipType.Battleship to 5)
    // Throws if no star sits at the map's ancient star position.
    val star = data.starMap.first { it.position == map.ancientStar }
    data.addShips(Fleet.spawn(guardians, plan, star))
}

fun dealInventions(player: Player, random: Random) {
    val inventions = player.inventions
    val levels = InventionType.values().map { type -> type to inventions.firstOrNull { it.group == type }?.level }
    // A candidate group has no locked invention and is below its top level; an unowned group has
    // level null.
    val candidates = levels.filter { (type, level) ->
        player.lockedInventions.none { it.group == type } && (level == null || level < type.levels.size - 1)
    }
    val pool = candidates.toMutableList()
    while (player.lockedInventions.size < 5 && pool.isNotEmpty()) {
        val (type, level) = pool.takeOne(random)
        // The new level is one or two above the current one, capped at the top. For example, owned
        // level 1 of four gives nextInt(2, 4), so 2 or 3. With 12 inventions the third argument is
        // 12 / 5 * 10 - 2 = 18.
        val minLevel = if (level != null) level + 1 else 0
        inventions.add(Invention(type,
            random.nextInt(minLevel, minOf(type.levels.size, minLevel + 2)),
            maxOf(inventions.size / 5 * 10 - 2, 0)))
    }
}

fun levelCost(level: Int): Float {
    // Levels 0 to 6 read the table; above that, cost grows by 1.5 per level from 1000, so level 7
    // costs 1000 and level 8 costs 1500.
    if (level !in 0..6) {
        return 1000f * Math.pow(1.5, (level - 7).toDouble()).toFloat()
    } else return ResearchProgress.firstCosts[level]
}

// Speed factor depends on the star type's position in its enum.
fun shipSpeed(fromType: StarType, ships: Iterable<ShipType>): Float {
    return when (fromType.ordinal) {
        0 -> 1f
        1 -> 1.5f
        2 -> 2 / 3f
        // all is true for no ships, so an empty fleet gets 1.
        3 -> if (ships.all { it == ShipType.Battleship }) 1f else 2 / 3f
        4 -> if (ships.all { it == ShipType.Cruiser }) 1f else 2 / 3f
        else -> throw NoWhenBranchMatchedException()
    }
}
