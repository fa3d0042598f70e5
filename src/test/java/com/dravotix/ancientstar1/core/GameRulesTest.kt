/*
 * Plays the game's rules through a started app: map generation for every shape and size, turns
 * that build, move, research, colonize and grow, construction queues, fleet redirection, AI
 * decisions, diplomacy and war, game modes with the tutorial, and metagame bonuses. Each test
 * starts from the menu with startGameFromMenu, then reaches the game data through activity.game
 * and the running game through viewModel.currentGame. Turns are advanced either through
 * viewModel.endTurn followed by idle, as the UI does, or straight through data.processTurn. Tests
 * change the data between turns to set up one situation.
 */
package com.dravotix.ancientstar1.core

import com.dravotix.ancientstar1.NewGameFragment
import com.dravotix.ancientstar1.R
import com.dravotix.ancientstar1.core.events.BombardmentEvent
import com.dravotix.ancientstar1.core.events.ColonizationEvent
import com.dravotix.ancientstar1.core.events.InvasionEvent
import com.dravotix.ancientstar1.core.events.RelationChangeEvent
import com.dravotix.ancientstar1.core.events.SpaceCombatEvent
import com.dravotix.ancientstar1.core.game.DevelopmentPolicy
import com.dravotix.ancientstar1.core.game.construction.ConstructionOrder
import com.dravotix.ancientstar1.core.game.construction.ConstructionType
import com.dravotix.ancientstar1.core.game.modes.tutorial.MapNavigationStep
import com.dravotix.ancientstar1.core.game.modes.tutorial.SelectHomeworldStep
import com.dravotix.ancientstar1.core.game.modes.tutorial.TutorialMode
import com.dravotix.ancientstar1.core.map.Fleet
import com.dravotix.ancientstar1.core.map.ShipType
import com.dravotix.ancientstar1.core.map.TraitType
import com.dravotix.ancientstar1.core.metaprogression.MetaBonusType
import com.dravotix.ancientstar1.core.metaprogression.NormalReward
import com.dravotix.ancientstar1.core.players.AiPlayer
import com.dravotix.ancientstar1.core.players.Player
import com.dravotix.ancientstar1.core.players.PlayerInfo
import com.dravotix.ancientstar1.core.players.PlayerType
import com.dravotix.ancientstar1.core.players.RelationType
import com.dravotix.ancientstar1.core.util.UnorderedPair
import com.dravotix.ancientstar1.creation.ColorAdapter
import com.dravotix.ancientstar1.game
import com.dravotix.ancientstar1.idle
import com.dravotix.ancientstar1.launchApp
import com.dravotix.ancientstar1.screen
import com.dravotix.ancientstar1.startGameFromMenu
import com.dravotix.ancientstar1.viewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class GameRulesTest {

    @Test
    fun everyMapShapeAndSizeGivesHomeworldsAndTheAncientStar() {
        // start = false stops on the new game screen, so its map shape and size can be changed and
        // maps built without starting a game.
        val screen = startGameFromMenu(R.id.normal_mode_button, start = false).screen as NewGameFragment
        // One player per colour the colour picker offers, the largest number of homeworlds a map
        // must place.
        val players = ColorAdapter.colors.size
        // Six shapes times five sizes give 30 maps. The seed shape * 5 + size is different for
        // each, 0 to 29; for example shape 2, size 3 gives 13, so a failure can be replayed.
        for (shape in 0..5) for (size in 0..4) {
            screen.selectedMapShape = shape
            screen.selectedMapSize = size
            val map = screen.mapShape.create(Random(shape * 5 + size), players)
            val where = "shape $shape size $size"
            // Counting distinct homeworlds catches two players given the same star.
            assertEquals(where, players, map.homeworlds.distinct().size)
            assertTrue(where, map.stars.containsAll(map.homeworlds))
            // The ancient star must be on the map and must not be anyone's homeworld.
            assertTrue(where, map.ancientStar in map.stars && map.ancientStar !in map.homeworlds)
        }
    }

    @Test
    fun turnsBuildShipsMoveFleetsResearchColonizeAndGrow() {
        val activity = startGameFromMenu(R.id.normal_mode_button, players = 2, shape = 3)
        val data = activity.game
        // Each main player starts with exactly one colony.
        data.mainPlayers.forEach { p -> assertEquals(1, data.starMap.count { it.colony?.owner == p }) }
        val ancient = data.starMap.single { it.trait == TraitType.Ancient }
        // The guardians' fleet must be parked on the ancient star from the start.
        assertTrue(data.fleets.any { it.atStar == ancient && it.owner == data.guardians })

        val human = data.mainPlayers.first { it.type == PlayerType.LocalHuman }
        val controller = activity.viewModel.currentGame!!.currentPlayer.value!!
        val home = controller.stars().single { it.isOwn }
        home.colony!!.enqueue(ConstructionType.CRUISER, 1)
        // Weighting each level by 10000 lets a gained level outweigh points that restart: level 1
        // with 300 points gives 10300, and level 2 with 0 points gives 20000, which is still
        // larger.
        val research = human.techs.values.sumOf { it.level * 10000.0 + it.points }
        // Each endTurn is followed by idle so the turn's queued work finishes before the next;
        // three ends bring the turn counter to 3.
        repeat(3) { activity.viewModel.endTurn(); idle() }
        assertEquals(3, data.turn)
        assertTrue(human.techs.values.sumOf { it.level * 10000.0 + it.points } > research)
        val own = data.fleets.filter { it.owner == human }
        // The message lists each fleet's position, destination and ships, so a split or a stray
        // fleet is visible if the count is not 1.
        assertEquals(own.joinToString { "${it.atStar?.position} ${it.finalDestination?.position} ${it.ships}" }, 1, own.size)
        assertEquals(home.star, own[0].atStar)
        assertTrue(own[0].ships[ShipType.Cruiser]!! > 1)   // the starting cruiser and those built (ship orders repeat)

        // Dropping the cruiser order stops new ships appearing at home while the fleet leaves,
        // which the single lookup of the human fleet below needs.
        home.colony!!.cancelLast()
        val player = activity.viewModel.currentGame!!.currentPlayer.value!!
        // The target is the nearest star that is not the player's own, by straight-line distance
        // from home.
        val target = player.stars().filter { !it.isOwn }.minByOrNull { (it.star.position - home.star.position).length() }!!
        player.fleets().single { it.isOwn }.send(target)
        activity.viewModel.endTurn(); idle()
        val moved = data.fleets.single { it.owner == human }
        assertTrue(moved.position != home.star.position)
        // After one turn the fleet is either still flying, with the target as finalDestination, or
        // has arrived, with finalDestination null and atStar the target; both pass.
        assertEquals(target.star, moved.finalDestination ?: moved.atStar)

        // a colony ship on a star marked for colonization founds a colony, which then grows
        val free = data.starMap.first { it.colony == null && it.trait != TraitType.Ancient && it != target.star }
        // The free star excludes the ancient star and the fleet's target, so no fight or other
        // fleet gets in the way. The colony ship is spawned and the star marked directly, and
        // processTurn runs the turn without the view model.
        data.addShips(Fleet.spawn(human, listOf(ShipType.ColonyShip to 1), free))
        human.colonizeMarks += free
        data.processTurn()
        val colony = free.colony!!
        assertTrue(human.mapEvents.any { it is ColonizationEvent })
        // Population is read after founding, so the next turn's growth is measured from the new
        // colony's starting size.
        val population = colony.population
        data.processTurn()
        assertTrue(colony.population > population)
    }

    @Test
    fun colonyQueuesKeepWhatIsLeftToBuild() {
        val activity = startGameFromMenu(R.id.normal_mode_button, players = 2)
        val data = activity.game
        val home = activity.viewModel.currentGame!!.currentPlayer.value!!.stars().single { it.isOwn }
        val colony = home.star.colony!!
        // With DevelopmentPolicy.None set, the industry outcome depends only on the stockpile set
        // below.
        colony.developFocus = DevelopmentPolicy.None
        // points for one of two colony ships: one is built and one stays queued
        colony.stockpile = 300f - colony.industryPotential
        // The stockpile plus one turn of industryPotential comes to exactly 300; for example a
        // potential of 40 leaves a stockpile of 260, and 260 + 40 = 300. Per the comment above,
        // that pays for one colony ship of the two ordered.
        home.colony!!.enqueue(ConstructionType.COLONY_SHIP, 2)
        data.processTurn()
        // The order for 2 is not removed. Its amount drops to 1, so what is left to build stays
        // queued.
        assertEquals(listOf(ConstructionType.COLONY_SHIP to 1), colony.queue.map { it.type to it.amount })
        // points for a colony ship, but too few people: the order is blocked, and the turn still ends
        colony.population = 1f
        // Points are plentiful but the population is 1, so the order cannot be built. The turn
        // must still finish with the queue unchanged.
        colony.stockpile = 1000f
        data.processTurn()
        assertEquals(listOf(ConstructionType.COLONY_SHIP to 1), colony.queue.map { it.type to it.amount })
        // With buildFocus off, the blocked order still stays as it was.
        home.colony!!.buildFocus = false
        data.processTurn()
        assertEquals(listOf(ConstructionType.COLONY_SHIP to 1), colony.queue.map { it.type to it.amount })
    }

    @Test
    fun aFleetStoppedOnItsWayAndSentElsewhereKeepsItsShips() {
        val activity = startGameFromMenu(R.id.normal_mode_button, players = 2)
        val data = activity.game
        val player = activity.viewModel.currentGame!!.currentPlayer.value!!
        val home = player.stars().single { it.isOwn }.star
        val start = data.fleets.single { it.owner == player.player }
        // Destructuring takes the two nearest foreign stars, so the map must offer at least two.
        val (near, far) = player.stars().filter { !it.isOwn }.sortedBy { (it.star.position - home.position).length() }
        // The starting fleet is replaced by one holding the same ships, with waypoints already
        // made toward the far star. Redirecting it to the near star then tests a fleet that
        // already has a route.
        data.fleets.remove(start)
        data.fleets += Fleet(start.owner, start.ships, home, home.position, home, far.star, far.star).apply { makeWaypoints() }
        player.fleets().single { it.isOwn }.send(near)
        data.processTurn()
        // Ships are summed over all the player's fleets, so a split or merge passes as long as no
        // ship is lost or gained.
        assertEquals(start.ships.values.sum(), data.fleets.filter { it.owner == player.player }.sumOf { it.ships.values.sum() })
    }

    @Test
    fun anAiAtWarQueuesTroopShipsAndPlaysWithAFleetUnderWay() {
        val activity = startGameFromMenu(R.id.normal_mode_button, players = 2)
        val data = activity.game
        val (human, ai) = data.mainPlayers.partition { it.type == PlayerType.LocalHuman }.let { it.first.single() to it.second.single() }
        val home = data.starMap.single { it.colony?.owner == ai }
        val humanHome = data.starMap.single { it.colony?.owner == human }
        // The AI's fleets are replaced by one of 100 cruisers at its home, which gives a known
        // warship count for the troop ship rule.
        data.fleets.removeIf { it.owner == ai }
        data.addShips(Fleet.spawn(ai, listOf(ShipType.Cruiser to 100), home))
        // The AI has met the human, has scouted the human homeworld and is at war with the human,
        // all the conditions set up for it to plan an invasion.
        ai.contacts += human
        ai.scoutedStars += humanHome
        data.relations[UnorderedPair(ai, human)] = RelationType.War
        // troop ships for a tenth of the warships, those already ordered counted once
        home.colony!!.queue += ConstructionOrder(ConstructionType.TROOP_SHIP, 4)
        val controller = activity.viewModel.currentGame!!.controller.makePlayerController(PlayerInfo(ai, ai))
        // The 4 queued troop ships are topped up to 10, a tenth of the 100 cruisers. A second call
        // must not add more, because orders already queued count once.
        repeat(2) {
            AiPlayer.buildShips(controller)
            assertEquals(10, home.colony!!.queue.filter { it.type == ConstructionType.TROOP_SHIP }.sumOf { it.amount })
        }
        // a fleet between the stars, close enough to see the colony it heads for
        val way = home.position - humanHome.position
        // The fleet sits 0.5 units from the human homeworld on the line toward the AI home, since
        // way divided by its length is a unit vector. For example, if the stars are 10 units
        // apart, the fleet is at humanHome + way * 0.05.
        val underWay = Fleet(ai, mapOf(ShipType.Cruiser to 5), null, humanHome.position + way * (0.5f / way.length()), home, humanHome, humanHome)
        data.fleets += underWay.apply { waypoints = listOf(humanHome) }
        AiPlayer.takeTurn(activity.viewModel.currentGame!!.controller, PlayerInfo(ai, ai))
        // The AI's turn must finish and leave the fleet under way in the game's fleet list.
        assertTrue(underWay in data.fleets)
    }

    @Test
    fun diplomacyChangesRelationsAndWarBringsCombatBombardmentAndInvasion() {
        val activity = startGameFromMenu(R.id.normal_mode_button, players = 3)
        val data = activity.game
        val game = activity.viewModel.currentGame!!.controller
        val human = data.mainPlayers.single { it.type == PlayerType.LocalHuman }
        // The two AI homeworlds are split by order: the first is bombarded, the second invaded.
        val (bombarded, invaded) = data.mainPlayers.filter { it != human }.map { ai -> data.starMap.single { it.colony?.owner == ai } }
        data.addShips(Fleet.spawn(human, listOf(ShipType.Battleship to 60), bombarded))
        data.addShips(Fleet.spawn(human, listOf(ShipType.Battleship to 60, ShipType.TroopTransport to 60), invaded))
        // One turn with strong fleets on both AI homeworlds gives the human contact with both
        // empires and gives them contact back.
        data.processTurn()            // the fleets meet the other empires
        val humanSide = game.makePlayerController(PlayerInfo(human, human))
        val ai = bombarded.colony!!.owner
        val aiSide = game.makePlayerController(PlayerInfo(ai, ai))
        assertEquals(2, humanSide.contacts.size)
        assertTrue(human in ai.contacts)

        // An alliance needs both sides to propose, and it holds only after the next processed
        // turn.
        humanSide.propose(humanSide.contacts.single { it.player == ai }, RelationType.Alliance)
        aiSide.propose(aiSide.contacts.single { it.player == human }, RelationType.Alliance)
        data.processTurn()
        assertTrue(data.areAllied(human, ai))

        // War is proposed to every contact, the new ally included, so after the turn the human is
        // at war with every other main player.
        humanSide.contacts.forEach { humanSide.propose(it, RelationType.War) }
        data.processTurn()
        assertTrue(data.mainPlayers.all { it == human || data.atWar(human, it) })
        assertTrue(human.diplomacyEvents.any { it is RelationChangeEvent } && ai.diplomacyEvents.any { it is RelationChangeEvent })

        val population = bombarded.colony!!.population
        human.bombardOrders += bombarded.colony!!
        human.invadeOrders += invaded.colony!!
        data.processTurn()
        assertTrue(human.mapEvents.any { it is SpaceCombatEvent })
        // The bombarded colony may have been wiped out, so a missing colony counts as population
        // 0.
        assertTrue(human.mapEvents.any { it is BombardmentEvent } && (bombarded.colony?.population ?: 0f) < population)
        assertTrue(human.mapEvents.any { it is InvasionEvent })
        // The invasion must hand the colony to the human.
        assertEquals(human, invaded.colony?.owner)
    }

    @Test
    fun aiPlayersTakeTheirTurns() {
        val activity = startGameFromMenu(R.id.normal_mode_button, players = 3)
        val data = activity.game
        val ais = data.mainPlayers.filter { it.type == PlayerType.LocalAI }
        // Four ended turns give the AIs four chances to act.
        repeat(4) { activity.viewModel.endTurn(); idle() }
        assertEquals(4, data.turn)
        for (ai in ais) {
            val colonies = data.starMap.mapNotNull { it.colony }.filter { it.owner == ai }
            // each AI starts with one colony, one cruiser and an empty queue
            val ships = data.fleets.filter { it.owner == ai }.sumOf { it.ships.values.sum() }
            // An AI passes if it has more than one colony, more than one ship or a non-empty
            // queue, any of which shows it acted.
            assertTrue(ai.name, colonies.size > 1 || ships > 1 || colonies.any { it.queue.isNotEmpty() })
        }
    }

    @Test
    fun modesDecideTheirEndAndTasks() {
        for (mode in listOf(R.id.normal_mode_button, R.id.survival_mode_button)) {
            val data = startGameFromMenu(mode).game
            assertFalse(data.mode.ended(data))
            // In both normal and survival mode, removing every colony of the local human must end
            // the game, while the untouched game has not ended.
            data.starMap.filter { it.colony?.owner?.type == PlayerType.LocalHuman }.forEach { it.colony = null }
            assertTrue(data.mode.ended(data))
        }

        val activity = startGameFromMenu(R.id.tutorial_button)
        val tutorial = activity.game.mode as TutorialMode
        val running = activity.viewModel.currentGame!!
        // The tutorial starts with three open tasks and gives its player no colony.
        assertEquals(3, running.mode.tasks.count { !it.completed })
        assertEquals(0, activity.game.starMap.count { it.colony?.owner == tutorial.player })
        // the map reports panning and two star selections as GalaxyMapFragment / GalaxyMapScene do
        val step = tutorial.step as MapNavigationStep
        // A look distance of 6 stands for panning the map, and each homeworld selection sets both
        // selectedStars and lastSelected before checkTasks, as the map does.
        step.lookDistance = 6f
        step.checkTasks()
        for (star in tutorial.homeworlds) {
            step.selectedStars.add(star.position)
            step.lastSelected = star.position
            step.checkTasks()
        }
        // Finishing navigation must move the tutorial to the homeworld step and found one colony
        // for its player, without ending the tutorial.
        assertTrue(tutorial.step is SelectHomeworldStep)
        assertEquals(1, activity.game.starMap.count { it.colony?.owner == tutorial.player })
        assertFalse(tutorial.ended(activity.game))
    }

    @Test
    fun qubitBonusesBoughtInTheMetagameApplyInANewGame() {
        val activity = launchApp()
        val metagame = activity.viewModel.metagame
        // The reward must give enough qubits that buying IndustryBonus level 1 leaves
        // qubitsUnspent non-negative, and save stores it so the next game reads it.
        metagame.controller.applyGameReward(NormalReward(0, 2))
        metagame.model.bonusLevels[MetaBonusType.IndustryBonus] = 1
        assertTrue(metagame.controller.qubitsUnspent >= 0)
        metagame.save()

        val data = startGameFromMenu(R.id.survival_mode_button, players = 1).game
        val human = data.mainPlayers.single()
        // The plain player has the same name, colour, type and modifiers, so a higher
        // productionFactor comes from the metagame bonus levels.
        val plain = Player(human.name, human.color, human.type, human.modifiers)
        assertEquals(1, human.metagame.bonusLevels[MetaBonusType.IndustryBonus])
        assertTrue(human.productionFactor > plain.productionFactor)
    }
}
