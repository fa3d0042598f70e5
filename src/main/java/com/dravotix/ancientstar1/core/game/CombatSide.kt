package com.dravotix.ancientstar1.core.game

import com.dravotix.ancientstar1.core.events.BombardmentEvent
import com.dravotix.ancientstar1.core.events.CombatRoundLog
import com.dravotix.ancientstar1.core.events.CombatSubroundLog
import com.dravotix.ancientstar1.core.events.InvasionEvent
import com.dravotix.ancientstar1.core.events.SpaceCombatEvent
import com.dravotix.ancientstar1.core.map.Colony
import com.dravotix.ancientstar1.core.map.Fleet
import com.dravotix.ancientstar1.core.map.ShipType
import com.dravotix.ancientstar1.core.map.Star
import com.dravotix.ancientstar1.core.players.Player
import com.dravotix.ancientstar1.core.util.get
import kotlin.math.ceil
import kotlin.math.floor

/**
 * One [Player]'s ships taking part in combat at a [star].
 *
 * @property player combatant
 * @property star where this combat takes place
 * @property game source of world state
 * @property size simplified measure of this combatants military strength on a [star]
 */
class CombatSide
(val player: Player
, val star: Star
, val game: GameData
, fleets: List<Fleet>) {

    /**
     * One [Combatant] per [ShipType] present, with the ships of that type from all fleets added together.
     */
    private val ships = fleets.fold(mutableListOf<ShipType>()) { types, fleet -> types.addAll(fleet.ships.keys); types }
                            .toSet().toList()
                            .map { type ->
                                val hitPoints = fleets.fold(0) { counter, fleet -> counter + fleet.ships.get(type, 0) }
                                // Each type appears once, so its hit points start as its total
                                // ship count across all fleets: one hit point per ship.
                                Combatant(type, hitPoints, player) }
    // Count times unit cost, summed: 3 cruisers (40) and 1 battleship (80) give 200.
    val size = ships.fold(0f) { sum, ship -> ship.hitPoints * ship.typeCost() + sum }
    /** The same measure as [size], on the hit points left at the time of reading. */
    val strengthLeft get() = ships.fold(0f) { sum, ship -> ship.hitPoints * ship.typeCost() + sum }

    /**
     * Each ship type fires in turn, in order of decreasing cost, with no overkill:
     * shots not needed for a kill stay with the ship type for its next target.
     * @param otherSide defending combatant attacked by this on this [star].
     */
    fun attack(otherSide: CombatSide) {
        val enemy = otherSide.ships
        val enemyPlayer = otherSide.player
        // Sides not at war fight nothing: no damage, no log and no event.
        if (!game.atWar(player, enemyPlayer)) return // Can't attack on the same side!
        val log = mutableListOf<CombatRoundLog>()
        // Colony ships and troop transports sort first, but they fire only if NoncombatAttack
        // gives them shots.
        ships.sortedByDescending { it.typeCost() }.forEach { ally ->
            val roundLog = mutableListOf<CombatSubroundLog>()
            while (ally.shots > 0 && enemy.any { it.hitPoints > 0 }) {
                // The loop condition leaves at least one live enemy, and every ship type falls
                // into one of the three target choices, so the final !! cannot fail.
                val combatantsWithHitPoints = enemy.filter { it.hitPoints > 0 }
                // Target the warship whose loss costs the enemy the most; transports, then colony ships,
                // only once no warships are left.
                val target = combatantsWithHitPoints.filter { it.type in combatShipTypes }
                        .maxByOrNull { ally.damageTo(it) * it.typeCost() }
                    ?: combatantsWithHitPoints.firstOrNull { it.type == ShipType.TroopTransport }
                    ?: combatantsWithHitPoints.firstOrNull { it.type == ShipType.ColonyShip }!!
                // Float ratio: weapons 2 against hull 1 doubles every shot.
                val weaponsRatio = player.shipWeapons / enemyPlayer.shipHull
                val shotHitPoints = ally.damageTo(target) * weaponsRatio
                val allHitPoints = ally.shots * shotHitPoints
                val targetHitPoints = target.hitPoints
                // When the damage exactly equals the target's hit points, the else branch runs,
                // spends every shot and leaves the target at 0.
                if (allHitPoints > targetHitPoints) {
                    // Only the shots needed for the kill are spent.
                    val shotsUsed = targetHitPoints / shotHitPoints
                    ally.shots -= shotsUsed
                    target.hitPoints = 0f
                    // Logged in ships' worth of shots: 6 battleship shots at 2 per ship log as 3.
                    roundLog.add(CombatSubroundLog(shotsUsed / ally.getBaseShots(), target.type, targetHitPoints))
                } else {
                    target.hitPoints -= allHitPoints
                    ally.shots = 0f
                    roundLog.add(CombatSubroundLog(allHitPoints / shotHitPoints / ally.getBaseShots(), target.type,
                            allHitPoints))
                }
            }
            val baseShots = ally.getBaseShots()
            // Unused shots per base shot, e.g. 3 left on battleships gives 1.5. Types with no base
            // shots report their quantity instead, which avoids dividing by zero.
            val idle = if (baseShots > 0f) ally.shots / baseShots else ally.quantity.toFloat()
            log.add(CombatRoundLog(ally.type, roundLog, idle))
        }

        // Send the message to both sides.
        val event = SpaceCombatEvent(star, player, otherSide.player, player.shipWeapons, enemyPlayer.shipHull,
                ships.map { it.type to it.quantity }.toMap(), log)
        player.mapEvents.add(event)
        enemyPlayer.mapEvents.add(event)
    }

    /**
     * Each ship type able to bombard destroys population, factories and troops of the colony
     * in proportion to their share of it.
     *
     * @param colony defending this star, attacked by all hostile ships in orbit.
     */
    fun bombard(colony: Colony) {
        val defeated = colony.owner
        if (!game.atWar(player, defeated)) { return }
        if (colony !in player.bombardOrders) return
        // Bombardment uses only the shots left after space combat. For types with zero base shots
        // this is 0/0, NaN, which fails the > 0 test.
        if (ships.any { it.shots * it.getBombardmentStrength() / it.getBaseShots() > 0 }) {
            val destroyedPopulation   = mutableMapOf<ShipType, Float>()
            val destroyedFactories    = mutableMapOf<ShipType, Float>()
            val killedTroops          = mutableMapOf<ShipType, Float>()
            val eligibleCombatants = mutableListOf<Combatant>()
            ships.forEach { if (it.shots * it.getBombardmentStrength() / it.getBaseShots() > 0) eligibleCombatants.add(it) }
            eligibleCombatants.forEach { combatant ->
                val totalStar = colony.population + colony.factories + colony.troops
                val shotStrength = combatant.shots * combatant.getBombardmentStrength() / combatant.getBaseShots()
                val combatantType = combatant.type
                // Shot strength 4, weapons 2 and colony hull 1 destroy 8 units.
                val starKill = shotStrength * player.shipWeapons / defeated.colonyHull
                // An empty colony also takes this branch and records zeros, so the division below
                // never divides by zero. Otherwise the losses are split pro rata: 10 units against
                // 50/30/20 take 5/3/2.
                if (starKill > totalStar) {
                    destroyedPopulation[combatantType] = colony.population
                    destroyedFactories[combatantType] = colony.factories
                    killedTroops[combatantType] = colony.troops
                    colony.population = 0f
                    colony.factories = 0f
                    colony.troops = 0f
                } else {
                    destroyedPopulation[combatantType] = starKill * colony.population/totalStar
                    destroyedFactories[combatantType] = starKill * colony.factories/totalStar
                    killedTroops[combatantType] = starKill * colony.troops/totalStar
                    colony.population -= destroyedPopulation[combatantType]!!
                    colony.factories -= destroyedFactories[combatantType]!!
                    colony.troops -= killedTroops[combatantType]!!
                }
            }
            // Send the message to both sides.
            val event = BombardmentEvent(star, player, player.shipWeapons, defeated.colonyHull,
                                         destroyedPopulation, destroyedFactories, killedTroops)
            defeated.mapEvents.add(event)
            player.mapEvents.add(event)
            // Only population decides whether the colony survives; leftover factories or troops do
            // not keep it.
            if (colony.population <= 0) { star.colony = null }
        }
    }

    /**
     * Turns the remaining ships back into a [Fleet]; damaged ships count as whole ones.
     */
    fun fleet(star: Star): Fleet {
        // Rounded up: 2.1 hit points return 3 ships. Destroyed types are passed with a count of 0.
        return Fleet.spawn(player, ships.map { it.type to ceil(it.hitPoints).toInt() }, star)
    }

    /**
     * Troop Transports in orbit land against the colony's troops and take it over if they win.
     *
     * @param colony defending this star, attacked only by the Troop Transport in orbit.
     */
    fun invade(colony: Colony) {
        val enemy = colony.owner
        val troopTransport = ships.firstOrNull { it.type == ShipType.TroopTransport && it.hitPoints > 0 }
        if (!game.atWar(player, enemy) || troopTransport == null || colony !in player.invadeOrders) return
        val troops = ceil(troopTransport.hitPoints)
        // Equal Sociology bonuses give 1.
        val strength = player.bonus(1.2f, Technology.Sociology) / enemy.bonus(1.2f, Technology.Sociology)
        val killed = troops * strength
        // Defenders the invaders must face, capped at the invading troop count.
        val defendersFaced = (colony.troops/strength).coerceAtMost(troops)
        // Invaders lose one troop per defender faced, less what TroopshipRecovery saves.
        var surviving = troops - (1f - player.bonus(InventionType.TroopshipRecovery, 0f)) * defendersFaced
        if (surviving < 0f) surviving = 0f
        surviving = floor(surviving)
        troopTransport.hitPoints = floor(surviving)
        colony.troops -= killed
        if (colony.troops < 0) colony.troops = 0f
        // A takeover needs both surviving invaders and no defenders left; otherwise the owner
        // keeps the colony.
        if (surviving > 0 && colony.troops <= 0) { // Defending player lost their colony?
            // Keep the population, factories and stockpile.
            val newColonyTroops = surviving - troopTransport.hitPoints
            val newColony = Colony(player, colony.star, colony.population)
            newColony.factories = colony.factories
            newColony.stockpile = colony.stockpile
            star.colony = newColony
            newColony.troops = newColonyTroops
            // Land one troop from the transport so the new colony is not left without troops.
            if (troopTransport.hitPoints >= 1 && newColony.troops < 1) {
                newColony.troops += 1f
                troopTransport.hitPoints -= 1f
            }
        }

        // Send the message to both sides.
        val event = InvasionEvent(star, player)
        // Sent whether or not the colony changed hands.
        enemy.mapEvents.add(event)
        player.mapEvents.add(event)
    }

    companion object {
        /** Ship types targeted before transports and colony ships. */
        private val combatShipTypes = arrayOf(ShipType.Battleship, ShipType.Cruiser, ShipType.Destroyer)
    }
}
