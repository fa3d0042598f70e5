/*
 * Gives one player a view of the game, wrapping stars, fleets, infiltrators and other players in
 * controller and info objects. Each query reads through gameController.data or the player's own
 * state. The selection maps are shared with the caller and written per player. Research, diplomacy
 * and global events and contacts are copied once at construction, so later changes to the player
 * are not reflected in them.
 */
package com.dravotix.ancientstar1.core.players

import com.dravotix.ancientstar1.core.Cheats
import com.dravotix.ancientstar1.core.events.AMapEventInfo
import com.dravotix.ancientstar1.core.events.IPlayerEvent
import com.dravotix.ancientstar1.core.events.InventionEvent
import com.dravotix.ancientstar1.core.events.InventionEventInfo
import com.dravotix.ancientstar1.core.events.ResearchEvent
import com.dravotix.ancientstar1.core.events.ResearchEventInfo
import com.dravotix.ancientstar1.core.game.GameController
import com.dravotix.ancientstar1.core.game.ResearchProgress
import com.dravotix.ancientstar1.core.game.Technology
import com.dravotix.ancientstar1.core.game.levelCost
import com.dravotix.ancientstar1.core.game.modes.IGameModeController
import com.dravotix.ancientstar1.core.map.FleetController
import com.dravotix.ancientstar1.core.map.InfiltratorController
import com.dravotix.ancientstar1.core.map.Star
import com.dravotix.ancientstar1.core.map.StarController

class PlayerController(
        val gameController: GameController,
        val player: Player,
        val cheats: Cheats,
        selectedStars: MutableMap<Player, Star?>,
        val selectedFleets: HashMap<Player, FleetController?>) {

    val selectedStars: MutableMap<Player, Star?> = selectedStars
    /**
     * With the player as its own perspective, self.name is always visible.
     */
    val self = PlayerInfo(this.player, this.player)
    /**
     * A copy, so adding or removing entries here does not touch the game's set.
     */
    val globalEvents = HashSet(gameController.globalEvents)
    /**
     * Any event type other than ResearchEvent or InventionEvent throws while the controller is
     * being constructed.
     */
    val researchEvents = player.researchEvents.map({ event: IPlayerEvent ->
        when (event) {
            is ResearchEvent -> ResearchEventInfo(event)
            is InventionEvent -> InventionEventInfo(event)
            else -> throw Exception()
        }
    })
    val diplomacyEvents = player.diplomacyEvents.map({ ev -> ev.info(this.player) })
    val contacts = player.contacts.map({ PlayerInfo(it, this.player) })

    fun access(location: Star): StarController {
        return StarController(location, player, cheats)
    }

    fun atWarWith(contact: PlayerInfo): Boolean {
        return gameController.data.atWar(player, contact.player)
    }

    /**
     * Writes null entries instead of removing keys, so the player stays present in both shared
     * maps.
     */
    fun deselect() {
        selectedStars.put(player, null)
        selectedFleets.put(player, null)
    }

    fun effectiveRelations(player1: PlayerInfo, player2: PlayerInfo): RelationType {
        return gameController.data.effectiveRelations(player1.player, player2.player)
    }

    fun effectiveRelationsWith(contact: PlayerInfo): RelationType {
        return gameController.data.effectiveRelations(player, contact.player)
    }

    fun eventsAt(star: StarController): List<AMapEventInfo> {
        return mapEvents().filter({ it.location == star })
    }

    fun fleets(): List<FleetController> {
        // Own fleets parked at a star with pending orders are replaced by the ordered fleets
        val allFleets = (gameController.data.fleets.filter { fleet ->
            if (fleet.owner == player) run {
                // A fleet that is not at a star has no orders keyed to it and is always kept.
                val atStar = fleet.atStar
                if (atStar == null) {
                    return@run true
                } else {
                    return@run !player.fleetOrders.containsKey(atStar)
                }
            } else player.canSee(fleet.position)
        } + player.fleetOrders.values.flatten()).toMutableList()
        return allFleets.map({ FleetController(it, player, cheats) })
    }

    fun infiltrators(): List<InfiltratorController> {
        // Unlike fleets(), no owner or visibility filter is applied: every infiltrator in the game
        // data plus this player's ordered ones is wrapped.
        val allInfiltrators = (gameController.data.infiltrators + player.infiltrationOrders.values.flatten()).toMutableList()
        return allInfiltrators.map({ InfiltratorController(it, player, cheats) })
    }

    fun info(tech: Technology): ResearchProgress {
        // Throws if the player has no progress entry for this technology.
        return player.techs[tech]!!
    }

    fun intelligenceAbout(participant: PlayerInfo): PlayerIntelligence {
        return PlayerIntelligence(participant.player, gameController.data, player)
    }

    fun isAlive(player: PlayerInfo): Boolean {
        // A player counts as alive only while owning at least one colony; one with fleets but no
        // colonies is not alive.
        return gameController.data.starMap.any({ it.colony?.owner == player.player })
    }

    fun isAlliedWith(contact: PlayerInfo): Boolean {
        return gameController.data.areAllied(player, contact.player)
    }

    fun isSelf(participant: PlayerInfo): Boolean {
        return player == participant.player
    }

    fun log(msg: String) {
        // name may be null for unknown players, which then logs as "null | msg".
        gameController.logger.invoke("" + self.name + " | " + msg)
    }

    fun mapEvents(): List<AMapEventInfo> {
        return player.mapEvents.map({ ev -> ev.info(this) })
    }

    /**
     * A new mode controller is built on every access.
     */
    val mode: IGameModeController get() {
        return with (gameController) { gameController.data.mode.controller(data, player) }
    }

    fun offeredRelationsFrom(contact: PlayerInfo): RelationType {
        // Uses the contact's pending proposal to this player if there is one, otherwise the
        // current effective relations.
        return contact.player.relationProposals.get(player) ?: effectiveRelationsWith(contact)
    }

    fun propose(contact: PlayerInfo, relations: RelationType) {
        // Proposals to players outside this player's contacts are silently dropped.
        if (player.contacts.contains(contact.player)) {
            player.nextRelationProposals.put(contact.player, relations)
        }
    }

    fun proposedRelationsWith(contact: PlayerInfo): RelationType {
        return player.nextRelationProposals.get(contact.player) ?: effectiveRelationsWith(contact)
    }

    /**
     * Returns 0 when the player earns no research points; otherwise selectedTech must be set and
     * present in techs, or the !! throws.
     */
    val researchEta: Int get() {
        val researchPoints = player.researchPoints
        if (researchPoints <= 0) {
            return 0;
        } else {
            val currentTech = player.techs[player.selectedTech!!]!!
            val maxPoints = levelCost(currentTech.level)
            // Remaining cost is the level's total cost from levelCost minus points already
            // invested, divided by the points earned per turn.
            return Math.ceil(((maxPoints - currentTech.points) / researchPoints).toDouble()).toFloat().toInt();
        }
    }

    val selectedFleet: FleetController? get() {
        return selectedFleets.get(player)
    }

    fun stars(): List<StarController> {
        // A null entry in the star map throws here.
        return gameController.data.starMap.map({ access(it!!) })
    }

    fun info(forPlayer: Player): PlayerInfo {
        // Wraps any player with this controller's player as the perspective, so name visibility
        // follows this player's contacts.
        return PlayerInfo(forPlayer, player)
    }
}
