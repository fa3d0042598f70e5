/*
 * Converts a game's star map and everything attached to it between live objects and maps of plain
 * values: stars, colonies, fleets, infiltrators, players with their events and AI data, the meta
 * game and the game data. Packing runs through the instance methods. Each object is registered
 * with the PackingSession under a type name, its fields become a HashMap, and other objects appear
 * as ReferencePointers, most enums as ordinals and vectors as [x, y] lists. Unpacking in the
 * companion runs in two passes: instantiate functions build an object from its constructor fields
 * and register it under its pointer name, and fillData functions later set the remaining fields.
 * fillGuard lets each object be filled once, which ends the cycles such as star to colony to star
 * and player to fleet to player. An object must be instantiated, and its data remembered, before
 * it is filled.
 */
package com.dravotix.ancientstar1.core.map

import com.dravotix.serialization.core.session.UnpackingSession
import com.dravotix.serialization.core.session.PackingSession
import com.dravotix.ancientstar1.core.events.ADiplomacyEvent
import com.dravotix.ancientstar1.core.events.AStarEvent
import com.dravotix.ancientstar1.core.events.BombardmentEvent
import com.dravotix.ancientstar1.core.events.ColonizationEvent
import com.dravotix.ancientstar1.core.events.CombatRoundLog
import com.dravotix.ancientstar1.core.events.CombatSubroundLog
import com.dravotix.ancientstar1.core.events.FirstContactFleetEvent
import com.dravotix.ancientstar1.core.events.FirstContactStarEvent
import com.dravotix.ancientstar1.core.events.IPlayerEvent
import com.dravotix.ancientstar1.core.events.InvasionEvent
import com.dravotix.ancientstar1.core.events.InventionEvent
import com.dravotix.ancientstar1.core.events.RelationChangeEvent
import com.dravotix.ancientstar1.core.events.RelationPropositionEvent
import com.dravotix.ancientstar1.core.events.ResearchEvent
import com.dravotix.ancientstar1.core.events.ScoutEvent
import com.dravotix.ancientstar1.core.events.ShipsBuiltEvent
import com.dravotix.ancientstar1.core.events.SpaceCombatEvent
import com.dravotix.ancientstar1.core.game.DevelopmentPolicy
import com.dravotix.ancientstar1.core.game.GameData
import com.dravotix.ancientstar1.core.game.GlobalNews
import com.dravotix.ancientstar1.core.game.Invention
import com.dravotix.ancientstar1.core.game.InventionType
import com.dravotix.ancientstar1.core.game.ResearchProgress
import com.dravotix.ancientstar1.core.game.SpyNetwork
import com.dravotix.ancientstar1.core.game.Technology
import com.dravotix.ancientstar1.core.game.construction.ConstructionOrder
import com.dravotix.ancientstar1.core.game.construction.ConstructionType
import com.dravotix.ancientstar1.core.game.modes.IGameMode
import com.dravotix.ancientstar1.core.game.modes.IGameMode_Packer
import com.dravotix.ancientstar1.core.game.modes.IIGameMode_Packer
import com.dravotix.ancientstar1.core.game.modes.NormalMode
import com.dravotix.ancientstar1.core.game.modes.NormalMode_Packer
import com.dravotix.ancientstar1.core.game.modes.SurvivalMode
import com.dravotix.ancientstar1.core.game.modes.SurvivalMode_Packer
import com.dravotix.ancientstar1.core.game.modes.tutorial.TutorialMode
import com.dravotix.ancientstar1.core.game.modes.tutorial.TutorialMode_Packer
import com.dravotix.ancientstar1.core.metaprogression.IIQubitSource_Packer
import com.dravotix.ancientstar1.core.metaprogression.IQubitSource
import com.dravotix.ancientstar1.core.metaprogression.IQubitSource_Packer
import com.dravotix.ancientstar1.core.metaprogression.MetaBonusType
import com.dravotix.ancientstar1.core.metaprogression.MetaGame
import com.dravotix.ancientstar1.core.metaprogression.NormalReward
import com.dravotix.ancientstar1.core.metaprogression.NormalReward_Packer
import com.dravotix.ancientstar1.core.metaprogression.SurvivalReward
import com.dravotix.ancientstar1.core.metaprogression.SurvivalReward_Packer
import com.dravotix.ancientstar1.core.players.AiContactOpinion
import com.dravotix.ancientstar1.core.players.AiData
import com.dravotix.ancientstar1.core.players.AiDifficulty
import com.dravotix.ancientstar1.core.players.ICustomPlayerData_Packer
import com.dravotix.ancientstar1.core.players.Player
import com.dravotix.ancientstar1.core.players.PlayerColor
import com.dravotix.ancientstar1.core.players.PlayerInfo
import com.dravotix.ancientstar1.core.players.PlayerModifiers
import com.dravotix.ancientstar1.core.players.PlayerType
import com.dravotix.ancientstar1.core.players.RelationType
import com.dravotix.ancientstar1.core.util.UnorderedPair
import com.dravotix.ancientstar1.core.util.Vector2_Packer
import com.dravotix.ancientstar1.core.util.Vector2
import com.dravotix.serialization.core.references.ReferencePointer
import com.dravotix.serialization.core.session.ByReference

/**
 * Holds no state, and every pack overload works only through the session passed in, so one
 * instance can serve any number of objects.
 */
@Suppress("UNCHECKED_CAST", "UNUSED_VARIABLE")
class Star_Packer() {
    /**
     * variant is ignored; this builds the same packer as the no-argument constructor.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(variant: Int) : this()

    /**
     * Each public pack overload hands its packData to referenceFor as the builder and returns the
     * pointer that other maps store in place of the object. The graphs packed here are cyclic (a
     * colony packs its star, a star packs its colony), so packing ends only if referenceFor does
     * not run the builder again for an object it has already registered.
     */
    fun pack(obj: Fleet, session: PackingSession): ReferencePointer =
        session.referenceFor(obj, "Fleet") { packData(obj, session) }

    fun pack(obj: Infiltrator, session: PackingSession): ReferencePointer =
        session.referenceFor(obj, "Infiltrator") { packData(obj, session) }

    /**
     * A star's map holds its colony's pointer and the colony's map holds the star's pointer, which
     * is why the reader builds stars bare first and attaches colonies in fillData(Star).
     */
    fun pack(obj: Star, session: PackingSession): ReferencePointer =
        session.referenceFor(obj, "Star") { packData(obj, session) }

    fun pack(obj: Colony, session: PackingSession): ReferencePointer =
        session.referenceFor(obj, "Colony") { packData(obj, session) }

    /**
     * Most cycles pass through this overload: fleets, infiltrators, colonies, spy networks and
     * events all write their owner, attacker or contact as a Player pointer.
     */
    fun pack(obj: Player, session: PackingSession): ReferencePointer =
        session.referenceFor(obj, "Player") { packData(obj, session) }

    /**
     * Nullable stars are written only when set, so a missing key stands for null; instantiateFleet
     * and fillData(Fleet) test the key with `in` instead of reading a null value.
     */
    private fun packData(obj: Fleet, session: PackingSession): HashMap<String, Any?> {
        val data = HashMap<String, Any?>()
        data["owner"] = pack(obj.owner, session)
        // Ship counts are keyed by ordinal: an entry whose ship type has ordinal 2 and count 3 is
        // stored as 2 to 3, and instantiateFleet maps 2 back through ShipType.entries, so the
        // enum's order is part of the saved format.
        data["ships"] = obj.ships.entries.associate { it.key.ordinal to it.value }
        obj.atStar?.let { data["atStar"] = pack(it, session) }
        // Stored as [x, y]; every reader in this class takes index 0 as x and index 1 as y.
        data["position"] = listOf(obj.position.x, obj.position.y)
        data["startStar"] = pack(obj.startStar, session)
        obj.nextDestination?.let { data["nextDestination"] = pack(it, session) }
        obj.finalDestination?.let { data["finalDestination"] = pack(it, session) }
        return data
    }

    private fun packData(obj: Infiltrator, session: PackingSession): HashMap<String, Any?> {
        val data = HashMap<String, Any?>()
        // owner is required here; atStar and nextDestination are left out when null, as in a
        // fleet.
        data["owner"] = pack(obj.owner, session)
        obj.atStar?.let { data["atStar"] = pack(it, session) }
        data["position"] = listOf(obj.position.x, obj.position.y)
        // Infiltrators carry a speed, which instantiateInfiltrator passes straight to the
        // constructor; fleets have no such field in their map.
        data["speed"] = obj.speed
        obj.nextDestination?.let { data["nextDestination"] = pack(it, session) }
        // finalDestination is always written, unlike in a fleet. instantiateInfiltrator reads it with !!.
        data["finalDestination"] = pack(obj.finalDestination, session)
        return data
    }

    /**
     * position through trait are constructor arguments read by instantiateStar. colony and espionage
     * are read later by fillData(Star).
     */
    private fun packData(obj: Star, session: PackingSession): HashMap<String, Any?> {
        val data = HashMap<String, Any?>()
        data["position"] = listOf(obj.position.x, obj.position.y)
        data["prefix"] = obj.prefix
        data["constellation"] = obj.constellation
        data["size"] = obj.size
        // Both ordinals are read back through StarType.entries and TraitType.entries, so
        // reordering either enum changes what saved stars mean.
        data["type"] = obj.type.ordinal
        data["trait"] = obj.trait.ordinal
        // The key is absent when the star has no colony, and fillData(Star) then sets colony to
        // null explicitly.
        obj.colony?.let { data["colony"] = pack(it, session) }
        // Each entry maps the spying player's pointer to a pointer for its SpyNetwork. The
        // network's owner and location are stored as pointers because fillData(Star) needs both to
        // call the SpyNetwork constructor before it sets influence, spies and targetNetworks.
        data["espionage"] = obj.espionage.entries.associate { (player, network) ->
            pack(player, session) to session.referenceFor(network, "SpyNetwork") {
                hashMapOf<String, Any?>(
                    "owner" to pack(network.owner, session),
                    "location" to pack(network.location, session),
                    "influence" to network.influence,
                    "spies" to network.spies,
                    "targetNetworks" to network.targetNetworks,
                )
            }
        }
        return data
    }

    /**
     * owner, star and population feed the Colony constructor in instantiateColony; every other key
     * here is read by fillData(Colony).
     */
    private fun packData(obj: Colony, session: PackingSession): HashMap<String, Any?> {
        val data = HashMap<String, Any?>()
        data["owner"] = pack(obj.owner, session)
        data["star"] = pack(obj.star, session)
        data["population"] = obj.population
        data["factories"] = obj.factories
        data["stockpile"] = obj.stockpile
        data["troops"] = obj.troops
        data["securityInfluence"] = obj.securityInfluence
        data["buildFocus"] = obj.buildFocus
        // Read back through DevelopmentPolicy.entries in fillData(Colony).
        data["developFocus"] = obj.developFocus.ordinal
        data["stimulate"] = obj.stimulate
        data["reinforcePopulation"] = obj.reinforcePopulation
        data["reinforceTroops"] = obj.reinforceTroops
        // Each order is stored as [construction type index, amount]
        data["queue"] = obj.queue.map { order ->
            val typeIndex = when (order.type) {
                // The indices are a fixed table, not ordinals, and fillData(Colony) decodes with
                // the same 0 to 5 table, so both must change together. For example, an order for 2
                // cruisers is stored as [5, 2]. A construction type outside these six throws
                // instead of writing an index the reader cannot decode.
                ConstructionType.FACTORY -> 0
                ConstructionType.COLONY_SHIP -> 1
                ConstructionType.TROOP_SHIP -> 2
                ConstructionType.BATTLESHIP -> 3
                ConstructionType.DESTROYER -> 4
                ConstructionType.CRUISER -> 5
                else -> throw Exception("Unsupported construction type")
            }
            listOf(typeIndex, order.amount)
        }
        // Written only when non-null, so fillData(Colony) can tell a stored false from a missing
        // value, which it restores as null.
        obj.doesRally?.let { data["doesRally"] = it }
        // A rally star, when set, is written as a star pointer and rebuilt on load with
        // instantiateStar followed by fillData(Star).
        obj.rallyTo?.let { data["rallyTo"] = pack(it, session) }
        return data
    }

    private fun packData(obj: Player, session: PackingSession): HashMap<String, Any?> {
        val data = HashMap<String, Any?>()
        data["name"] = obj.name
        // color and type are ordinals that instantiatePlayer decodes through PlayerColor.entries
        // and PlayerType.entries.
        data["color"] = obj.color.ordinal
        data["type"] = obj.type.ordinal
        val modifiers = obj.modifiers
        // The modifiers get their own reference. instantiatePlayer reuses a PlayerModifiers
        // already registered for that pointer, and otherwise builds one from production and
        // research before constructing the Player.
        data["modifiers"] = session.referenceFor(modifiers, "PlayerModifiers") {
            hashMapOf<String, Any?>("production" to modifiers.production, "research" to modifiers.research)
        }
        data["scoutedStars"] = obj.scoutedStars.map { pack(it, session) }
        // Keyed by Technology ordinal. Each ResearchProgress is a separate reference, so
        // fillData(Player) creates it empty first and sets level and points in a later loop.
        data["techs"] = obj.techs.entries.associate { (tech, progress) ->
            tech.ordinal to session.referenceFor(progress, "ResearchProgress") {
                hashMapOf<String, Any?>("level" to progress.level, "points" to progress.points)
            }
        }
        // Events go through helpers that pick the concrete subtype. The type name each helper
        // passes to referenceFor must match the strings fillData(Player) compares against "@type".
        data["inventions"] = obj.inventions.map { packInvention(it, session) }
        data["mapEvents"] = obj.mapEvents.map { packMapEvent(it, session) }
        data["diplomacyEvents"] = obj.diplomacyEvents.map { packDiplomacyEvent(it, session) }
        data["money"] = obj.money
        data["contacts"] = obj.contacts.map { pack(it, session) }
        // Player pointer to RelationType ordinal; nextRelationProposals below uses the same shape
        // and is read back the same way.
        data["relationProposals"] = obj.relationProposals.entries.associate { (player, relation) ->
            pack(player, session) to relation.ordinal
        }
        data["lastAliveTurn"] = obj.lastAliveTurn
        data["researchEvents"] = obj.researchEvents.map { packResearchEvent(it, session) }
        // Present only when the player has custom data; the reader sets customData to null when
        // the key is missing.
        obj.customData?.let { data["customData"] = ICustomPlayerData_Packer.pack(it, session) }
        // Always written, and read back in one call by unpack(AiData), which both creates and
        // fills the object.
        data["aiData"] = packAiData(obj.aiData, session)
        data["selectedTech"] = obj.selectedTech.ordinal
        // Star pointer to a list of fleet pointers. The reader collects each list into a
        // HashSet<Fleet>, while infiltrationOrders are read into an ArrayList, so only the
        // infiltrator lists keep their order and duplicates after a round trip.
        data["fleetOrders"] = obj.fleetOrders.entries.associate { (star, fleets) ->
            pack(star, session) to fleets.map { pack(it, session) }
        }
        data["infiltrationOrders"] = obj.infiltrationOrders.entries.associate { (star, infiltrators) ->
            pack(star, session) to infiltrators.map { pack(it, session) }
        }
        data["infiltrationCancellation"] = obj.infiltrationCancellation.map { pack(it, session) }
        data["colonizeMarks"] = obj.colonizeMarks.map { pack(it, session) }
        data["bombardOrders"] = obj.bombardOrders.map { pack(it, session) }
        data["invadeOrders"] = obj.invadeOrders.map { pack(it, session) }
        data["rallyPoints"] = obj.rallyPoints.map { pack(it, session) }
        data["avoidPoints"] = obj.avoidPoints.map { pack(it, session) }
        data["nextRelationProposals"] = obj.nextRelationProposals.entries.associate { (player, relation) ->
            pack(player, session) to relation.ordinal
        }
        // Read back with a plain Boolean cast.
        data["defaultRally"] = obj.defaultRally
        return data
    }

    /**
     * Used both for the inventions list and inside InventionEvent, so both produce the map that
     * instantiate(Invention) reads: group ordinal, level and requirementOffset, all of them
     * constructor arguments.
     */
    private fun packInvention(invention: Invention, session: PackingSession): ReferencePointer =
        session.referenceFor(invention, "Invention") {
            hashMapOf<String, Any?>(
                "group" to invention.group.ordinal,
                "level" to invention.level,
                "requirementOffset" to invention.requirementOffset,
            )
        }

    /**
     * Dispatches on the runtime class and registers the event under that class name. A subclass
     * without a branch throws, and the reader in fillData(Player) has a matching list of branches,
     * so a new AStarEvent subclass needs a branch in both places.
     */
    private fun packMapEvent(event: AStarEvent, session: PackingSession): ReferencePointer = when (event) {
        is ShipsBuiltEvent -> session.referenceFor(event, "ShipsBuiltEvent") {
            hashMapOf<String, Any?>(
                "location" to pack(event.location, session),
                "ships" to event.ships.entries.associate { it.key.ordinal to it.value },
            )
        }
        is ScoutEvent -> session.referenceFor(event, "ScoutEvent") {
            hashMapOf<String, Any?>("location" to pack(event.location, session))
        }
        is InvasionEvent -> session.referenceFor(event, "InvasionEvent") {
            hashMapOf<String, Any?>(
                "location" to pack(event.location, session),
                "attacker" to pack(event.attacker, session),
            )
        }
        is BombardmentEvent -> session.referenceFor(event, "BombardmentEvent") {
            // The three damage maps are written as ordinal-to-value maps; the reader rebuilds them
            // with Float values.
            hashMapOf<String, Any?>(
                "location" to pack(event.location, session),
                "attacker" to pack(event.attacker, session),
                "attackStrength" to event.attackStrength,
                "defenseStrength" to event.defenseStrength,
                "populationDamage" to event.populationDamage.entries.associate { it.key.ordinal to it.value },
                "factoryDamage" to event.factoryDamage.entries.associate { it.key.ordinal to it.value },
                "troopDamage" to event.troopDamage.entries.associate { it.key.ordinal to it.value },
            )
        }
        is SpaceCombatEvent -> session.referenceFor(event, "SpaceCombatEvent") {
            // The combat log is packed round by round, and each round and each of its kill entries
            // get their own references through packCombatRound.
            hashMapOf<String, Any?>(
                "location" to pack(event.location, session),
                "attacker" to pack(event.attacker, session),
                "defender" to pack(event.defender, session),
                "attackStrength" to event.attackStrength,
                "defenseStrength" to event.defenseStrength,
                "ships" to event.ships.entries.associate { it.key.ordinal to it.value },
                "log" to event.log.map { packCombatRound(it, session) },
            )
        }
        is FirstContactStarEvent -> session.referenceFor(event, "FirstContactStarEvent") {
            hashMapOf<String, Any?>(
                "contact" to pack(event.contact, session),
                "location" to pack(event.location, session),
            )
        }
        is ColonizationEvent -> session.referenceFor(event, "ColonizationEvent") {
            hashMapOf<String, Any?>("location" to pack(event.location, session))
        }
        else -> throw Exception("Unknown AStarEvent subtype")
    }

    /**
     * A round stores its attacking ship type as an ordinal, its kills as a list of
     * CombatSubroundLog pointers, and its idle value. Rebuilding runs bottom-up: fillData(Player)
     * constructs each kill entry before the round that holds it, and every round before its
     * SpaceCombatEvent.
     */
    private fun packCombatRound(log: CombatRoundLog, session: PackingSession): ReferencePointer =
        session.referenceFor(log, "CombatRoundLog") {
            hashMapOf<String, Any?>(
                "attacker" to log.attacker.ordinal,
                "kills" to log.kills.map { kill ->
                    session.referenceFor(kill, "CombatSubroundLog") {
                        hashMapOf<String, Any?>(
                            "attackers" to kill.attackers,
                            "target" to kill.target.ordinal,
                            "kills" to kill.kills,
                        )
                    }
                },
                "idle" to log.idle,
            )
        }

    /**
     * Same dispatch rule as packMapEvent: there are three known subclasses, and anything else
     * throws.
     */
    private fun packDiplomacyEvent(event: ADiplomacyEvent, session: PackingSession): ReferencePointer = when (event) {
        is RelationPropositionEvent -> session.referenceFor(event, "RelationPropositionEvent") {
            hashMapOf<String, Any?>(
                "contact" to pack(event.contact, session),
                "proposition" to event.proposition.ordinal,
            )
        }
        is FirstContactFleetEvent -> session.referenceFor(event, "FirstContactFleetEvent") {
            hashMapOf<String, Any?>(
                "contact" to pack(event.contact, session),
                "fleet" to pack(event.fleet, session),
            )
        }
        is RelationChangeEvent -> session.referenceFor(event, "RelationChangeEvent") {
            hashMapOf<String, Any?>(
                "contact" to pack(event.contact, session),
                "oldRelation" to event.oldRelation.ordinal,
                "newRelation" to event.newRelation.ordinal,
            )
        }
        else -> throw Exception("Unknown ADiplomacyEvent subtype")
    }

    /**
     * Only ResearchEvent and InventionEvent are packed. An InventionEvent writes its invention
     * through packInvention, so it uses the same pointer format as the player's inventions list.
     */
    private fun packResearchEvent(event: IPlayerEvent, session: PackingSession): ReferencePointer = when (event) {
        is ResearchEvent -> session.referenceFor(event, "ResearchEvent") {
            hashMapOf<String, Any?>("field" to event.field.ordinal)
        }
        is InventionEvent -> session.referenceFor(event, "InventionEvent") {
            hashMapOf<String, Any?>("invention" to packInvention(event.invention, session))
        }
        else -> throw Exception("Unknown IPlayerEvent subtype")
    }

    /**
     * The keys of relationCountdown and opinions are written as two-element lists [player,
     * perspective] of player pointers. unpack rebuilds PlayerInfo from each list in the same
     * order, so swapping the order here would swap the two roles on load.
     */
    private fun packAiData(aiData: AiData, session: PackingSession): ReferencePointer =
        session.referenceFor(aiData, "AiData") {
            val data = HashMap<String, Any?>()
            data["difficulty"] = aiData.difficulty.ordinal
            data["relationCountdown"] = aiData.relationCountdown.entries.associate { (info, turns) ->
                listOf(info.player, info.perspective).map { pack(it, session) } to turns
            }
            data["opinions"] = aiData.opinions.entries.associate { (info, opinion) ->
                listOf(info.player, info.perspective).map { pack(it, session) } to session.referenceFor(opinion, "AiContactOpinion") {
                    hashMapOf<String, Any?>(
                        "warWeight" to opinion.warWeight,
                        "allianceWeight" to opinion.allianceWeight,
                        "turnUpdated" to opinion.turnUpdated,
                    )
                }
            }
            // Optional; unpack sets guardianFleet to null when the key is absent.
            aiData.guardianFleet?.let { data["guardianFleet"] = Vector2_Packer().pack(it, session) }
            data
        }

    companion object {
        /**
         * Adds amount only while value is below max, then clamps the sum to the range from -1 to
         * max; a value already at or above max is returned unchanged. For example, increase(0.8,
         * 0.5, 1.0) gives 1.0, increase(1.2, 0.5, 1.0) gives 1.2, and increase(-3, 1, 1) gives -1.
         * When max is below -1 and value is below max, coerceIn throws because the range is empty.
         */
        @JvmStatic
        fun increase(value: Float, amount: Float, max: Float): Float =
            if (value < max) (value + amount).coerceIn(-1.0f, max) else value

        /**
         * Second pass for a colony built by instantiateColony, whose data must already be known to
         * the session. It returns at once when fillGuard reports the colony filled, which is what
         * ends the star to colony to star cycle begun in fillData(Star).
         */
        @JvmStatic
        fun fillData(colony: Colony, session: UnpackingSession) {
            if (session.fillGuard(colony)) return

            val data = session.getData(colony) as Map<*,*>
            fillData(colony.owner, session)
            fillData(colony.star, session)

            // population is not read here because it is a constructor argument in instantiateColony.
            // owner and star are filled above before any colony field is set.
            colony.factories = (data["factories"] as Number).toFloat()
            colony.stockpile = (data["stockpile"] as Number).toFloat()
            colony.troops = (data["troops"] as Number).toFloat()
            colony.securityInfluence = (data["securityInfluence"] as Number).toFloat()

            // invalidateDerivatives runs once before each of the three focus setters, after the
            // numeric fields have been set; new fields that feed those values belong before these
            // calls.
            colony.invalidateDerivatives()
            colony.buildFocus = data["buildFocus"] as Boolean
            colony.invalidateDerivatives()
            // An ordinal outside DevelopmentPolicy.entries throws IndexOutOfBoundsException.
            colony.developFocus = (data["developFocus"] as Number).toInt().let { DevelopmentPolicy.entries[it] }
            colony.invalidateDerivatives()
            colony.stimulate = data["stimulate"] as Boolean

            colony.reinforcePopulation = data["reinforcePopulation"] as Boolean
            colony.reinforceTroops = data["reinforceTroops"] as Boolean

            val queue = data["queue"] as List<*>
            val mappedQueue = queue.map { item ->
                val itemData = item as List<*>
                // Decodes with the same table that packData(Colony) uses: [5, 2] becomes a CRUISER
                // order for 2, and a first element of 6 or more throws. The amount is read through
                // Number, so a stored 2.0 is read as 2.
                val type = when ((itemData[0] as Number).toInt()) {
                    0 -> ConstructionType.FACTORY
                    1 -> ConstructionType.COLONY_SHIP
                    2 -> ConstructionType.TROOP_SHIP
                    3 -> ConstructionType.BATTLESHIP
                    4 -> ConstructionType.DESTROYER
                    5 -> ConstructionType.CRUISER
                    else -> throw Exception("Unsupported construction type")
                }
                val order = ConstructionOrder(type, (itemData[1] as Number).toInt())
                // Pairs each order with its [type, amount] list in the session.
                session.rememberData(order, item)
                order
            }

            // Assigns a new list, so any orders the colony held before filling are replaced rather
            // than merged.
            colony.queue = ArrayList(mappedQueue).also { m ->
                m.forEach { order ->
                    session.getData(order)
                }
            }

            // A missing key restores null, while a stored false stays false.
            if (data.containsKey("doesRally")) {
                colony.doesRally = data["doesRally"] as Boolean
            } else {
                colony.doesRally = null
            }

            // The rally star is instantiated and then filled before it is assigned to the colony.
            if (data.containsKey("rallyTo")) {
                val rallyTo = instantiateStar(data["rallyTo"]!!, session)
                fillData(rallyTo, session)
                colony.rallyTo = rallyTo
            } else {
                colony.rallyTo = null
            }
        }

        /**
         * Returns the registered Invention when this pointer name has been instantiated before, so
         * every pointer with the same name yields one object. Otherwise it builds the invention
         * from group, level and requirementOffset and registers it. Every packed field is a
         * constructor argument, which is why fillData(Player) only consumes the guards of
         * inventions.
         */
        @JvmStatic
        fun instantiate(o: Any, repo: UnpackingSession): Invention {
            val _start = o as ReferencePointer
            val _start_name = _start.name
            val d = repo.dereference(_start_name) as Map<*,*>
            val i = repo.getInstance(_start_name)
            if (i != null) return i as Invention
            val _value = (d["group"]!! as Number).toInt().let { InventionType.entries[it] }
            val _value_2 = (d["level"]!! as Number).toInt()
            val _value_3 = (d["requirementOffset"]!! as Number).toInt()
            val inst = Invention(_value, _value_2, _value_3)
            repo.rememberInstance(inst, _start_name)
            return inst
        }

        /**
         * Creates and fills in one call. difficulty goes to the constructor, and unless fillGuard
         * reports the AiData filled, the countdowns, opinions and guardian fleet are loaded.
         * Repeat calls with the same pointer return the same object without reloading it.
         */
        @JvmStatic
        fun unpack(o: Any, repo: UnpackingSession): AiData {
            val _start = o as ReferencePointer
            val _start_name = _start.name
            val d = repo.dereference(_start_name) as Map<*,*>
            val i = repo.getInstance(_start_name)
            val inst: AiData
            if (i != null) {
                inst = i as AiData
            } else {
                val _value = (d["difficulty"]!! as Number).toInt().let { AiDifficulty.entries[it] }
                inst = AiData(_value)
                repo.rememberInstance(inst, _start_name)
            }
            val opinions = inst.opinions
            if (repo.fillGuard(inst)) return inst
            val repoData = repo.getData(inst) as Map<*, *>
            // Each key is a [player, perspective] list of pointers, and the players are only
            // instantiated here. The countdown entries are added to the existing map, so earlier
            // entries with other keys stay.
            for ((key, value) in repoData["relationCountdown"]!! as Map<*, *>) {
                val players = (key!! as Collection<*>).map {
                    val player = instantiatePlayer(it!!, repo)
                    repo.rememberData(player, it)
                    player
                }
                val info = PlayerInfo(players.toList())
                inst.relationCountdown[info] = (value!! as Number).toInt()
            }
            for ((key, value) in repoData["opinions"]!! as Map<*, *>) {
                val players = (key!! as Collection<*>).map {
                    val player = instantiatePlayer(it!!, repo)
                    repo.rememberData(player, it)
                    player
                }
                val info = PlayerInfo(players.toList())
                val name = (value!! as ReferencePointer).name
                val d3 = repo.dereference(name) as Map<*,*>
                // Opinions are created empty and registered first. Their weights and turnUpdated
                // are set in the next loop, once per opinion, because fillGuard skips an opinion
                // that is already filled.
                val opinion = repo.getInstance(name) as AiContactOpinion? ?: AiContactOpinion().also {
                    repo.rememberInstance(it, name)
                }
                repo.rememberData(opinion, value)
                opinions[info] = opinion
            }
            for (opinion in opinions.values) {
                repo.getData(opinion)
                if (repo.fillGuard(opinion)) continue
                val opinionData = repo.getData(opinion) as Map<*, *>
                opinion.warWeight = (opinionData["warWeight"]!! as Number).toFloat()
                opinion.allianceWeight = (opinionData["allianceWeight"]!! as Number).toFloat()
                opinion.turnUpdated = (opinionData["turnUpdated"]!! as Number).toInt()
            }
            // A missing key means there is no guardian fleet, so the field is cleared to null
            // rather than left as it was.
            if ("guardianFleet" in repoData) {
                inst.guardianFleet = Vector2_Packer().unpack(repoData["guardianFleet"]!!, repo)
                return inst
            }
            inst.guardianFleet = null
            return inst
        }

        /**
         * Builds a Fleet entirely from constructor arguments and registers it. The owner and stars
         * are only instantiated here, and fillData(Fleet) fills them later. A reused pointer name
         * returns the registered fleet without reading the map again.
         */
        @JvmStatic
        fun instantiateFleet(o: Any, repo: UnpackingSession
        ): Fleet {
            val _start = o as ReferencePointer
            val _start_name = _start.name
            val d = repo.dereference(_start_name) as Map<*,*>
            val i = repo.getInstance(_start_name)
            if (i != null) return i as Fleet
            val _owner = d["owner"]!!
            val owner = instantiatePlayer(_owner, repo)
            val _ships = d["ships"]!! as Map<*,*>
            // Ordinal keys go back through ShipType.entries; for example, 2 to 3 becomes the third
            // ship type with 3 ships.
            val ships = _ships.map { (k_v, k_vv) ->
                val _key = (k_v!! as Number).toInt().let { ShipType.entries[it] }
                val _value = (k_vv!! as Number).toInt()
                return@map _key to _value
            }.toMap()
            val _atStar = "atStar" in d
            // A missing key means the fleet is not at a star.
            val atStar: Star? = if (!_atStar) null else {
                val _atStar1 = d["atStar"]!!
                val _atStar_value = instantiateStar(_atStar1, repo)
                _atStar_value
            }
            val _position = d["position"]!! as List<*>
            val _position_a = (_position[0]!! as Number).toFloat()
            val _position_b = (_position[1]!! as Number).toFloat()
            val position = Vector2(_position_a, _position_b)
            val _startStar = d["startStar"]!!
            val startStar = instantiateStar(_startStar, repo)
            val _nextDestination = "nextDestination" in d
            val nextDestination: Star? = if (!_nextDestination) null else {
                val _nextDestination1 = d["nextDestination"]!!
                val _nextDestination_value = instantiateStar(_nextDestination1, repo)
                _nextDestination_value
            }
            val _finalDestination = "finalDestination" in d
            val finalDestination: Star? = if (!_finalDestination) null else {
                val _finalDestination1 = d["finalDestination"]!!
                val _finalDestination_value = instantiateStar(_finalDestination1, repo)
                _finalDestination_value
            }
            val inst = Fleet(
        owner, ships, atStar, position, startStar, nextDestination, finalDestination)
            repo.rememberInstance(inst, _start_name)
            return inst
        }

        /**
         * Follows the same pattern as instantiateFleet, but reads speed and has no ship map or
         * start star. finalDestination has no key check, so every packed infiltrator must carry
         * one.
         */
        @JvmStatic
        fun instantiateInfiltrator(o: Any, repo: UnpackingSession
        ): Infiltrator {
            val _start = o as ReferencePointer
            val _start_name = _start.name
            val d = repo.dereference(_start_name) as Map<*,*>
            val i = repo.getInstance(_start_name)
            if (i != null) return i as Infiltrator
            val _owner = d["owner"]!!
            val owner = instantiatePlayer(_owner, repo)
            val _atStar = "atStar" in d
            val atStar: Star? = if (!_atStar) null else {
                val _atStar1 = d["atStar"]!!
                val _atStar_value = instantiateStar(_atStar1, repo)
                _atStar_value
            }
            val _position = d["position"]!! as List<*>
            val _position_a = (_position[0]!! as Number).toFloat()
            val _position_b = (_position[1]!! as Number).toFloat()
            val position = Vector2(_position_a, _position_b)
            val _speed = d["speed"]!!
            val speed = (_speed as Number).toFloat()
            val _nextDestination = "nextDestination" in d
            val nextDestination: Star? = if (!_nextDestination) null else {
                val _nextDestination1 = d["nextDestination"]!!
                val _nextDestination_value = instantiateStar(_nextDestination1, repo)
                _nextDestination_value
            }
            val _finalDestination = d["finalDestination"]!!
            val finalDestination = instantiateStar(_finalDestination, repo)
            val inst = Infiltrator(
        owner, atStar, position, speed, nextDestination, finalDestination)
            repo.rememberInstance(inst, _start_name)
            return inst
        }

        /**
         * Builds a Star from the six values packData(Star) writes first. position, prefix,
         * constellation and size are read through Number and narrowed to Int, and type and trait
         * are enum ordinals. An out-of-range type or trait ordinal throws
         * IndexOutOfBoundsException.
         */
        @JvmStatic
        fun instantiateStar(o: Any, session: UnpackingSession
        ): Star {
            val _start = o as ReferencePointer
            val _start_name = _start.name
            val d = session.dereference(_start_name) as Map<*,*>
            val i = session.getInstance(_start_name)
            if (i != null) return i as Star
            val _position = d["position"]!! as List<*>
            val _position_a = (_position[0]!! as Number).toFloat()
            val _position_b = (_position[1]!! as Number).toFloat()
            val _result = Vector2(_position_a, _position_b)
            val _prefix = d["prefix"]!!
            val _value_2 = (_prefix as Number).toInt()
            val _constellation = d["constellation"]!!
            val _value_3 = (_constellation as Number).toInt()
            val _size = d["size"]!!
            val _value_4 = (_size as Number).toInt()
            val _type = d["type"]!!
            val _value_5 = (_type as Number).toInt().let { StarType.entries[it] }
            val _trait = d["trait"]!!
            val _value_6 = (_trait as Number).toInt().let { TraitType.entries[it] }
            val inst = Star(
        _result, _value_2, _value_3, _value_4, _value_5, _value_6)
            session.rememberInstance(inst, _start_name)
            return inst
        }

        @JvmStatic
        fun unpackMetaGame(o: Any, repo: UnpackingSession
        ): MetaGame {
            val _start = o as ReferencePointer
            val _start_name = _start.name
            val d = repo.dereference(_start_name) as Map<*,*>
            val i = repo.getInstance(_start_name)
            val inst: MetaGame
            if (i != null) {
                inst = i as MetaGame
            } else {
                inst = MetaGame()
                repo.rememberInstance(inst, _start_name)
            }
            if (repo.fillGuard(inst)) return inst
            val _result = repo.getData(inst) as Map<*, *>
            val _qubitSources = (_result["qubitSources"]!! as Map<*, *>).map { (k_v, k_vv) ->
                val rKey = k_v!!
                val name = (rKey as ReferencePointer).name
                val d3 = repo.dereference(name) as Map<*,*>
                val source = repo.getInstance(name) as IQubitSource? ?: when (d3["@type"]) {
                    "SurvivalReward" -> SurvivalReward_Packer().instantiate(rKey, repo)
                    "NormalReward" -> NormalReward_Packer().instantiate(rKey, repo)
                    else -> {
                        val packer = (IQubitSource_Packer.subclassPackerNames as Map<*, *>)[d3["@type"]] as IIQubitSource_Packer?
                            ?: throw Exception("Unknown IQubitSource subtype")
                        packer.instantiate(rKey, repo)
                    }
                }
                repo.rememberData(source, rKey)
                source to (k_vv!! as Number).toInt()
            }.toMap()
            // The map is replaced by a HashMap copy; if two pointers resolve to the same source
            // object, only the later count is kept.
            inst.qubitSources = HashMap(_qubitSources)
            for (source in inst.qubitSources.keys) {
                repo.getData(source)
                // The two built-in reward types only have their guard consumed here. Any other
                // source is filled by the packer registered for its runtime class in
                // IQubitSource_Packer.otherSubclasses, and a class with no packer throws.
                when (source) {
                    is SurvivalReward -> if (!repo.fillGuard(source)) {
                        val data2 = repo.getData(source) as Map<*, *>
                    }
                    is NormalReward -> if (!repo.fillGuard(source)) {
                        val data2 = repo.getData(source) as Map<*, *>
                    }
                    else -> {
                        val packer = (IQubitSource_Packer.otherSubclasses as Map<*, *>)[source.javaClass] as IIQubitSource_Packer?
                            ?: throw Exception("Unknown IQubitSource subtype")
                        packer.fillData(source, repo)
                    }
                }
            }
            // Entries are written into the existing maps keyed by MetaBonusType ordinal; a pair 0
            // to 3 sets the first bonus type to 3 and overwrites any earlier level for it.
            for ((k_v, k_vv) in _result["bonusLevels"]!! as Map<*, *>) {
                inst.bonusLevels[MetaBonusType.entries[(k_v!! as Number).toInt()]] = (k_vv!! as Number).toInt()
            }
            for ((k_v, k_vv) in _result["resetLevels"]!! as Map<*, *>) {
                inst.resetLevels[MetaBonusType.entries[(k_v!! as Number).toInt()]] = (k_vv!! as Number).toInt()
            }
            for (it in _result["unlocked"]!! as List<*>) {
                inst.unlocked.add(MetaBonusType.entries[(it!! as Number).toInt()])
            }
            return inst
        }

        /**
         * Fills the owner and every star the infiltrator points at. Presence is tested against the
         * packed map's keys, and the !! calls hold because instantiateInfiltrator set those fields
         * from the same keys.
         */
        @JvmStatic
        fun fillData(data: Infiltrator, repo: UnpackingSession
        ) {
            if (repo.fillGuard(data)) return
            val _result = repo.getData(data) as Map<*, *>
            fillData(data.owner, repo)
            if ("atStar" in _result) {
                fillData(data.atStar!!, repo)
            }
            if ("nextDestination" in _result) {
                fillData(data.nextDestination!!, repo)
            }
            fillData(data.finalDestination, repo)
        }

        /**
         * Second pass for a star that attaches the colony and spy networks instantiateStar leaves
         * out. Networks are first created or looked up for every entry and put into the star's
         * existing espionage map, then filled in a separate loop.
         */
        @JvmStatic
        fun fillData(obj: Star, repo: UnpackingSession
        ) {
            val espionage = obj.espionage
            if (repo.fillGuard(obj)) return
            val _result = repo.getData(obj) as Map<*, *>
            // A colony's constructor takes its star, so instantiateStar creates the star with scalar
            // fields only and the colony is attached here. Filling the colony fills this star
            // again, and fillGuard ends that recursion.
            if ("colony" in _result) {
                val colony = instantiateColony(_result["colony"]!!, repo)
                fillData(colony, repo)
                obj.colony = colony
            } else {
                obj.colony = null
            }
            // Each key player is only instantiated. Each network is reused if its pointer was seen
            // before, and otherwise built from its owner and location.
            for ((k_v, k_vv) in _result["espionage"]!! as Map<*, *>) {
                val rKey = k_v!!
                val _key = instantiatePlayer(rKey, repo)
                repo.rememberData(_key, rKey)
                val rVal = k_vv!!
                val name = (rVal as ReferencePointer).name
                val d = repo.dereference(name) as Map<*,*>
                val network = repo.getInstance(name) as SpyNetwork? ?: run {
                    val owner = instantiatePlayer(d["owner"]!!, repo)
                    val location = instantiateStar(d["location"]!!, repo)
                    val inst = SpyNetwork(location, owner)
                    repo.rememberInstance(inst, name)
                    inst
                }
                repo.rememberData(network, rVal)
                espionage[_key] = network
            }
            // Fills each spying player, then, once per network, fills its owner and location and
            // sets its counters. targetNetworks is clamped at zero, so a stored -2 becomes 0.
            for ((player, network) in espionage) {
                repo.getData(player)
                fillData(player, repo)
                repo.getData(network)
                val owner = network.owner
                if (repo.fillGuard(network)) continue
                val networkData = repo.getData(network) as Map<*, *>
                fillData(owner, repo)
                fillData(network.location, repo)
                network.influence = (networkData["influence"]!! as Number).toFloat()
                network.spies = (networkData["spies"]!! as Number).toInt()
                network.targetNetworks = (networkData["targetNetworks"]!! as Number).toInt().coerceAtLeast(0)
                network.needsRecalculation = true
            }
        }

        /**
         * Owner and star are only instantiated here, and fillData(Colony) fills them. The star's
         * colony field is not set here; fillData(Star) sets it.
         */
        @JvmStatic
        fun instantiateColony(o: Any, session: UnpackingSession
        ): Colony {
            val _start = o as ReferencePointer
            val _start_name = _start.name
            val d = session.dereference(_start_name) as Map<*,*>
            val i = session.getInstance(_start_name)
            if (i != null) return i as Colony
            val _owner = d["owner"]!!
            val owner = instantiatePlayer(_owner, session)
            val _star = d["star"]!!
            val star = instantiateStar(_star, session)
            val _population = d["population"]!!
            val population = (_population as Number).toFloat()
            val inst = Colony(
        owner, star, population)
            session.rememberInstance(inst, _start_name)
            return inst
        }

        /**
         * Rebuilds GameData from its star map and main players, remembering their data so
         * fillData(GameData) can fill them. It then binds the guardians player that the GameData
         * constructor creates to its anchor in the session.
         */
        @JvmStatic
        fun instantiateGameData(o: Any, repo: UnpackingSession
        ): GameData {
            val _start = o as ReferencePointer
            val _start_name = _start.name
            val d = repo.dereference(_start_name) as Map<*,*>
            val i = repo.getInstance(_start_name)
            if (i != null) return i as GameData
            val _starMap = d["starMap"]!! as Collection<*>
            val _starMap_2 = _starMap.map {
                val rVal = it!!
                val item_obj = instantiateStar(rVal, repo)
                repo.rememberData(item_obj, rVal)
                return@map item_obj
            }.toList()
            val _mainPlayers = d["mainPlayers"]!! as Collection<*>
            val _mainPlayers_2 = _mainPlayers.map {
                val rVal = it!!
                val item_obj = instantiatePlayer(rVal, repo)
                repo.rememberData(item_obj, rVal)
                return@map item_obj
            }.toList()
            val inst = GameData(
        _starMap_2, _mainPlayers_2)
            // Throws NullPointerException if the constructor leaves guardians null.
            val guardians = inst.guardians!!
            // The guardians player is produced by this game, so bind it to the anchor whose factory points here
            val anchor = repo.anchors.values.first {
                val factory = (it.value as HashMap<*, *>)["@factory"] as? List<*>
                factory != null && factory.size == 2 && factory[0] == _start_name && factory[1] == "guardians"
            }
            // The guardians object comes from the GameData constructor rather than from packed
            // data, so it is put into the session's instances under the anchor's name and added to
            // filled directly, instead of going through instantiatePlayer.
            repo.instances[anchor.pointer.name] = guardians
            repo.filled.add(ByReference(guardians))
            repo.rememberInstance(inst, _start_name)
            return inst
        }

        /**
         * Fills the owner and each star the fleet refers to; optional stars are checked against
         * the packed keys, as in fillData(Infiltrator).
         */
        @JvmStatic
        fun fillData(obj: Fleet, repo: UnpackingSession) {
            if (repo.fillGuard(obj)) return
            val _result = repo.getData(obj) as Map<*, *>
            fillData(obj.owner, repo)
            if ("atStar" in _result) {
                fillData(obj.atStar!!, repo)
            }
            fillData(obj.startStar, repo)
            if ("nextDestination" in _result) {
                fillData(obj.nextDestination!!, repo)
            }
            if ("finalDestination" in _result) {
                fillData(obj.finalDestination!!, repo)
            }
        }

        /**
         * First pass for a player, covering only the constructor arguments: name, color, type and
         * modifiers. Everything else, including the lists that point back at other players, is set
         * by fillData(Player).
         */
        @JvmStatic
        fun instantiatePlayer(o: Any, session: UnpackingSession
        ): Player {
            val _start = o as ReferencePointer
            val _start_name = _start.name
            val d = session.dereference(_start_name) as Map<*,*>
            val i = session.getInstance(_start_name)
            if (i != null) return i as Player
            val _name = d["name"]!!
            val _value = _name as String
            val _color = d["color"]!!
            val _value_2 = (_color as Number).toInt().let { PlayerColor.entries[it] }
            val _type = d["type"]!!
            val _value_3 = (_type as Number).toInt().let { PlayerType.entries[it] }
            val _modifiers = d["modifiers"]!!
            val _modifiers_name = (_modifiers as ReferencePointer).name
            val d_modifiers = session.dereference(_modifiers_name) as Map<*,*>
            val i_modifiers = session.getInstance(_modifiers_name)
            val _value_4: PlayerModifiers
            if (i_modifiers != null) {
                _value_4 = i_modifiers as PlayerModifiers
            } else {
                val _production = (d_modifiers["production"]!! as Number).toFloat()
                val _research = (d_modifiers["research"]!! as Number).toFloat()
                _value_4 = PlayerModifiers(_production, _research)
                session.rememberInstance(_value_4, _modifiers_name)
            }
            val inst = Player(
        _value, _value_2, _value_3, _value_4)
            session.rememberInstance(inst, _start_name)
            return inst
        }

        /**
         * Fills a GameData once, in this order: stars, main players, turn, fleets, infiltrators,
         * global news, mode, relations. Each reference list is loaded by instantiating every
         * element and remembering its data, then filling each element.
         */
        @JvmStatic
        fun fillData(data: GameData, repo: UnpackingSession
        ) {
            // The fleet and infiltrator collections are appended to below, not replaced, so items
            // already in them stay.
            val infiltrators = data.infiltrators
            val fleets = data.fleets
            if (repo.fillGuard(data)) return
            val _result = repo.getData(data) as Map<*, *>
            for (star in data.starMap) {
                repo.getData(star)
                fillData(star, repo)
            }
            for (player in data.mainPlayers) {
                repo.getData(player)
                fillData(player, repo)
            }
            data.turn = (_result["turn"]!! as Number).toInt()
            for (it in _result["fleets"]!! as List<*>) {
                val rVal = it!!
                val _value = instantiateFleet(rVal, repo)
                repo.rememberData(_value, rVal)
                fleets.add(_value)
            }
            for (fleet in fleets) {
                repo.getData(fleet)
                fillData(fleet, repo)
            }
            for (it in _result["infiltrators"]!! as List<*>) {
                val rVal = it!!
                val _value = instantiateInfiltrator(rVal, repo)
                repo.rememberData(_value, rVal)
                infiltrators.add(_value)
            }
            for (infiltrator in infiltrators) {
                repo.getData(infiltrator)
                fillData(infiltrator, repo)
            }
            // An already registered GlobalNews is reused; otherwise one is built from the game its
            // map names.
            val _globalNews = _result["globalNews"]!!
            val _globalNews_name = (_globalNews as ReferencePointer).name
            val d_news = repo.dereference(_globalNews_name) as Map<*,*>
            val i_news = repo.getInstance(_globalNews_name)
            val news: GlobalNews
            if (i_news != null) {
                news = i_news as GlobalNews
            } else {
                // GlobalNews needs its game at construction. instantiateGameData returns the registered
                // GameData when this pointer names one already created.
                val game = instantiateGameData(d_news["game"]!!, repo)
                news = GlobalNews(game)
                repo.rememberInstance(news, _globalNews_name)
            }
            // Filling news.game ends at once when it is this same GameData, because its guard was
            // consumed on entry.
            if (!repo.fillGuard(news)) {
                val newsData = repo.getData(news) as Map<*, *>
                fillData(news.game, repo)
                news.expansionThreshold = (newsData["expansionThreshold"]!! as Number).toInt()
                news.ancientStarColonized = newsData["ancientStarColonized"]!! as Boolean
                news.ancientGuardians = (newsData["ancientGuardians"]!! as Number).toInt()
                val lastAlivePlayers = (newsData["lastAlivePlayers"]!! as List<*>).map {
                    val rVal = it!!
                    val _value = instantiatePlayer(rVal, repo)
                    repo.rememberData(_value, rVal)
                    _value
                }
                // Stored as a HashSet, so a player listed twice appears once.
                news.lastAlivePlayers = HashSet(lastAlivePlayers)
                for (player in news.lastAlivePlayers) {
                    repo.getData(player)
                    fillData(player, repo)
                }
                news.nextReportTurn = (newsData["nextReportTurn"]!! as Number).toInt()
            }
            data.globalNews = news
            val _mode = _result["mode"]!!
            val _mode_name = (_mode as ReferencePointer).name
            val d_mode = repo.dereference(_mode_name) as Map<*,*>
            // The mode is chosen by its "@type": the three built-in modes through their own
            // packers, any other type through IGameMode_Packer.subclassPackerNames, and an
            // unregistered type throws.
            val mode: IGameMode = repo.getInstance(_mode_name) as IGameMode? ?: when (d_mode["@type"]) {
                "SurvivalMode" -> SurvivalMode_Packer().instantiateMode(_mode, repo)
                "TutorialMode" -> TutorialMode_Packer().instantiate(_mode, repo)
                "NormalMode" -> NormalMode_Packer().instantiateMode(_mode, repo)
                else -> {
                    val packer = (IGameMode_Packer.subclassPackerNames as Map<*, *>)[d_mode["@type"]] as IIGameMode_Packer?
                        ?: throw Exception("Unknown IGameMode subtype")
                    packer.instantiate(_mode, repo)
                }
            }
            // Filling goes by the mode's runtime class; other classes are looked up in
            // IGameMode_Packer.otherSubclasses, and a class with no packer throws.
            when (mode) {
                is SurvivalMode -> SurvivalMode_Packer().fillData(mode, repo)
                is TutorialMode -> TutorialMode_Packer().fillData(mode, repo)
                is NormalMode -> NormalMode_Packer().fillData(mode, repo)
                else -> {
                    val packer = (IGameMode_Packer.otherSubclasses as Map<*, *>)[mode.javaClass] as IIGameMode_Packer?
                        ?: throw Exception("Unknown IGameMode subtype")
                    packer.fillData(mode, repo)
                }
            }
            data.mode = mode
            // hook runs after data.mode is set and after stars, main players, fleets, infiltrators
            // and news are filled, but before any packed relations are added.
            mode.hook(data)
            // Each key is a collection of player pointers; its first two players become an
            // UnorderedPair, and the value is a RelationType ordinal. A key with fewer than two
            // players throws, and these players are instantiated but not filled here.
            for ((k_v, k_vv) in _result["relations"]!! as Map<*, *>) {
                val players = (k_v!! as Collection<*>).map {
                    val player = instantiatePlayer(it!!, repo)
                    repo.rememberData(player, it)
                    player
                }.toList()
                val _key = UnorderedPair(players[0], players[1])
                val _value = (k_vv!! as Number).toInt().let { RelationType.entries[it] }
                data.relations[_key] = _value
            }
        }

        /**
         * Second pass for a player built by instantiatePlayer. Each reference list is loaded by
         * instantiating every element and remembering its data, then filling each element.
         * Collections are appended to, except researchEvents, which gets a new list; customData,
         * aiData and the scalar fields are assigned.
         */
        @JvmStatic
        fun fillData(data: Player, repo: UnpackingSession
        ) {
            if (repo.fillGuard(data)) return
            val _result = repo.getData(data) as Map<*, *>
            val _modifiers = data.modifiers
            // production and research were already set by instantiatePlayer, so only the guard is
            // consumed here.
            if (!repo.fillGuard(_modifiers)) {
                val _modifiers_data = repo.getData(_modifiers) as Map<*, *>
            }

            for (it in _result["scoutedStars"]!! as List<*>) {
                val rVal = it!!
                val _value = instantiateStar(rVal, repo)
                repo.rememberData(_value, rVal)
                data.scoutedStars.add(_value)
            }
            for (star in data.scoutedStars) {
                repo.getData(star)
                fillData(star, repo)
            }

            // Progress objects are created empty and registered; level and points are set in the
            // next loop, once per object.
            for ((k_v, k_vv) in _result["techs"]!! as Map<*, *>) {
                val _key = (k_v!! as Number).toInt().let { Technology.entries[it] }
                val rVal = k_vv!!
                val name = (rVal as ReferencePointer).name
                val d = repo.dereference(name) as Map<*,*>
                val progress = repo.getInstance(name) as ResearchProgress? ?: ResearchProgress().also {
                    repo.rememberInstance(it, name)
                }
                repo.rememberData(progress, rVal)
                data.techs[_key] = progress
            }
            for (progress in data.techs.values) {
                repo.getData(progress)
                if (repo.fillGuard(progress)) continue
                val progressData = repo.getData(progress) as Map<*, *>
                progress.level = (progressData["level"]!! as Number).toInt()
                progress.points = (progressData["points"]!! as Number).toFloat()
            }

            for (it in _result["inventions"]!! as List<*>) {
                val rVal = it!!
                val _value = instantiate(rVal, repo)
                repo.rememberData(_value, rVal)
                data.inventions.add(_value)
            }
            for (invention in data.inventions) {
                repo.getData(invention)
                if (repo.fillGuard(invention)) continue
                val inventionData = repo.getData(invention) as Map<*, *>
            }

            // Each map event is built from its "@type" bottom-up. Its star and players are
            // instantiated first, and for a SpaceCombatEvent the kill entries and rounds are
            // constructed before the event. All event fields are constructor arguments.
            for (it in _result["mapEvents"]!! as List<*>) {
                val rVal = it!!
                val name = (rVal as ReferencePointer).name
                val d = repo.dereference(name) as Map<*,*>
                val event: AStarEvent = repo.getInstance(name) as AStarEvent? ?: when (d["@type"]) {
                    "ShipsBuiltEvent" -> {
                        val d1 = repo.dereference(name) as Map<*,*>
                        repo.getInstance(name) as ShipsBuiltEvent? ?: run {
                            val location = instantiateStar(d1["location"]!!, repo)
                            val ships = (d1["ships"]!! as Map<*, *>).map { (k, v) ->
                                ShipType.entries[(k!! as Number).toInt()] to (v!! as Number).toInt()
                            }.toMap()
                            val inst = ShipsBuiltEvent(location, ships)
                            repo.rememberInstance(inst, name)
                            inst
                        }
                    }
                    "ScoutEvent" -> {
                        val d1 = repo.dereference(name) as Map<*,*>
                        repo.getInstance(name) as ScoutEvent? ?: run {
                            val location = instantiateStar(d1["location"]!!, repo)
                            val inst = ScoutEvent(location)
                            repo.rememberInstance(inst, name)
                            inst
                        }
                    }
                    "InvasionEvent" -> {
                        val d1 = repo.dereference(name) as Map<*,*>
                        repo.getInstance(name) as InvasionEvent? ?: run {
                            val location = instantiateStar(d1["location"]!!, repo)
                            val attacker = instantiatePlayer(d1["attacker"]!!, repo)
                            val inst = InvasionEvent(location, attacker)
                            repo.rememberInstance(inst, name)
                            inst
                        }
                    }
                    "BombardmentEvent" -> {
                        val d1 = repo.dereference(name) as Map<*,*>
                        repo.getInstance(name) as BombardmentEvent? ?: run {
                            val location = instantiateStar(d1["location"]!!, repo)
                            val attacker = instantiatePlayer(d1["attacker"]!!, repo)
                            val attackStrength = (d1["attackStrength"]!! as Number).toFloat()
                            val defenseStrength = (d1["defenseStrength"]!! as Number).toFloat()
                            val populationDamage = (d1["populationDamage"]!! as Map<*, *>).map { (k, v) ->
                                ShipType.entries[(k!! as Number).toInt()] to (v!! as Number).toFloat()
                            }.toMap()
                            val factoryDamage = (d1["factoryDamage"]!! as Map<*, *>).map { (k, v) ->
                                ShipType.entries[(k!! as Number).toInt()] to (v!! as Number).toFloat()
                            }.toMap()
                            val troopDamage = (d1["troopDamage"]!! as Map<*, *>).map { (k, v) ->
                                ShipType.entries[(k!! as Number).toInt()] to (v!! as Number).toFloat()
                            }.toMap()
                            val inst = BombardmentEvent(location, attacker, attackStrength, defenseStrength,
                                populationDamage, factoryDamage, troopDamage)
                            repo.rememberInstance(inst, name)
                            inst
                        }
                    }
                    "SpaceCombatEvent" -> {
                        val d1 = repo.dereference(name) as Map<*,*>
                        repo.getInstance(name) as SpaceCombatEvent? ?: run {
                            val location = instantiateStar(d1["location"]!!, repo)
                            val attacker = instantiatePlayer(d1["attacker"]!!, repo)
                            val defender = instantiatePlayer(d1["defender"]!!, repo)
                            val attackStrength = (d1["attackStrength"]!! as Number).toFloat()
                            val defenseStrength = (d1["defenseStrength"]!! as Number).toFloat()
                            val ships = (d1["ships"]!! as Map<*, *>).map { (k, v) ->
                                ShipType.entries[(k!! as Number).toInt()] to (v!! as Number).toInt()
                            }.toMap()
                            // Nested references: each round is reused or built from its kill
                            // entries, and each kill entry is built from attackers, target and
                            // kills, so every child exists before the object that holds it.
                            val log = (d1["log"]!! as Collection<*>).map { roundRef ->
                                val roundVal = roundRef!!
                                val roundName = (roundVal as ReferencePointer).name
                                val dRound = repo.dereference(roundName) as Map<*,*>
                                val round = repo.getInstance(roundName) as CombatRoundLog? ?: run {
                                    val roundAttacker = ShipType.entries[(dRound["attacker"]!! as Number).toInt()]
                                    val kills = (dRound["kills"]!! as Collection<*>).map { killRef ->
                                        val killVal = killRef!!
                                        val killName = (killVal as ReferencePointer).name
                                        val dKill = repo.dereference(killName) as Map<*,*>
                                        val kill = repo.getInstance(killName) as CombatSubroundLog? ?: run {
                                            val attackers = (dKill["attackers"]!! as Number).toFloat()
                                            val target = ShipType.entries[(dKill["target"]!! as Number).toInt()]
                                            val killed = (dKill["kills"]!! as Number).toFloat()
                                            val killInst = CombatSubroundLog(attackers, target, killed)
                                            repo.rememberInstance(killInst, killName)
                                            killInst
                                        }
                                        repo.rememberData(kill, killVal)
                                        kill
                                    }.toList()
                                    val idle = (dRound["idle"]!! as Number).toFloat()
                                    val roundInst = CombatRoundLog(roundAttacker, kills, idle)
                                    repo.rememberInstance(roundInst, roundName)
                                    roundInst
                                }
                                repo.rememberData(round, roundVal)
                                round
                            }.toList()
                            val inst = SpaceCombatEvent(location, attacker, defender, attackStrength, defenseStrength,
                                ships, log)
                            repo.rememberInstance(inst, name)
                            inst
                        }
                    }
                    "FirstContactStarEvent" -> {
                        val d1 = repo.dereference(name) as Map<*,*>
                        repo.getInstance(name) as FirstContactStarEvent? ?: run {
                            val contact = instantiatePlayer(d1["contact"]!!, repo)
                            val location = instantiateStar(d1["location"]!!, repo)
                            val inst = FirstContactStarEvent(location, contact)
                            repo.rememberInstance(inst, name)
                            inst
                        }
                    }
                    "ColonizationEvent" -> {
                        val d1 = repo.dereference(name) as Map<*,*>
                        repo.getInstance(name) as ColonizationEvent? ?: run {
                            val location = instantiateStar(d1["location"]!!, repo)
                            val inst = ColonizationEvent(location)
                            repo.rememberInstance(inst, name)
                            inst
                        }
                    }
                    else -> throw Exception("Unknown AStarEvent subtype")
                }
                repo.rememberData(event, rVal)
                data.mapEvents.add(event)
            }
            // 0 until size is evaluated once, so events appended during the loop are not visited,
            // and no iterator is open while the fills recurse.
            for (index in 0 until data.mapEvents.size) {
                val event = data.mapEvents[index]
                repo.getData(event)
                when (event) {
                    is ShipsBuiltEvent -> if (!repo.fillGuard(event)) {
                        val eventData = repo.getData(event) as Map<*, *>
                        fillData(event.location, repo)
                    }
                    is ScoutEvent -> if (!repo.fillGuard(event)) {
                        val eventData = repo.getData(event) as Map<*, *>
                        fillData(event.location, repo)
                    }
                    is InvasionEvent -> if (!repo.fillGuard(event)) {
                        val eventData = repo.getData(event) as Map<*, *>
                        fillData(event.attacker, repo)
                        fillData(event.location, repo)
                    }
                    is BombardmentEvent -> if (!repo.fillGuard(event)) {
                        val eventData = repo.getData(event) as Map<*, *>
                        fillData(event.attacker, repo)
                        fillData(event.location, repo)
                    }
                    is SpaceCombatEvent -> if (!repo.fillGuard(event)) {
                        val eventData = repo.getData(event) as Map<*, *>
                        fillData(event.attacker, repo)
                        fillData(event.defender, repo)
                        // Rounds and kill entries were fully built by their constructors, so only
                        // their guards are consumed.
                        for (round in event.log) {
                            repo.getData(round)
                            if (repo.fillGuard(round)) continue
                            val roundData = repo.getData(round) as Map<*, *>
                            for (kill in round.kills) {
                                repo.getData(kill)
                                if (repo.fillGuard(kill)) continue
                                val killData = repo.getData(kill) as Map<*, *>
                            }
                        }
                        fillData(event.location, repo)
                    }
                    is FirstContactStarEvent -> if (!repo.fillGuard(event)) {
                        val eventData = repo.getData(event) as Map<*, *>
                        fillData(event.contact, repo)
                        fillData(event.location, repo)
                    }
                    is ColonizationEvent -> if (!repo.fillGuard(event)) {
                        val eventData = repo.getData(event) as Map<*, *>
                        fillData(event.location, repo)
                    }
                    else -> throw Exception("Unknown AStarEvent subtype")
                }
            }

            // Diplomacy events use the same two-loop pattern. A FirstContactFleetEvent
            // instantiates its fleet here and fills it in the next loop.
            for (it in _result["diplomacyEvents"]!! as List<*>) {
                val rVal = it!!
                val name = (rVal as ReferencePointer).name
                val d = repo.dereference(name) as Map<*,*>
                val event: ADiplomacyEvent = repo.getInstance(name) as ADiplomacyEvent? ?: when (d["@type"]) {
                    "RelationPropositionEvent" -> {
                        val d1 = repo.dereference(name) as Map<*,*>
                        repo.getInstance(name) as RelationPropositionEvent? ?: run {
                            val contact = instantiatePlayer(d1["contact"]!!, repo)
                            val proposition = RelationType.entries[(d1["proposition"]!! as Number).toInt()]
                            val inst = RelationPropositionEvent(contact, proposition)
                            repo.rememberInstance(inst, name)
                            inst
                        }
                    }
                    "FirstContactFleetEvent" -> {
                        val d1 = repo.dereference(name) as Map<*,*>
                        repo.getInstance(name) as FirstContactFleetEvent? ?: run {
                            val contact = instantiatePlayer(d1["contact"]!!, repo)
                            val fleet = instantiateFleet(d1["fleet"]!!, repo)
                            val inst = FirstContactFleetEvent(contact, fleet)
                            repo.rememberInstance(inst, name)
                            inst
                        }
                    }
                    "RelationChangeEvent" -> {
                        val d1 = repo.dereference(name) as Map<*,*>
                        repo.getInstance(name) as RelationChangeEvent? ?: run {
                            val contact = instantiatePlayer(d1["contact"]!!, repo)
                            val oldRelation = RelationType.entries[(d1["oldRelation"]!! as Number).toInt()]
                            val newRelation = RelationType.entries[(d1["newRelation"]!! as Number).toInt()]
                            val inst = RelationChangeEvent(contact, oldRelation, newRelation)
                            repo.rememberInstance(inst, name)
                            inst
                        }
                    }
                    else -> throw Exception("Unknown ADiplomacyEvent subtype")
                }
                repo.rememberData(event, rVal)
                data.diplomacyEvents.add(event)
            }
            for (index in 0 until data.diplomacyEvents.size) {
                val event = data.diplomacyEvents[index]
                repo.getData(event)
                when (event) {
                    is RelationPropositionEvent -> if (!repo.fillGuard(event)) {
                        val eventData = repo.getData(event) as Map<*, *>
                        fillData(event.contact, repo)
                    }
                    is FirstContactFleetEvent -> if (!repo.fillGuard(event)) {
                        val eventData = repo.getData(event) as Map<*, *>
                        fillData(event.fleet, repo)
                        fillData(event.contact, repo)
                    }
                    is RelationChangeEvent -> if (!repo.fillGuard(event)) {
                        val eventData = repo.getData(event) as Map<*, *>
                        fillData(event.contact, repo)
                    }
                    else -> throw Exception("Unknown ADiplomacyEvent subtype")
                }
            }

            // Read through Number, so an integer stored value is widened to Float.
            data.money = (_result["money"]!! as Number).toFloat()

            // Contacts are appended, then each one is filled; a contact that points back at this
            // player stops at its fillGuard.
            for (it in _result["contacts"]!! as List<*>) {
                val rVal = it!!
                val _value = instantiatePlayer(rVal, repo)
                repo.rememberData(_value, rVal)
                data.contacts.add(_value)
            }
            for (contact in data.contacts) {
                repo.getData(contact)
                fillData(contact, repo)
            }

            // Keys are player pointers and values are RelationType ordinals; each key player is
            // filled in the next loop.
            for ((k_v, k_vv) in _result["relationProposals"]!! as Map<*, *>) {
                val rKey = k_v!!
                val _key = instantiatePlayer(rKey, repo)
                repo.rememberData(_key, rKey)
                data.relationProposals[_key] = RelationType.entries[(k_vv!! as Number).toInt()]
            }
            for (player in data.relationProposals.keys) {
                repo.getData(player)
                fillData(player, repo)
            }

            data.lastAliveTurn = (_result["lastAliveTurn"]!! as Number).toInt()

            // Research events are mapped into a new list that replaces researchEvents. An
            // InventionEvent gets its invention from instantiate(Invention), so it is the same
            // object as an entry in inventions with the same pointer name.
            val researchEvents = (_result["researchEvents"]!! as List<*>).map {
                val rVal = it!!
                val name = (rVal as ReferencePointer).name
                val d = repo.dereference(name) as Map<*,*>
                val event: IPlayerEvent = repo.getInstance(name) as IPlayerEvent? ?: when (d["@type"]) {
                    "ResearchEvent" -> {
                        val d1 = repo.dereference(name) as Map<*,*>
                        repo.getInstance(name) as ResearchEvent? ?: run {
                            val field = Technology.entries[(d1["field"]!! as Number).toInt()]
                            val inst = ResearchEvent(field)
                            repo.rememberInstance(inst, name)
                            inst
                        }
                    }
                    "InventionEvent" -> {
                        val d1 = repo.dereference(name) as Map<*,*>
                        repo.getInstance(name) as InventionEvent? ?: run {
                            val invention = instantiate(d1["invention"]!!, repo)
                            val inst = InventionEvent(invention)
                            repo.rememberInstance(inst, name)
                            inst
                        }
                    }
                    else -> throw Exception("Unknown IPlayerEvent subtype")
                }
                repo.rememberData(event, rVal)
                event
            }
            val _researchEvents = ArrayList(researchEvents)
            data.researchEvents = _researchEvents
            // Both research event types were fully built by their constructors, so only their
            // guards and their inventions' guards are consumed.
            for (index in 0 until _researchEvents.size) {
                val event = _researchEvents[index]
                repo.getData(event)
                when (event) {
                    is ResearchEvent -> if (!repo.fillGuard(event)) {
                        val eventData = repo.getData(event) as Map<*, *>
                    }
                    is InventionEvent -> if (!repo.fillGuard(event)) {
                        val eventData = repo.getData(event) as Map<*, *>
                        val invention = event.invention
                        if (!repo.fillGuard(invention)) {
                            val inventionData = repo.getData(invention) as Map<*, *>
                        }
                    }
                    else -> throw Exception("Unknown IPlayerEvent subtype")
                }
            }

            // A missing key clears customData to null.
            if ("customData" in _result) {
                data.customData = ICustomPlayerData_Packer.unpack(_result["customData"]!!, repo)
            } else {
                data.customData = null
            }
            data.aiData = unpack(_result["aiData"]!!, repo)
            data.selectedTech = Technology.entries[(_result["selectedTech"]!! as Number).toInt()]

            // Each star gets an empty HashSet that is remembered together with its packed list of
            // fleet pointers. The next loop reads that list back with getData, instantiates the
            // fleets into the set and fills them after the star.
            for ((k_v, k_vv) in _result["fleetOrders"]!! as Map<*, *>) {
                val rKey = k_v!!
                val _key = instantiateStar(rKey, repo)
                repo.rememberData(_key, rKey)
                val _value = HashSet<Fleet>()
                repo.rememberData(_value, k_vv!!)
                data.fleetOrders[_key] = _value
            }
            for ((star, fleets) in data.fleetOrders) {
                repo.getData(star)
                fillData(star, repo)
                for (it in repo.getData(fleets) as List<*>) {
                    val rVal = it!!
                    val _value = instantiateFleet(rVal, repo)
                    repo.rememberData(_value, rVal)
                    fleets.add(_value)
                }
                for (fleet in fleets) {
                    repo.getData(fleet)
                    fillData(fleet, repo)
                }
            }

            // Same as fleetOrders, but into an ArrayList, so order and repeats are kept.
            for ((k_v, k_vv) in _result["infiltrationOrders"]!! as Map<*, *>) {
                val rKey = k_v!!
                val _key = instantiateStar(rKey, repo)
                repo.rememberData(_key, rKey)
                val _value = ArrayList<Infiltrator>()
                repo.rememberData(_value, k_vv!!)
                data.infiltrationOrders[_key] = _value
            }
            for ((star, infiltrators) in data.infiltrationOrders) {
                repo.getData(star)
                fillData(star, repo)
                for (it in repo.getData(infiltrators) as List<*>) {
                    val rVal = it!!
                    val _value = instantiateInfiltrator(rVal, repo)
                    repo.rememberData(_value, rVal)
                    infiltrators.add(_value)
                }
                for (infiltrator in infiltrators) {
                    repo.getData(infiltrator)
                    fillData(infiltrator, repo)
                }
            }

            // Cancelled infiltrators are appended, then filled, using the same two loops as the
            // other lists.
            for (it in _result["infiltrationCancellation"]!! as List<*>) {
                val rVal = it!!
                val _value = instantiateInfiltrator(rVal, repo)
                repo.rememberData(_value, rVal)
                data.infiltrationCancellation.add(_value)
            }
            for (infiltrator in data.infiltrationCancellation) {
                repo.getData(infiltrator)
                fillData(infiltrator, repo)
            }

            // colonizeMarks, rallyPoints and avoidPoints are star lists that are appended and then
            // filled the same way.
            for (it in _result["colonizeMarks"]!! as List<*>) {
                val rVal = it!!
                val _value = instantiateStar(rVal, repo)
                repo.rememberData(_value, rVal)
                data.colonizeMarks.add(_value)
            }
            for (star in data.colonizeMarks) {
                repo.getData(star)
                fillData(star, repo)
            }

            // bombardOrders and invadeOrders hold colonies, created with instantiateColony and filled
            // with fillData(Colony).
            for (it in _result["bombardOrders"]!! as List<*>) {
                val rVal = it!!
                val _value = instantiateColony(rVal, repo)
                repo.rememberData(_value, rVal)
                data.bombardOrders.add(_value)
            }
            for (colony in data.bombardOrders) {
                repo.getData(colony)
                fillData(colony, repo)
            }

            for (it in _result["invadeOrders"]!! as List<*>) {
                val rVal = it!!
                val _value = instantiateColony(rVal, repo)
                repo.rememberData(_value, rVal)
                data.invadeOrders.add(_value)
            }
            for (colony in data.invadeOrders) {
                repo.getData(colony)
                fillData(colony, repo)
            }

            for (it in _result["rallyPoints"]!! as List<*>) {
                val rVal = it!!
                val _value = instantiateStar(rVal, repo)
                repo.rememberData(_value, rVal)
                data.rallyPoints.add(_value)
            }
            for (star in data.rallyPoints) {
                repo.getData(star)
                fillData(star, repo)
            }

            for (it in _result["avoidPoints"]!! as List<*>) {
                val rVal = it!!
                val _value = instantiateStar(rVal, repo)
                repo.rememberData(_value, rVal)
                data.avoidPoints.add(_value)
            }
            for (star in data.avoidPoints) {
                repo.getData(star)
                fillData(star, repo)
            }

            // Same handling as relationProposals, into nextRelationProposals.
            for ((k_v, k_vv) in _result["nextRelationProposals"]!! as Map<*, *>) {
                val rKey = k_v!!
                val _key = instantiatePlayer(rKey, repo)
                repo.rememberData(_key, rKey)
                data.nextRelationProposals[_key] = RelationType.entries[(k_vv!! as Number).toInt()]
            }
            for (player in data.nextRelationProposals.keys) {
                repo.getData(player)
                fillData(player, repo)
            }

            // A missing key throws NullPointerException at the !!, and a non-Boolean value throws
            // ClassCastException.
            data.defaultRally = _result["defaultRally"]!! as Boolean
        }
    }
}
