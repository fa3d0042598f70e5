/*
 * Sets up and runs a survival game: `build` splits every free star among the main players and
 * raises all their techs to one level, then each turn `onTurnProcessingBegin` sends a larger wave
 * of the hoard player's ships in from a random point beyond the galaxy edge. `onNewTurn` gives
 * that wave its orders once per turn, guarded by `hoardPlayed`, which is cleared when turn
 * processing begins. `coloniesLost` counts colonies wiped out by hoard bombardment, and `ended`
 * compares it against the star count. `hook` must run before the turn callbacks because it stores
 * `game` and gives the hoard player its game and scouted stars.
 */
package com.dravotix.ancientstar1.core.game.modes

import com.dravotix.ancientstar1.core.Cheats
import com.dravotix.ancientstar1.core.events.BombardmentEvent
import com.dravotix.ancientstar1.core.game.GameController
import com.dravotix.ancientstar1.core.game.GameData
import com.dravotix.ancientstar1.core.game.ResearchProgress
import com.dravotix.ancientstar1.core.game.addGuardians
import com.dravotix.ancientstar1.core.game.dealInventions
import com.dravotix.ancientstar1.core.gamecreation.GameMap
import com.dravotix.ancientstar1.core.map.Colony
import com.dravotix.ancientstar1.core.map.Fleet
import com.dravotix.ancientstar1.core.map.ShipType
import com.dravotix.ancientstar1.core.map.Star
import com.dravotix.ancientstar1.core.map.TraitType
import com.dravotix.ancientstar1.core.map.Waypoint
import com.dravotix.ancientstar1.core.metaprogression.MetaGame
import com.dravotix.ancientstar1.core.players.Player
import com.dravotix.ancientstar1.core.players.PlayerController
import com.dravotix.ancientstar1.core.players.PlayerType
import com.dravotix.ancientstar1.core.util.Vector2
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.random.Random

/**
 * Game mode in which waves of replicator probes of growing strength enter the galaxy.
 */
class SurvivalMode : IGameMode {
    var game : GameData? = null
    /**
     * At construction every tech of the hoard player starts at level 15.
     */
    var hoardPlayer : Player = Player("Replicator probes").also {
        for (techLevel in it.techs.values) {
            techLevel.level = 15
        }
    }
    var hoardPlayed:Boolean = false
    var modeTurn:Int = 0
    var metagame:MetaGame = MetaGame()
    /**
     * Compared in `ended`: the game stops once this reaches 15% of the star count.
     */
    var coloniesLost:Int = 0

    val random: Random.Default = Random

    override fun build(game: GameData, map: GameMap) {
        val starMap = game.starMap
        val players = game.mainPlayers

        players.forEachIndexed { playerIndex, player ->
            val star = starMap.first { it.position == map.homeworlds[playerIndex]}
            star.colony = fullColony(star, player)
        }

        // Equally distribute stars.
        val homeStars = players.associateWith { player ->
            starMap.first { it.colony?.owner == player }
        }
        // With more than one player, the Ancient star is left unowned here; a single player
        // receives it like any other star.
        val freeStars = starMap.filter { it.colony == null }.filterNot { it.trait == TraitType.Ancient && players.size != 1 }.toMutableSet()
        // Each pass removes one star per player, so with 3 players and 10 free stars the count
        // goes 10, 7, 4, 1 and the single leftover goes to the nearest player below. If exactly as
        // many stars remain as players, they are not dealt evenly either.
        while (freeStars.size > players.size) { // Round-robin choose the same count for everyone
            players.forEach { player ->
                val nearestStar = freeStars.minByOrNull { (it.position - homeStars[player]!!.position).length() }!!
                freeStars.remove(nearestStar)
                nearestStar.colony = fullColony(nearestStar, player)
            }
        }
        while (freeStars.isNotEmpty()) { // And assign the rest to the nearest player.
            // Leftovers are taken in set iteration order; each one goes to the player whose
            // homeworld is closest.
            val nearestStar = freeStars.first()
            freeStars.remove(nearestStar)
            val nearestPlayer = players.minByOrNull { (nearestStar.position - homeStars[it]!!.position).length() }!!
            nearestStar.colony = fullColony(nearestStar, nearestPlayer)
        }
        // Runs after every colony exists, so derived values are recomputed from the final
        // ownership.
        starMap.mapNotNull { it.colony }.forEach { it.invalidateDerivatives(); it.stimulate = false }

        if (players.size > 1) {
            addGuardians(game, map)
        } else {
            // With one player there are no guardians, and the Ancient star counts as already
            // colonized.
            game.globalNews.ancientGuardians = 0
            game.globalNews.ancientStarColonized = true
        }

        // Give handicap
        var probableRP = players.first().let { it.researchPoints / it.researchFactor }
        for (player in players.drop(1)) {
            probableRP = kotlin.math.max(probableRP, player.researchPoints / player.researchFactor)
        }
        var targetLevel = 0
        var upgradePrice:Float
        // Finds the first level whose price exceeds the baseline, which grows 20% per step: 100
        // becomes 120, 144, 172.8. From level 8 on, the price is 1000 × 1.5^(level−7), so level 8
        // costs 1500.
        while (true) {
            upgradePrice = when (targetLevel) {
                in 0 until 7 -> ResearchProgress.firstCosts[targetLevel]
                else -> 1000f * 1.5f.pow(targetLevel-7)
            }
            if (upgradePrice > probableRP) {
                break
            }
            targetLevel++
            probableRP *= 1.2f // Add the handicap.
        }
        // All players have the same techs
        players.flatMap { it.techs.values }.forEach { it.level = targetLevel }
    }

    override fun getModePlayers(): Iterable<Player> {
        return listOf(hoardPlayer)
    }

    override fun hook(game: GameData) {
        this.game = game
        hoardPlayer.game = game
        hoardPlayer.scoutedStars.addAll(game.starMap)
        // Needs `game` to be set first; otherwise `hookMetagame` does nothing.
        hookMetagame()
    }

    override fun controller(game: GameData, player: Player): IGameModeController = SurvivalModeController(game, player)

    override fun ended(game: GameData): Boolean {
        val starMap = game.starMap
        val victors = starMap.mapNotNull { it.colony?.owner }.toSet().toList()
        // For example, with 40 stars the game ends after 6 lost colonies. It also ends once no
        // star has a colony.
        return if (starMap.size * 0.15f <= coloniesLost || victors.isEmpty()) {
            true
        } else if (victors.none { it.type == PlayerType.LocalHuman }) {
            true
        } else if (victors.isEmpty() || game.cheats.quickEndSurvival && modeTurn >= 1) {
            true
        } else {
            false
        }
    }

    override fun onTurnProcessingBegin(game: GameData) {
        val starMap = game.starMap
        modeTurn++
        hoardPlayed = false

        if (modeTurn > 0) {
            // Calculate galaxy middle and the most outgoing planet
            var galaxyMiddle = Vector2(0f, 0f)
            starMap.forEach { galaxyMiddle += it.position }
            // Centroid of all star positions; `galaxyRadius` is the largest distance from it.
            galaxyMiddle = Vector2(galaxyMiddle.x / starMap.size.toFloat(), galaxyMiddle.y / starMap.size.toFloat())
            var galaxyRadius = (starMap.first().position - galaxyMiddle).length()
            starMap.drop(1).forEach { galaxyRadius = kotlin.math.max(galaxyRadius, (it.position - galaxyMiddle).length()) }

            // Choose random incoming direction.
            val angle = random.nextFloat() * (2 * PI).toFloat()
            // Entrance point on a circle 2 units outside the farthest star, at a random angle,
            // with the y component negated.
            val entrance = Vector2(cos(angle) * (galaxyRadius + 2f) + galaxyMiddle.x, -sin(angle) * (galaxyRadius + 2f) + galaxyMiddle.y) // 2.0 places the entrance beyond the farthest star
            // Find the star nearest to the entrance
            val nearestColony = starMap.mapNotNull { it.colony }.minByOrNull { (it.star.position - entrance).length() }
            // Fallback target: the Ancient star, otherwise the star nearest the centroid.
            val galaxyMiddleStar = starMap.firstOrNull { it.trait == TraitType.Ancient } ?: starMap.minByOrNull { (it.position - galaxyMiddle).length() }!!
            val entranceStar = starMap.minByOrNull { (it.position - entrance).length() }!!
            val entrancePosition = entranceStar.position

            // Put new ships
            val shipCount = (modeTurn+1).toFloat().pow(1.5f).roundToInt()
            val blocks = shipCount / 5
            val singles = shipCount % 5
            val destroyers = blocks * 2 + min(singles, 2)
            val cruisers = blocks * 2 + (singles-2).coerceIn(0, 2)
            val battleships = blocks
            val counts = mapOf(ShipType.Destroyer to destroyers, ShipType.Cruiser to cruisers, ShipType.Battleship to battleships).filterValues { it > 0 }
            val towardEntrance = entrance - entrancePosition
            // Position 2 units from the entrance star, in the direction of the entrance point.
            val destinationPosition = towardEntrance.unit()*2f + entrancePosition
            val target = nearestColony?.star ?: galaxyMiddleStar
            game.addShips(Fleet(
                hoardPlayer, counts, null,
                destinationPosition, entranceStar,
                entranceStar, target
            ))
            // And upgrade one of the lowest technologies
            if (game.turn % 2 == 0) {
                // On even game turns, one randomly chosen lowest-level tech gains a level.
                val level = hoardPlayer.techs.values.minOf { it.level }
                val lowestTechs = hoardPlayer.techs.values.filter { it.level == level }
                lowestTechs[random.nextInt(lowestTechs.size)].level += 1
            }
        }
    }

    override fun onPlayerProcessingEnd(game: GameData, player: Player) {
        dealInventions(player, game.random)

        // A hoard bombardment counts as a lost colony only if the star is left without a colony.
        coloniesLost += player.mapEvents.count { it is BombardmentEvent && it.attacker == hoardPlayer && it.location.colony == null }
    }

    override fun onNewTurn(game: GameController) {
        if (hoardPlayed) {
            return
        }
        // A fresh controller with empty maps and default cheats is built each time the hoard acts.
        val player = PlayerController(game, hoardPlayer, Cheats(), LinkedHashMap(), HashMap())
        val scoutStars = player.stars()
        var average = Vector2(0f, 0f)
        for (star in scoutStars) {
            average += star.star.position
        }
        average = Vector2(average.x / scoutStars.size.toFloat(), average.y / scoutStars.size.toFloat())

        // Rally star: the Ancient star, otherwise the scouted star nearest the mean position.
        val nativeColony = player.stars().firstOrNull { it.trait == TraitType.Ancient } ?: scoutStars.minByOrNull { (it.star.position - average).length() }!!

        // Send idle ships toward the central star
        val ownFleets = player.fleets().filter { it.isOwn }
        for (fleet in ownFleets) {
            // A fleet heading through a colonized star with more waypoints after it is re-sent to
            // stop at that colony.
            if (fleet.isMoving && fleet.waypoints.first().star.colony != null && fleet.waypoints.size > 1) {
                fleet.send(fleet.waypoints.first().star)
            } else {
                // A fleet idling at an empty star other than the rally star moves one waypoint
                // along the path toward it; `pathTo` is asserted non-null.
                if (fleet.inOrbit && fleet.atStar.colony == null && fleet.atStar != nativeColony) {
                    val path = fleet.pathTo(nativeColony)!!
                    fleet.send(path.waypoints.first())
                }
            }
        }

        // Bombard every colony
        scoutStars.forEach {
            if (it.colony != null) {
                it.setBombardOrder(true)
            }
        }

        // Collect stars already targeted by own fleets
        val targetStars =  player.fleets().filter{ it.isOwn }.flatMap { if (it.isMoving) it.waypoints.map(Waypoint::star) else if (it.inOrbit) listOf(it.atStar) else listOf() }.toSet()
        val nativeVisitorFleet = player.fleets().firstOrNull { it.isOwn && it.inOrbit && it.atStar == nativeColony }
        if (nativeVisitorFleet != null) {
            // -> Detach 1/5 of each ship group and send it to the nearest colony not yet targeted
            val nearestOtherColony = game.data.starMap.filterNot { targetStars.contains(player.access(it)) }.mapNotNull { it.colony }.minByOrNull { (it.star.position - nativeColony.star.position).length() }
            if (nearestOtherColony != null) {
                nativeVisitorFleet.ships.values.forEach { ship ->
                    ship.selected = ship.count / 5
                }
                nativeVisitorFleet.send(player.access(nearestOtherColony.star))
            }
        }

        hoardPlayed = true
    }

    fun hookMetagame() {
        // Shares one metagame object with every main player.
        game?.mainPlayers?.forEach {
            it.metagame = metagame
        }
    }

    companion object {
        @JvmStatic
        fun fullColony(star: Star, player: Player): Colony =
            Colony(player, star, (if (star.trait == TraitType.Pleasant) 1.5f else 1f) * star.size).also {
                it.factories = it.factoryLimit
                it.troops = it.capacity
            }
    }
}
