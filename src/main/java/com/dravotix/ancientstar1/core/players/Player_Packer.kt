/*
 * Converts a Player to and from the map-of-fields form held by the serialization sessions. pack
 * builds one map under a "Player" reference. Each field in it is a primitive, an enum ordinal, a
 * list, a map, or a nested reference produced by the packers for stars, fleets, colonies, game
 * data and custom data. Loading takes two steps: instantiate builds the Player from its
 * constructor fields and registers it with the UnpackingSession under its reference name, and
 * fillData then sets every other field. fillData works on an object that instantiate has already
 * made, so a reference that reaches the same player again, for example through contacts or an
 * event's attacker, yields the same Player object.
 */
package com.dravotix.ancientstar1.core.players

import androidx.constraintlayout.solver.SolverVariable
import com.dravotix.serialization.core.session.UnpackingSession
import com.dravotix.serialization.core.session.PackingSession
import com.dravotix.ancientstar1.core.events.AStarEvent
import com.dravotix.ancientstar1.core.events.BombardmentEvent
import com.dravotix.ancientstar1.core.events.ColonizationEvent
import com.dravotix.ancientstar1.core.events.InvasionEvent
import com.dravotix.ancientstar1.core.events.SpaceCombatEvent
import com.dravotix.ancientstar1.core.game.GameData_Packer
import com.dravotix.ancientstar1.core.game.ResearchProgress
import com.dravotix.ancientstar1.core.game.Technology
import com.dravotix.ancientstar1.core.map.Colony_Packer
import com.dravotix.ancientstar1.core.map.Fleet_Packer
import com.dravotix.ancientstar1.core.map.ShipType
import com.dravotix.ancientstar1.core.map.Star_Packer
import com.dravotix.serialization.core.references.ReferencePointer

/**
 * Has no fields, so any instance is interchangeable; nested players are handled by creating a
 * fresh Player_Packer at each use.
 */
class Player_Packer {
    /**
     * Expects a ReferencePointer; any other value fails the cast with a ClassCastException. The
     * result has only its constructor fields and its registered collections set, and the caller
     * must still pass it through fillData.
     */
    fun instantiate(o: Any, session: UnpackingSession): Player {
        val reference = o as ReferencePointer
        // The map holds this player's packed fields by name, as written by pack.
        val data = session.dereference(reference.name) as Map<*, *>

        // The object could have already been dereferenced, in which case use that object
        val existing = session.getInstance(reference.name)
        // Returning the registered object keeps one Player per reference name. A second pointer to
        // the same player, such as a relations key or an event attacker, therefore resolves to the
        // first instance instead of building a copy.
        if (existing != null)
            return existing as Player

        // Create the object with only its constructor fields filled
        val obj = Player(
            gameData = GameData_Packer().instantiate(data["gameData"]!!, session),
            name = data["name"] as String,
            color = PlayerColor.values()[data["color"] as Int],
            type = SolverVariable.Type.EnumUnboxingSharedUtility.values(3)[data["type"] as Int],
            bonus = (data["bonus"] as Number).toFloat()
        )
        // Registration happens right after construction, before any other field is read, so later
        // lookups of this reference name through getInstance return this object.
        session.rememberInstance(obj, reference.name)
        // Set up instances for fields that are already instantiated
        if (data["scoutedStars"] is ReferencePointer)
            // The constructor already created the collection fields. When the stored entry is a
            // reference, the player's own collection is registered under that name, so the name
            // resolves to this existing collection.
            session.rememberInstance(obj.scoutedStars, (data["scoutedStars"] as ReferencePointer).name)
        if (data["techs"] is ReferencePointer)
            session.rememberInstance(obj.techs, (data["techs"] as ReferencePointer).name)
        if (data["mapEvents"] is ReferencePointer)
            session.rememberInstance(obj.mapEvents, (data["mapEvents"] as ReferencePointer).name)
        if (data["contacts"] is ReferencePointer)
            session.rememberInstance(obj.contacts, (data["contacts"] as ReferencePointer).name)
        if (data["relations"] is ReferencePointer)
            session.rememberInstance(obj.relations, (data["relations"] as ReferencePointer).name)
        if (data["fleetOrders"] is ReferencePointer)
            session.rememberInstance(obj.fleetOrders, (data["fleetOrders"] as ReferencePointer).name)
        if (data["colonizeMarks"] is ReferencePointer)
            session.rememberInstance(obj.colonizeMarks, (data["colonizeMarks"] as ReferencePointer).name)
        if (data["bombardOrders"] is ReferencePointer)
            session.rememberInstance(obj.bombardOrders, (data["bombardOrders"] as ReferencePointer).name)
        if (data["invadeOrders"] is ReferencePointer)
            session.rememberInstance(obj.invadeOrders, (data["invadeOrders"] as ReferencePointer).name)
        if (data["rallyPoints"] is ReferencePointer)
            session.rememberInstance(obj.rallyPoints, (data["rallyPoints"] as ReferencePointer).name)
        if (data["nextRelations"] is ReferencePointer)
            session.rememberInstance(obj.nextRelations, (data["nextRelations"] as ReferencePointer).name)

        return obj
    }

    @Throws(Exception::class)
    fun fillData(obj: Player, session: UnpackingSession) {
        // A true result leaves the player untouched. This ends the mutual recursion, since
        // fillData for contacts, relations, nextRelations and event attackers can lead back to
        // this same player.
        if (session.fillGuard(obj)) return

        val data = session.getData(obj) as Map<*, *>

        // Game data is filled in place on the object that instantiate already placed in the
        // constructor.
        GameData_Packer().fillData(obj.gameData, session)
        // Collections follow a two-pass pattern: first every element is instantiated and added,
        // then each is filled. All elements therefore exist before any of them resolves references
        // to the others.
        for (it in data["scoutedStars"] as List<*>)
            obj.scoutedStars.add(Star_Packer().instantiate(it!!, session))
        for (it in obj.scoutedStars)
            Star_Packer().fillData(it, session)
        // Tech keys are stored as ints and decoded here: 0 Chemistry, 1 Physics, 2 Sociology, 3
        // Mathematics. For example, the entry {2: ref} becomes techs[Sociology]. Any other key
        // throws. Each value is a reference to a ResearchProgress, and one already registered
        // under that name is reused.
        for (entry in (data["techs"] as Map<*, *>).entries) {
            val reference = entry.value!! as ReferencePointer
            obj.techs[when (entry.key!!) {
                0 -> Technology.Chemistry
                1 -> Technology.Physics
                2 -> Technology.Sociology
                3 -> Technology.Mathematics
                else -> throw Exception("Unsupported technology type")
            }] = run {
                session.dereference(reference.name) as Map<*, *>
                // The object could have already been dereferenced, in which case use that object
                session.getInstance(reference.name) as ResearchProgress?
                    ?: ResearchProgress().also { session.rememberInstance(it, reference.name) }
            }
        }
        // Second pass over the progress objects, which were created empty. fillGuard skips any
        // progress already filled, and level is truncated to Int while points become a Float.
        for (entry in obj.techs.entries) {
            val progress = entry.value
            if (session.fillGuard(progress)) continue

            val progressData = session.getData(progress) as Map<*, *>
            // For example, stored level 3 and points 12.5 give level = 3 and points = 12.5f.
            progress.level = (progressData["level"] as Number).toInt()
            progress.points = (progressData["points"] as Number).toFloat()
        }
        // Each event is a reference whose map carries an "@type" marker next to the subtype's own
        // fields. The marker picks the constructor, and an unknown marker throws.
        for (it in data["mapEvents"] as List<*>) {
            val reference = it!! as ReferencePointer
            val eventData = session.dereference(reference.name) as Map<*, *>

            // The object could have already been dereferenced, in which case use that object
            // Subtype fields are stored in the same map as the "@type" marker
            val event = session.getInstance(reference.name) as AStarEvent? ?: when (eventData["@type"]) {
                "BombardmentEvent" -> {
                    // Damage maps are keyed by ShipType ordinal with float values, so {0: 1.5}
                    // becomes ShipType.values()[0] -> 1.5f. Changing the order of the ShipType
                    // constants changes what saved data means. The attacker may resolve to this
                    // very player through the instance registry.
                    val subData = session.dereference(reference.name) as Map<*, *>
                    session.getInstance(reference.name) as BombardmentEvent? ?: BombardmentEvent(
                        location = Star_Packer().instantiate(subData["location"]!!, session),
                        attacker = Player_Packer().instantiate(subData["attacker"]!!, session),
                        attackStrength = (subData["attackStrength"] as Number).toFloat(),
                        defenseStrength = (subData["defenseStrength"] as Number).toFloat(),
                        populationDamage = (subData["populationDamage"] as Map<*, *>).entries.map { Pair(
                            ShipType.values()[it.key!! as Int],
                            (it.value!! as Number).toFloat()
                        ) }.toMap().toMutableMap(),
                        factoryDamage = (subData["factoryDamage"] as Map<*, *>).entries.map { Pair(
                            ShipType.values()[it.key!! as Int],
                            (it.value!! as Number).toFloat()
                        ) }.toMap().toMutableMap(),
                        troopDamage = (subData["troopDamage"] as Map<*, *>).entries.map { Pair(
                            ShipType.values()[it.key!! as Int],
                            (it.value!! as Number).toFloat()
                        ) }.toMap().toMutableMap()
                    ).also { session.rememberInstance(it, reference.name) }
                }
                "ColonizationEvent" -> {
                    // A colonization event needs only its location star.
                    val subData = session.dereference(reference.name) as Map<*, *>
                    session.getInstance(reference.name) as ColonizationEvent? ?: ColonizationEvent(
                        location = Star_Packer().instantiate(subData["location"]!!, session)
                    ).also { session.rememberInstance(it, reference.name) }
                }
                "InvasionEvent" -> {
                    // An invasion event carries a location and an attacking player, and both are
                    // resolved through their own packers.
                    val subData = session.dereference(reference.name) as Map<*, *>
                    session.getInstance(reference.name) as InvasionEvent? ?: InvasionEvent(
                        location = Star_Packer().instantiate(subData["location"]!!, session),
                        attacker = Player_Packer().instantiate(subData["attacker"]!!, session)
                    ).also { session.rememberInstance(it, reference.name) }
                }
                "SpaceCombatEvent" -> {
                    val subData = session.dereference(reference.name) as Map<*, *>
                    // ships maps a ShipType ordinal to an Int count. damages is nested, mapping a
                    // ShipType ordinal to a map of ShipType ordinal to Float. For example, {1: {0:
                    // 2.0}} becomes values()[1] -> {values()[0] -> 2.0f}.
                    session.getInstance(reference.name) as SpaceCombatEvent? ?: SpaceCombatEvent(
                        location = Star_Packer().instantiate(subData["location"]!!, session),
                        attacker = Player_Packer().instantiate(subData["attacker"]!!, session),
                        defender = Player_Packer().instantiate(subData["defender"]!!, session),
                        attackStrength = (subData["attackStrength"] as Number).toFloat(),
                        defenseStrength = (subData["defenseStrength"] as Number).toFloat(),
                        ships = (subData["ships"] as Map<*, *>).entries.map { Pair(
                            ShipType.values()[it.key!! as Int],
                            (it.value!! as Number).toInt()
                        ) }.toMap().toMutableMap(),
                        damages = (subData["damages"] as Map<*, *>).entries.map { Pair(
                            ShipType.values()[it.key!! as Int],
                            (it.value!! as Map<*, *>).entries.map { Pair(
                                ShipType.values()[it.key!! as Int],
                                (it.value!! as Number).toFloat()
                            ) }.toMap().toMutableMap()
                        ) }.toMap().toMutableMap()
                    ).also { session.rememberInstance(it, reference.name) }
                }
                else -> throw Exception("Unknown AStarEvent subtype")
            }.also { session.rememberInstance(it, reference.name) }
            // Events keep the order of the stored list.
            obj.mapEvents.add(event)
        }
        // Second pass over the events. The location star is filled for every event first, and the
        // players involved are filled according to the subtype.
        for (it in obj.mapEvents) {
            session.getData(it) as Map<*, *>
            Star_Packer().fillData(it.location, session)
            when (it) {
                is BombardmentEvent -> {
                    // An event that was already filled is skipped, and continue moves on to the
                    // next event in mapEvents.
                    if (session.fillGuard(it)) continue

                    session.getData(it) as Map<*, *>
                    // Filling the attacker can recurse back into this player, and fillGuard stops
                    // that recursion.
                    Player_Packer().fillData(it.attacker, session)
                    for (entry in it.populationDamage.entries) {
                    }
                    for (entry in it.factoryDamage.entries) {
                    }
                    for (entry in it.troopDamage.entries) {
                    }
                }
                is ColonizationEvent -> {
                    // A colonization event has nothing beyond its location, which was already
                    // filled above.
                    if (session.fillGuard(it)) continue

                    session.getData(it) as Map<*, *>
                }
                is InvasionEvent -> {
                    // Invasion events need only their attacker filled once the guard passes.
                    if (session.fillGuard(it)) continue

                    session.getData(it) as Map<*, *>
                    Player_Packer().fillData(it.attacker, session)
                }
                is SpaceCombatEvent -> {
                    // Both sides of a space combat are filled, and either may be this player.
                    if (session.fillGuard(it)) continue

                    session.getData(it) as Map<*, *>
                    Player_Packer().fillData(it.attacker, session)
                    Player_Packer().fillData(it.defender, session)
                    for (entry in it.ships.entries) {
                    }
                    for (entry in it.damages.entries) {
                        for (damage in entry.value.entries) {
                        }
                    }
                }
                else -> throw Exception("Unknown AStarEvent subtype")
            }
        }
        // Money is stored as any Number and read as a Float.
        obj.money = (data["money"] as Number).toFloat()
        // Contacts are references to other players, instantiated first and then filled. Their fill
        // calls can reach this player again, and the fillGuard at the top of fillData stops them.
        for (it in data["contacts"] as List<*>)
            obj.contacts.add(Player_Packer().instantiate(it!!, session))
        for (it in obj.contacts)
            Player_Packer().fillData(it, session)
        // Keys are packed player references and values are RelationType ordinals. For example,
        // {ref: 1} maps that player to RelationType.values()[1].
        for (entry in (data["relations"] as Map<*, *>).entries) {
            obj.relations[Player_Packer().instantiate(entry.key!!, session)] = RelationType.values()[entry.value!! as Int]
        }
        for (entry in obj.relations.entries) {
            Player_Packer().fillData(entry.key, session)
        }
        // score, lastAliveTurn and researchEvent are plain values. A missing or null lastAliveTurn
        // or score fails the cast.
        obj.score = (data["score"] as Number).toFloat()
        obj.lastAliveTurn = (data["lastAliveTurn"] as Number).toInt()
        obj.researchEvent = data["researchEvent"] as Boolean
        // Custom data is optional. A missing key gives null, which matches pack writing it only
        // when present. "@type" AiData is built by AiData_Packer, and any other marker is looked
        // up in ICustomPlayerData_Packer.subclassPackerNames. An unmatched marker throws.
        obj.customData = if (data.containsKey("customData")) {
            val reference = data["customData"]!! as ReferencePointer
            val customDataMap = session.dereference(reference.name) as Map<*, *>

            // The object could have already been dereferenced, in which case use that object
            val customData = session.getInstance(reference.name) as ICustomPlayerData?
                ?: (if (customDataMap["@type"] == "AiData")
                    AiData_Packer().instantiate(reference, session)
                else
                    (ICustomPlayerData_Packer.subclassPackerNames[customDataMap["@type"]] as IICustomPlayerData_Packer?)
                        ?.instantiate(reference, session) ?: throw Exception("Unknown ICustomPlayerData subtype")
                ).also { session.rememberInstance(it, reference.name) }

            // Filling is chosen by the object's runtime type. Anything that is not AiData goes to
            // the packer found in otherSubclasses for its class, and having none throws.
            session.getData(customData) as Map<*, *>
            when (customData) {
                is AiData -> AiData_Packer().fillData(customData, session)
                else -> ICustomPlayerData_Packer.otherSubclasses[customData.javaClass]?.fillData(customData, session) ?: throw Exception("Unknown ICustomPlayerData subtype")
            }
            customData
        } else
            null
        // Uses the same 0..3 decoding as the techs keys. A missing or null value throws a
        // NullPointerException, and any other number throws an Exception.
        obj.selectedTech = when (data["selectedTech"]!!) {
            0 -> Technology.Chemistry
            1 -> Technology.Physics
            2 -> Technology.Sociology
            3 -> Technology.Mathematics
            else -> throw Exception("Unsupported technology type")
        }
        // Keys are star references and values are lists of fleet references collected into a
        // HashSet. A list holding the same fleet twice therefore yields a set of one.
        for (entry in (data["fleetOrders"] as Map<*, *>).entries) {
            obj.fleetOrders[Star_Packer().instantiate(entry.key!!, session)] = (entry.value!! as List<*>).map { Fleet_Packer().instantiate(it!!, session) }.toHashSet()
        }
        // The stars and fleets are filled only after all of them have been instantiated.
        for (entry in obj.fleetOrders.entries) {
            Star_Packer().fillData(entry.key, session)
            for (it in entry.value)
                Fleet_Packer().fillData(it, session)
        }
        // colonizeMarks and rallyPoints hold stars, while bombardOrders and invadeOrders hold
        // colonies. All four use the instantiate-then-fill pattern, and they are added to the
        // player's collections in stored order.
        for (it in data["colonizeMarks"] as List<*>)
            obj.colonizeMarks.add(Star_Packer().instantiate(it!!, session))
        for (it in obj.colonizeMarks)
            Star_Packer().fillData(it, session)
        // Bombard orders point at colonies, so they go through Colony_Packer rather than
        // Star_Packer.
        for (it in data["bombardOrders"] as List<*>)
            obj.bombardOrders.add(Colony_Packer().instantiate(it!!, session))
        for (it in obj.bombardOrders)
            Colony_Packer().fillData(it, session)
        for (it in data["invadeOrders"] as List<*>)
            obj.invadeOrders.add(Colony_Packer().instantiate(it!!, session))
        for (it in obj.invadeOrders)
            Colony_Packer().fillData(it, session)
        for (it in data["rallyPoints"] as List<*>)
            obj.rallyPoints.add(Star_Packer().instantiate(it!!, session))
        for (it in obj.rallyPoints)
            Star_Packer().fillData(it, session)
        // Encoded like relations, with player reference keys and RelationType ordinal values, and
        // filled in a second pass.
        for (entry in (data["nextRelations"] as Map<*, *>).entries) {
            obj.nextRelations[Player_Packer().instantiate(entry.key!!, session)] = RelationType.values()[entry.value!! as Int]
        }
        for (entry in obj.nextRelations.entries) {
            Player_Packer().fillData(entry.key, session)
        }
    }

    fun pack(obj: Player, session: PackingSession): Any {
        return session.referenceFor(obj, "Player") { packMap ->
            val map = hashMapOf<String, Any?>(
                "gameData" to GameData_Packer().pack(obj.gameData, session),
                "name" to obj.name,
                "color" to obj.color.ordinal,
                "type" to SolverVariable.Type.EnumUnboxingSharedUtility.ordinal(obj.type),
                "bonus" to obj.bonus,
                "scoutedStars" to obj.scoutedStars.map { Star_Packer().pack(it, session) }.toList(),
                "techs" to obj.techs.map { Pair(when (it.key) {
                    // Must stay in step with fillData's decoding: 0 Chemistry, 1 Physics, 2
                    // Sociology, 3 Mathematics. Any other Technology value throws.
                    Technology.Chemistry -> 0
                    Technology.Physics -> 1
                    Technology.Sociology -> 2
                    Technology.Mathematics -> 3
                    else -> throw Exception("Unsupported technology type")
                }, session.referenceFor(it.value, "ResearchProgress") { progressMap ->
                    progressMap["level"] = it.value.level
                    // Each progress becomes its own "ResearchProgress" reference holding level and
                    // points, and fillData's second techs loop reads them back.
                    progressMap["points"] = it.value.points
                }
                )}.toMap(),
                "mapEvents" to obj.mapEvents.map { session.referenceFor(it, "AStarEvent") { eventMap ->
                    when (it) {
                        is BombardmentEvent -> eventMap.putAll(hashMapOf(
                            "@type" to "BombardmentEvent",
                            "location" to Star_Packer().pack(it.location, session),
                            "attacker" to Player_Packer().pack(it.attacker, session),
                            "attackStrength" to it.attackStrength,
                            "defenseStrength" to it.defenseStrength,
                            "populationDamage" to it.populationDamage.map { Pair(
                                it.key.ordinal,
                                it.value
                            ) }.toMap(),
                            "factoryDamage" to it.factoryDamage.map { Pair(
                                it.key.ordinal,
                                it.value
                            ) }.toMap(),
                            "troopDamage" to it.troopDamage.map { Pair(
                                it.key.ordinal,
                                it.value
                            ) }.toMap()
                        ))
                        is ColonizationEvent -> eventMap.putAll(hashMapOf(
                            "@type" to "ColonizationEvent",
                            "location" to Star_Packer().pack(it.location, session)
                        ))
                        is InvasionEvent -> eventMap.putAll(hashMapOf(
                            "@type" to "InvasionEvent",
                            "location" to Star_Packer().pack(it.location, session),
                            "attacker" to Player_Packer().pack(it.attacker, session)
                        ))
                        is SpaceCombatEvent -> eventMap.putAll(hashMapOf(
                            "@type" to "SpaceCombatEvent",
                            "location" to Star_Packer().pack(it.location, session),
                            "attacker" to Player_Packer().pack(it.attacker, session),
                            "defender" to Player_Packer().pack(it.defender, session),
                            "attackStrength" to it.attackStrength,
                            "defenseStrength" to it.defenseStrength,
                            "ships" to it.ships.map { Pair(
                                it.key.ordinal,
                                it.value
                            ) }.toMap(),
                            "damages" to it.damages.map { Pair(
                                it.key.ordinal,
                                it.value.map { Pair(
                                    it.key.ordinal,
                                    it.value
                                ) }.toMap()
                            ) }.toMap()
                        ))
                        else -> throw Exception("Unknown AStarEvent subtype")
                    }
                }}.toList(),
                "money" to obj.money,
                "contacts" to obj.contacts.map { Player_Packer().pack(it, session) }.toList(),
                "relations" to obj.relations.map { Pair(
                    Player_Packer().pack(it.key, session),
                    it.value.ordinal
                )}.toMap(),
                "score" to obj.score,
                "lastAliveTurn" to obj.lastAliveTurn,
                "researchEvent" to obj.researchEvent
            )
            // Custom data is only written when present
            obj.customData?.let { map["customData"] = ICustomPlayerData_Packer().pack(it, session) }
            // The remaining fields are added after the optional customData entry. Both batches
            // land in one hash map, so key order has no meaning.
            map.putAll(hashMapOf(
                "selectedTech" to when (obj.selectedTech) {
                    // Uses the same ordinal mapping as the techs keys above, and any other
                    // Technology value throws.
                    Technology.Chemistry -> 0
                    Technology.Physics -> 1
                    Technology.Sociology -> 2
                    Technology.Mathematics -> 3
                    else -> throw Exception("Unsupported technology type")
                },
                "fleetOrders" to obj.fleetOrders.map { Pair(
                    Star_Packer().pack(it.key, session),
                    it.value.map { Fleet_Packer().pack(it, session) }.toList()
                )}.toMap(),
                "colonizeMarks" to obj.colonizeMarks.map { Star_Packer().pack(it, session) }.toList(),
                "bombardOrders" to obj.bombardOrders.map { Colony_Packer().pack(it, session) }.toList(),
                "invadeOrders" to obj.invadeOrders.map { Colony_Packer().pack(it, session) }.toList(),
                "rallyPoints" to obj.rallyPoints.map { Star_Packer().pack(it, session) }.toList(),
                "nextRelations" to obj.nextRelations.map { Pair(
                    Player_Packer().pack(it.key, session),
                    it.value.ordinal
                )}.toMap()
            ))
            // The finished map is copied into the map supplied by the session for this player's
            // reference.
            packMap.putAll(map)
        }
    }

}
