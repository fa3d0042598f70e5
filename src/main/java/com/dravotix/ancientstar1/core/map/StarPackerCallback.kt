/*
 * Turns game objects (stars, colonies, fleets, infiltrators, the meta game, AI data and players)
 * into string-keyed maps for a PackingSession, and also serves as a size-range test over planned
 * star positions. A single callable class picks its behaviour from classId. For packing ids, first
 * holds the object, second the session, and invoke receives the target HashMap. Each packing
 * branch fills a fresh local map and copies it into the target with putAll only at the end, so an
 * exception midway adds nothing to the target. Nested objects go through Star_Packer(0).pack or
 * through session.referenceFor with a type name and a callback, and the Player branch builds
 * another instance with id 6 for its AiData.
 */
package com.dravotix.ancientstar1.core.map

import androidx.navigation.`Navigator$$ExternalSyntheticLambda0`
import androidx.transition.`Transition$1`

import com.dravotix.serialization.core.session.PackingSession
import com.dravotix.ancientstar1.ShopPackLambda
import com.dravotix.ancientstar1.core.events.BombardmentEvent
import com.dravotix.ancientstar1.core.events.ColonizationEvent
import com.dravotix.ancientstar1.core.events.FirstContactFleetEvent
import com.dravotix.ancientstar1.core.events.FirstContactStarEvent
import com.dravotix.ancientstar1.core.events.InvasionEvent
import com.dravotix.ancientstar1.core.events.InventionEvent
import com.dravotix.ancientstar1.core.events.RelationChangeEvent
import com.dravotix.ancientstar1.core.events.RelationPropositionEvent
import com.dravotix.ancientstar1.core.events.ResearchEvent
import com.dravotix.ancientstar1.core.events.ScoutEvent
import com.dravotix.ancientstar1.core.events.ShipsBuiltEvent
import com.dravotix.ancientstar1.core.events.SpaceCombatEvent
import com.dravotix.ancientstar1.core.game.construction.ConstructionType
import com.dravotix.ancientstar1.core.gamecreation.StarBuilder
import com.dravotix.ancientstar1.core.metaprogression.IIQubitSource_Packer
import com.dravotix.ancientstar1.core.metaprogression.IQubitSource_Packer
import com.dravotix.ancientstar1.core.metaprogression.MetaGame
import com.dravotix.ancientstar1.core.metaprogression.NormalReward
import com.dravotix.ancientstar1.core.metaprogression.NormalReward_Packer
import com.dravotix.ancientstar1.core.metaprogression.SurvivalReward
import com.dravotix.ancientstar1.core.metaprogression.SurvivalReward_Packer
import com.dravotix.ancientstar1.core.players.AiData
import com.dravotix.ancientstar1.core.players.ICustomPlayerData_Packer
import com.dravotix.ancientstar1.core.players.Player
import com.dravotix.ancientstar1.core.util.Vector2
import com.dravotix.ancientstar1.players.PlayerViewData
import com.dravotix.ancientstar1.players.PlayerViewData_Packer

/**
 * Shared callback body: [classId] selects which object kind is written into the pack map
 * (or, for id 1, which star size range check is performed).
 */
class StarPackerCallback private constructor(val classId: Int, val first: Any?, val second: Any?): (Any?) -> Any? {
    /**
     * The first argument is not kept: the packed object becomes first and the session becomes
     * second, so StarPackerCallback(Star_Packer(0), player.aiData, session, 6) stores classId 6,
     * first = aiData, second = session.
     */
    constructor(first: Any?, second: Any?, session: PackingSession, classId: Int): this(classId, second, session)
    /**
     * Always uses classId 1, storing the allowed size range as first and the planned placements as
     * second.
     */
    constructor(range: IntRange, starPlacements: LinkedHashMap<Vector2, StarBuilder>): this(1, range, starPlacements)

    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(p1: Any?) = when (classId) {
        0 -> {
            val star = first as Star
            val session = second as PackingSession
            val obj = p1 as HashMap<String, Any?>
            val map = hashMapOf<String, Any?>()
            // Coordinates are stored as a two-element list [x, y] rather than as a nested object;
            // the fleet, infiltrator and guardian fleet positions below follow the same layout.
            map["position"] = listOf(star.position.x, star.position.y)
            map["prefix"] = star.prefix
            map["constellation"] = star.constellation
            map["size"] = star.size
            // Enums are written by ordinal, so reordering the constants of an enum changes the
            // meaning of data that has already been packed.
            map["type"] = star.type.ordinal
            map["trait"] = star.trait.ordinal

            // The colony key is left out entirely when there is no colony, rather than being
            // written as null.
            star.colony?.let {
                map["colony"] = Star_Packer(0).pack(it, session)
            }
            // Each player key is packed through Star_Packer(0), and each spy network is stored as
            // a reference registered under "SpyNetwork".
            map["espionage"] = star.espionage.entries.map { (player, network) ->
                Star_Packer(0).pack(player, session) to session.referenceFor(network, "SpyNetwork",
                    `Navigator$$ExternalSyntheticLambda0`(Star_Packer(0), network, session, 19))
            }.toMap()
            obj.putAll(map)
        }

        1 -> {
            // Whether the star planned at this position has a size inside the range
            val intRange = first as IntRange
            val starPlacements = second as LinkedHashMap<Vector2, StarBuilder>
            val offset = p1 as Vector2
            // The !! throws if no placement exists at this offset, while a placement whose size is
            // null gives false. For example, with range 2..4, size 3 gives true, size 5 gives
            // false and a null size gives false.
            val size = starPlacements[offset]!!.size
            size != null && intRange.contains(size)
        }

        2 -> {
            val colony = first as Colony
            val session = second as PackingSession
            val obj = p1 as HashMap<String, Any?>
            // Unlike the Star map, this map starts with a type tag entry naming Colony.
            val map = hashMapOf<String, Any?>("\u0040type" to "Colony")
            map["owner"] = Star_Packer(0).pack(colony.owner, session)
            map["star"] = Star_Packer(0).pack(colony.star, session)
            map["population"] = colony.population
            map["factories"] = colony.factories
            map["stockpile"] = colony.stockpile
            map["troops"] = colony.troops
            map["securityInfluence"] = colony.securityInfluence
            map["buildFocus"] = colony.buildFocus
            map["developFocus"] = colony.developFocus.ordinal
            map["stimulate"] = colony.stimulate
            map["reinforcePopulation"] = colony.reinforcePopulation
            map["reinforceTroops"] = colony.reinforceTroops
            map["queue"] = colony.queue.map {
                // Each queue entry becomes a pair [code, amount], with codes 0 to 5 in the order
                // listed here. For example, FACTORY with amount 10 becomes [0, 10]. Any other
                // construction type throws and aborts packing of the whole colony.
                listOf(when (it.type) { ConstructionType.FACTORY -> 0; ConstructionType.COLONY_SHIP -> 1; ConstructionType.TROOP_SHIP -> 2; ConstructionType.BATTLESHIP -> 3; ConstructionType.DESTROYER -> 4; ConstructionType.CRUISER -> 5; else -> throw Exception("Unsupported construction type") }, it.amount)
            }.toList()
            // doesRally and rallyTo are written only when they are non-null, so a reader must
            // treat a missing key as null.
            colony.doesRally?.let {
                map["doesRally"] = it
            }
            colony.rallyTo?.let {
                map["rallyTo"] = Star_Packer(0).pack(it, session)
            }
            obj.putAll(map)
        }

        3 -> {
            val fleet = first as Fleet
            val session = second as PackingSession
            val obj = p1 as HashMap<String, Any?>
            val map = hashMapOf<String, Any?>()
            map["owner"] = Star_Packer(0).pack(fleet.owner, session)
            // Ship counts are keyed by the ship type's ordinal, for example a map of two entries
            // becomes {0: 3, 2: 1} when those types have ordinals 0 and 2.
            map["ships"] = fleet.ships.entries.map { (shipType, count) -> shipType.ordinal to count }.toMap()
            fleet.atStar?.let {
                map["atStar"] = Star_Packer(0).pack(it, session)
            }
            map["position"] = listOf(fleet.position.x, fleet.position.y)
            // startStar is always written. nextDestination and finalDestination are written only
            // when they are set.
            map["startStar"] = Star_Packer(0).pack(fleet.startStar, session)
            fleet.nextDestination?.let {
                map["nextDestination"] = Star_Packer(0).pack(it, session)
            }
            fleet.finalDestination?.let {
                map["finalDestination"] = Star_Packer(0).pack(it, session)
            }
            obj.putAll(map)
        }

        4 -> {
            val infiltrator = first as Infiltrator
            val session = second as PackingSession
            val obj = p1 as HashMap<String, Any?>
            val map = hashMapOf<String, Any?>()
            map["owner"] = Star_Packer(0).pack(infiltrator.owner, session)
            infiltrator.atStar?.let {
                map["atStar"] = Star_Packer(0).pack(it, session)
            }
            map["position"] = listOf(infiltrator.position.x, infiltrator.position.y)
            map["speed"] = infiltrator.speed
            infiltrator.nextDestination?.let {
                map["nextDestination"] = Star_Packer(0).pack(it, session)
            }
            // For an infiltrator, finalDestination is always written, while atStar and
            // nextDestination stay optional.
            map["finalDestination"] = Star_Packer(0).pack(infiltrator.finalDestination, session)
            obj.putAll(map)
        }

        5 -> {
            val game = first as MetaGame
            val session = second as PackingSession
            val obj = p1 as HashMap<String, Any?>
            val map = hashMapOf<String, Any?>()
            // Each qubit source becomes a map key whose form depends on its subtype, and its
            // amount is kept as the value. SurvivalReward is checked before NormalReward.
            map["qubitSources"] = game.qubitSources.entries.map { (source, amount) ->
                val pointer = when (source) {
                    is SurvivalReward -> session.referenceFor(source, "SurvivalReward",
                        ShopPackLambda(SurvivalReward_Packer(), source, session, 7))

                    is NormalReward -> session.referenceFor(source, "NormalReward",
                        ShopPackLambda(NormalReward_Packer(), source, session, 6))

                    else -> {
                        // Other subtypes are packed by their registered packer
                        val packer = IQubitSource_Packer.otherSubclasses[source.javaClass] as IIQubitSource_Packer?
                            ?: throw Exception("Unknown IQubitSource subtype")
                        // A registered packer's result is used directly as the key, without going
                        // through referenceFor the way the two known reward types do.
                        packer.pack(source, session)
                    }
                }
                // toMap keeps the last pair when two sources produce equal keys, so their amounts
                // would not be summed.
                pointer to amount
            }.toMap()
            // Both level maps are keyed by the bonus type's ordinal.
            map["bonusLevels"] = game.bonusLevels.entries.map { (bonusType, level) -> bonusType.ordinal to level }.toMap()
            map["resetLevels"] = game.resetLevels.entries.map { (bonusType, level) -> bonusType.ordinal to level }.toMap()
            // Unlocked entries become a list of ordinals in the collection's iteration order.
            map["unlocked"] = game.unlocked.map { it.ordinal }.toList()
            obj.putAll(map)
        }

        6 -> {
            val data = first as AiData
            val session = second as PackingSession
            val obj = p1 as HashMap<String, Any?>
            val map = hashMapOf<String, Any?>()
            map["difficulty"] = data.difficulty.ordinal
            // Each key becomes a two-element list [packed player, packed perspective], and the
            // countdown is stored as the value.
            map["relationCountdown"] = data.relationCountdown.entries.map { (info, countdown) -> listOf(info.player, info.perspective).map { Star_Packer(0).pack(it, session) }.toList() to countdown }.toMap()
            // Opinions use the same two-element key, with each opinion stored as a reference under
            // "AiContactOpinion".
            map["opinions"] = data.opinions.entries.map { (info, opinion) -> listOf(info.player, info.perspective).map { Star_Packer(0).pack(it, session) }.toList() to session.referenceFor(opinion, "AiContactOpinion",
                ShopPackLambda(Star_Packer(0), opinion, session, 8)) }.toMap()
            data.guardianFleet?.let {
                // The guardian fleet entry is present only when one is set.
                map["guardianFleet"] = listOf(it.x, it.y)
            }
            obj.putAll(map)
        }

        else -> {
            val player = first as Player
            val session = second as PackingSession
            val obj = p1 as HashMap<String, Any?>
            // The Player map carries a type tag entry, as the Colony map does.
            val map = hashMapOf<String, Any?>("\u0040type" to "Player")
            map["name"] = player.name
            map["color"] = player.color.ordinal
            map["type"] = player.type.ordinal
            // Modifiers are stored as a reference rather than inline, as are tech progress
            // entries, inventions and the events below.
            map["modifiers"] = session.referenceFor(player.modifiers, "PlayerModifiers",
                ShopPackLambda(Star_Packer(0), player.modifiers, session, 9))
            // Scouted stars keep their collection order as a packed list.
            map["scoutedStars"] = player.scoutedStars.map { Star_Packer(0).pack(it, session) }.toList()
            map["techs"] = player.techs.entries.map { (tech, progress) -> tech.ordinal to session.referenceFor(progress, "ResearchProgress",
                ShopPackLambda(Star_Packer(0), progress, session, 5)) }.toMap()
            map["inventions"] = player.inventions.map { session.referenceFor(it, "Invention",
                ShopPackLambda(Star_Packer(0), it, session, 4)) }.toList()
            // Subtypes are matched in the order listed. Any event that is not one of these seven
            // throws, and that aborts packing of the whole player.
            map["mapEvents"] = player.mapEvents.map { when (it) {
                is ShipsBuiltEvent -> session.referenceFor(it, "ShipsBuiltEvent",
                    `Navigator$$ExternalSyntheticLambda0`(Star_Packer(0), it, session, 14))

                is ScoutEvent -> session.referenceFor(it, "ScoutEvent",
                    `Navigator$$ExternalSyntheticLambda0`(`Transition$1`(29), it, session, 13))

                is InvasionEvent -> session.referenceFor(it, "InvasionEvent",
                    `Navigator$$ExternalSyntheticLambda0`(`Transition$1`(24), it, session, 9))

                is BombardmentEvent -> session.referenceFor(it, "BombardmentEvent",
                    `Navigator$$ExternalSyntheticLambda0`(`Transition$1`(18), it, session, 4))

                is SpaceCombatEvent -> session.referenceFor(it, "SpaceCombatEvent",
                    `Navigator$$ExternalSyntheticLambda0`(Star_Packer(0), it, session, 15))

                is FirstContactStarEvent -> session.referenceFor(it, "FirstContactStarEvent",
                    `Navigator$$ExternalSyntheticLambda0`(`Transition$1`(23), it, session, 8))

                is ColonizationEvent -> session.referenceFor(it, "ColonizationEvent",
                    `Navigator$$ExternalSyntheticLambda0`(`Transition$1`(19), it, session, 5))
            
                else -> throw Exception("Unknown AStarEvent subtype")
            } }.toList()
            // Only three diplomacy event subtypes are accepted here; any other subtype throws.
            map["diplomacyEvents"] = player.diplomacyEvents.map { when (it) {
                is RelationPropositionEvent -> session.referenceFor(it, "RelationPropositionEvent",
                    `Navigator$$ExternalSyntheticLambda0`(`Transition$1`(27), it, session, 12))

                is FirstContactFleetEvent -> session.referenceFor(it, "FirstContactFleetEvent",
                    `Navigator$$ExternalSyntheticLambda0`(`Transition$1`(22), it, session, 7))

                is RelationChangeEvent -> session.referenceFor(it, "RelationChangeEvent",
                    `Navigator$$ExternalSyntheticLambda0`(`Transition$1`(26), it, session, 11))
            
                else -> throw Exception("Unknown ADiplomacyEvent subtype")
            } }.toList()
            map["money"] = player.money
            map["contacts"] = player.contacts.map { Star_Packer(0).pack(it, session) }.toList()
            // Each proposal maps a packed contact to the relation's ordinal. nextRelationProposals
            // below uses the same layout.
            map["relationProposals"] = player.relationProposals.entries.map { (contact, relation) -> Star_Packer(0).pack(contact, session) to relation.ordinal }.toMap()
            map["lastAliveTurn"] = player.lastAliveTurn
            // ResearchEvent and InventionEvent are the only accepted subtypes; anything else
            // throws.
            map["researchEvents"] = player.researchEvents.map { when (it) {
                is ResearchEvent -> session.referenceFor(it, "ResearchEvent",
                    ShopPackLambda(`Transition$1`(28), it, session, 3))

                is InventionEvent -> session.referenceFor(it, "InventionEvent",
                    `Navigator$$ExternalSyntheticLambda0`(`Transition$1`(25), it, session, 10))
            
                else -> throw Exception("Unknown IPlayerEvent subtype")
            } }.toList()
            // Custom data is written only when present.
            player.customData?.let {
                // The lookup key is PlayerViewData's class and not the runtime class of the custom
                // data, so the same packer is used whatever its type. If that packer is not
                // registered, packing throws.
                val packer = ICustomPlayerData_Packer.otherSubclasses[PlayerViewData::class.java] as PlayerViewData_Packer?
                    ?: throw Exception("Unknown ICustomPlayerData subtype")
                map["customData"] = session.referenceFor(it, "PlayerViewData",
                    ShopPackLambda(packer, it, session, 12))
            }
            // The AiData is packed by a nested instance of this class through branch 6, and that
            // instance's first argument is discarded by the secondary constructor.
            map["aiData"] = session.referenceFor(player.aiData, "AiData",
                StarPackerCallback(Star_Packer(0), player.aiData, session, 6))
            map["selectedTech"] = player.selectedTech.ordinal
            // Each order maps a packed star to the list of its packed fleets; infiltrationOrders
            // uses the same layout with infiltrators.
            map["fleetOrders"] = player.fleetOrders.entries.map { (star, fleets) -> Star_Packer(0).pack(star, session) to fleets.map { Star_Packer(0).pack(it, session) }.toList() }.toMap()
            map["infiltrationOrders"] = player.infiltrationOrders.entries.map { (star, infiltrators) -> Star_Packer(0).pack(star, session) to infiltrators.map { Star_Packer(0).pack(it, session) }.toList() }.toMap()
            map["infiltrationCancellation"] = player.infiltrationCancellation.map { Star_Packer(0).pack(it, session) }.toList()
            map["colonizeMarks"] = player.colonizeMarks.map { Star_Packer(0).pack(it, session) }.toList()
            map["bombardOrders"] = player.bombardOrders.map { Star_Packer(0).pack(it, session) }.toList()
            map["invadeOrders"] = player.invadeOrders.map { Star_Packer(0).pack(it, session) }.toList()
            map["rallyPoints"] = player.rallyPoints.map { Star_Packer(0).pack(it, session) }.toList()
            map["avoidPoints"] = player.avoidPoints.map { Star_Packer(0).pack(it, session) }.toList()
            map["nextRelationProposals"] = player.nextRelationProposals.entries.map { (contact, relation) -> Star_Packer(0).pack(contact, session) to relation.ordinal }.toMap()
            // defaultRally is stored as its raw value, with no packing step.
            map["defaultRally"] = player.defaultRally
            obj.putAll(map)
        }
    }
}
