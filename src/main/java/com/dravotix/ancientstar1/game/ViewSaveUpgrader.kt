/*
 * Upgrades an older save's object graph, held as a map from pointer name to raw decoded value, to
 * the current layout before objects are rebuilt from it. For class id 0, upgrade runs every step
 * whose threshold is above the saved version, so older saves pass through more steps; for any
 * other class id only the MetaGame step runs. Steps find objects with the select helpers, rewrite
 * them with amend and add new ones with make. Later steps read fields that earlier ones wrote, so
 * the order matters.
 */
package com.dravotix.ancientstar1.game

import com.dravotix.ancientstar1.core.util.UnorderedPair
import com.dravotix.serialization.core.references.ReferenceAnchor
import com.dravotix.serialization.core.references.ReferencePointer

class ViewSaveUpgrader(list: List<ReferenceAnchor>, val saveVersion: Int, val classId: Int) {
    /**
     * Every helper and step shares this map. It keeps insertion order, so an amended object keeps
     * its position and objects added by make go last. When two anchors share a name, the later one
     * wins.
     */
    val objects : MutableMap<String, Any?> =
        list.associate { Pair(it.pointer.name,it.value) }.toMutableMap()

    /**
     * Swaps the named object for an edited copy: a pair with a non-null value sets that key, and a
     * pair with a null value removes it, so Pair("fleet", null) deletes fleet. The entry must
     * exist and be a map with string keys and no null values, or the casts throw. Because the
     * entry is replaced, the obj a select callback received still shows the values from before the
     * amend.
     */
    fun amend(name: String, vararg pairs: Pair<String, Any?>) {
        val map = objects[name] as Map<*, *>
        val mutable = HashMap<String, Any?>(map.map { Pair(it.key as String, it.value as Any) }.toMap())
        val amends = pairs.filter{ it.second != null }
        mutable.putAll(amends)
        val deletions = pairs.filter { it.second == null }
        deletions.map { it.first }.forEach { key ->
            mutable.remove(key)
        }
        objects[name] = mutable
    }

    /**
     * Stores map as a new object under a freshly numbered pointer and returns that pointer so a
     * step can link to it. Keys are read as the prefix followed by a decimal index: with Date0 and
     * Date2 present, the new index is 3.
     */
    fun make(prefix: String, map: Map<String, Any?>) : ReferencePointer {
        // Next free index after the highest one already used for this prefix, or 0 if none.
        val taken = objects.keys.filter { it.startsWith(prefix) && it[prefix.length].isDigit() }
            .maxOfOrNull { it.substring(prefix.length).toInt() + 1 }
        val index = taken ?: 0
        val pointer = ReferencePointer(prefix, index)
        objects[pointer.name] = map
        return pointer
    }

    fun <T> selectByExplicitType(type: String, field: String?, fn: (String, Map<String, Any>) -> T) : List<T> {
        return objects.entries.associate{Pair(it.key,it.value as? Map<String, Any>)}
            .filter { it.value?.get("@type") == type}
            .filter { field == null || it.value!!.contains(field) }
            .map { fn(it.key, it.value!!) }
    }

    fun <T> selectByPointerType(type: String, field: String?, fn: (String, Map<String, Any>) -> T) : List<T> {
        return objects.entries.associate{Pair(it.key,it.value as? Map<String, Any>)}
            .filter { it.key.startsWith(type) && it.key[type.length].isDigit() }
            .filter { field == null || it.value!!.contains(field) }
            .map { fn(it.key, it.value!!) }
    }

    /**
     * Hands amendFn every map that has a scoutedStars key, whatever its type.
     */
    fun selectWithKey(amendFn: (String, Map<String,Any>) -> Unit) {
        objects.entries
            .map{Pair(it.key,it.value as? Map<String,Any>)}
            .filter{ it.second != null }
            .filter{ it.second!!.containsKey("scoutedStars") }
            .forEach { amendFn(it.first, it.second!!) }
    }

    /**
     * Returns one anchor per entry of objects, including entries added by make. The steps are
     * separate ifs, not else-ifs, so a version-50 save runs every step from threshold 54 upward.
     */
    fun upgrade(): List<ReferenceAnchor> {
        when (classId) {
            0 -> {
                val loadedVersion = saveVersion
                if (loadedVersion < 3) {
                    // Both amends read obj, the snapshot taken before the first amend, so attacker
                    // and defender come from the old names. Step 54 later reads attacker as a
                    // pointer.
                    selectByExplicitType("SpaceCombatEvent", null) { id, obj ->
                        amend(id, Pair("attacker", obj["attackerName"]))
                        amend(id, Pair("defender", obj["defenderName"]))
                    }
                }
                if (loadedVersion < 7) {
                    selectByPointerType("ResearchProgress", null) { id, obj ->
                        amend(id, Pair("researchedAmount", 0.0))
                    }
                }
                if (loadedVersion < 12) {
                    selectWithKey { id, obj ->
                        val result = obj["scoutedStars"] as List<*>
                        // The list [a, b] becomes the map {a=true, b=true}. The key itself
                        // remains, so the next step's selectWithKey still finds these objects.
                        amend(id, Pair("scoutedStars", result.associateWith { true }))
                    }
                }
                if (loadedVersion < 15) {
                    selectWithKey { id, obj ->
                        val result = obj["spaceCombatEvents"] as List<*>
                        amend(id, Pair("spaceCombatEvents", result.associateWith { true }))
                    }
                }
                if (loadedVersion < 19) {
                    selectByPointerType("GlobalNews",null) { id, obj ->
                        amend(id, Pair("headline", obj["title"].toString()))
                    }
                }
                if (loadedVersion < 21) {
                    selectByPointerType("GlobalNews",null) { id, obj ->
                        if (obj["narrative"] as Boolean) {
                            amend(id, Pair("importance", 0.0))
                        }
                    }

                    selectByPointerType("Colony",null) { _, _ ->
                    }
                }
                if (loadedVersion < 23) {
                    selectByPointerType("Player",null) { id, obj ->
                        if (obj["shipNames"] == null) {
                            // Only players that lack shipNames get one, taken from each design's
                            // name in order; step 80 repeats this with duplicates removed.
                            val shipNames =
                                (obj["shipDesigns"] as List<Map<String,Any>>)
                                    .map{it["name"]!! as String}
                            amend(id, Pair("shipNames", shipNames))
                        }
                    }
                }
                if (loadedVersion < 35) {
                    selectByPointerType("Player", null) { id, obj ->
                        amend(id, Pair("doesGainResearch", false))
                        amend(id, Pair("areInfoWarsActive", false))
                        amend(id, Pair("infoWarGoal", false))
                        amend(id, Pair("equipment", false))
                    }

                    // baseProduction is the sum of the non-null entries of ships, e.g. [1.5, 2.0]
                    // gives 3.5. When ships isn't a list the value is null, and amend removes
                    // baseProduction instead.
                    selectByPointerType("Colony", null) { id, obj ->
                        amend(id, Pair("baseProduction", (obj["ships"] as? List<Double>)?.filterNotNull()?.sum()))
                        amend(id, Pair("places", emptyList<String>()))
                    }
                }
                if (loadedVersion < 54) {
                    selectByExplicitType("SpaceCombatEvent", null) { id, obj ->
                        amend(id, Pair("playerOne", (obj["attacker"] as ReferencePointer).name.startsWith("Player")))
                    }
                    // Each GameData gets a new Date object built from its day count, and date
                    // holds the returned pointer; step 58 reads it back.
                    selectByPointerType("GameData", null) { id, obj ->
                        amend(id, Pair("date", make("Date", mapOf(
                            Pair("startingDate", 1),
                            Pair("experiencedDays", obj["day"]!! as Int)))))
                    }
                }
                if (loadedVersion < 56) {
                    selectByExplicitType("BombardmentEvent", null) { id, obj ->
                        val shipBuilds = obj["ships"]!! as List<*>
                        // make runs once per ship name, so indices keep rising across events and
                        // into the SpaceCombatEvent step below: with no ShipBuild entries yet, the
                        // first two builds get indices 0 and 1.
                        amend(id, Pair("ships", shipBuilds.map { shipBuild -> make("ShipBuild",mapOf(
                            Pair("planetName", shipBuild!! as String),
                            Pair("clove", false),
                            Pair("mfUnits", 3)))}))
                    }

                    selectByExplicitType("SpaceCombatEvent", null) { id, obj ->
                        val shipBuilds = obj["ships"]!! as List<*>
                        amend(id, Pair("ships", shipBuilds.map { shipBuild -> make("ShipBuild",mapOf(
                            Pair("planetName", shipBuild!! as String),
                            Pair("clove", false),
                            Pair("mfUnits", 3)))}))
                    }
                }
                if (loadedVersion < 58) {
                    selectByPointerType("GameData", null) { id, obj ->
                        val date = obj["date"] as ReferencePointer
                        // The Date object is read through objects, not obj, and its startingDate
                        // is copied into startDate on that Date object, not on GameData.
                        amend(date.name, Pair("startDate", (objects[date.name] as Map<*, *>)["startingDate"]))
                    }
                }
                if (loadedVersion < 58) {
                    selectByPointerType("Player", null) { id, obj ->
                        amend(id, Pair("currentResearch", emptyList<Any>()))
                    }
                }

                if (loadedVersion < 63) {
                    selectByExplicitType("NormalMode", null) { id, obj ->
                        amend(id, Pair("sectorStars", ((obj["stars"] as List<*>).filterIsInstance<ReferencePointer>().map{it.name})))
                    }
                }

                if (loadedVersion < 65) {
                    selectByExplicitType("SurvivalMode", null) { id, obj ->
                        amend(id, Pair("sectorStars", ((obj["stars"] as List<ReferencePointer>).map{it.name})))
                    }
                }

                if (loadedVersion < 69) {
                    // Only the first SurvivalMode and the first GameData are used; if either is
                    // missing, the fleet step is skipped.
                    val mode = selectByExplicitType("SurvivalMode", null) { id, obj -> obj }.firstOrNull()
                    val gameData = selectByPointerType("GameData", null) { id, obj -> id }.firstOrNull()

                    if (mode != null && gameData != null) {
                        selectByPointerType("Fleet", null) { id, obj ->
                            if (mode["name"] == obj["name"]) {
                                amend(id, Pair("player", gameData))
                            }
                        }
                    }
                }

                if (loadedVersion < 72) {
                    // Pointers to every Player whose reviveAll is true; the flag must be present
                    // as a Boolean.
                    val reviveAllsTrue = selectByPointerType("Player",null) { id, obj -> Pair(id, obj["reviveAll"] as Boolean)}.filter{it.second}.map{ReferencePointer(it.first)}
                    val survivalModeExists = selectByExplicitType("SurvivalMode",null) { _, _ -> true }.isNotEmpty()

                    if (!survivalModeExists) {
                        if (reviveAllsTrue.isNotEmpty()) {
                            selectByPointerType("Fleet", null) { id, obj ->
                                if ((obj["name"] as String).split(' ')[0] == "Gemini" || (obj["name"] as String) == "Magellan Fleet") {
                                    amend(id, Pair("@handle", "combineFleets"), Pair("canJump", null), Pair("mfUnits", 1))
                                }
                            }
                        }
                    }

                    // first() throws when no GameData exists.
                    val gameDataReference = selectByPointerType("GameData",null) { id, obj -> ReferencePointer(id) }.first()
                    // A player qualifies when the first map in its diplomacyEvents that holds an
                    // opinions key has a non-null value there; every element checked before that
                    // one must be a map. The GameData name is excluded.
                    val humaneAIs = selectByPointerType("Player", null) { id, obj -> Pair(id, ((obj["diplomacyEvents"]!! as List<Any>).firstOrNull{"opinions" in it as Map<String,Any>} as? Map<String,Any>)?.get("opinions") != null)  }
                        .filter{it.second && it.first != gameDataReference.name}.map{ReferencePointer(it.first)}

                    selectByPointerType("Fleet", null) { id, obj ->
                        if ((obj["name"] as String).substringAfterLast(' ') == "Fleet" && humaneAIs.any { it.name == (obj["@handle"] as? ReferencePointer)?.name }) {
                            amend(id, Pair("@handle", "bots"))
                        }
                    }
                }

                if (loadedVersion < 77) {
                    selectByExplicitType("SurvivalMode", null) { id, obj ->
                        amend(id, Pair("startDate", obj["date"]))
                    }
                }

                if (loadedVersion < 80) {
                    selectByPointerType("Player", null) { id, obj ->
                        if (obj["shipNames"] == null) {
                            val shipNames =
                                (obj["shipDesigns"] as List<Map<String,Any>>)
                                    .map{it["name"] as String}.toMutableSet()

                            amend(id, Pair("shipNames", shipNames.toList()))
                        }
                    }
                }

                if (loadedVersion < 87) {
                    val warRelationsReferences = selectByPointerType("Player", null) { id, obj ->
                        id to obj["atWarWith"] as List<ReferencePointer>
                    }.flatMap { (pId, atWarWith) ->
                        atWarWith.map{ UnorderedPair(pId, it.name) }
                    }

                    // toSet collapses pairs that UnorderedPair treats as equal, and then every
                    // GameData receives the same list.
                    val warRelations = warRelationsReferences.toSet().toList()

                    selectByPointerType("GameData", null) { id, obj ->
                        amend(id, Pair("warRelations", warRelations))
                    }
                }

                if (loadedVersion < 91) {
                    selectByPointerType("Player", null) { id, obj ->
                        (obj["homeStar"] as? ReferencePointer)?.also {
                            amend(id, Pair("originStar", it))
                        }
                    }
                }

                if (loadedVersion < 94) {
                    selectByPointerType("Player", null) { id, obj ->
                        if (obj["modeID"] == null) {
                            amend(id, Pair("playerInSurvival", false))
                        }
                    }
                }

                if (loadedVersion < 95) {
                    selectByExplicitType("SurvivalMode", null) { id, obj ->
                        if (obj["startDate"] == null) {
                            amend(id, Pair("startDate", obj["date"]))
                        }
                    }
                }

                if (loadedVersion < 96) {
                    selectByPointerType("Player", null) { id, obj ->
                        amend(id, Pair("doesGainResearch", false))
                    }
                }

                if (loadedVersion < 98) {
                    selectByExplicitType("SpaceCombatEvent", "damages") { id, obj ->
                        amend(id, Pair("assaultInitiationHits", emptyList<Any>()))
                    }
                }

                if (loadedVersion < 99) {
                    // Pairs each FirstContactEvent's pointer with the name of its otherPlayer.
                    val firstContactEvents = selectByExplicitType("FirstContactEvent",null) { id, obj ->
                        Pair(ReferencePointer(id), (obj["otherPlayer"] as ReferencePointer).name)
                    }
                    selectByPointerType("Player","diplomacyEvents") { id, obj ->
                        firstContactEvents.forEach { (event, otherAI) ->
                            if (id == otherAI) {
                                (obj["diplomacyEvents"] as List<Any>).forEach {
                                    // Each diplomacy element rewrites the same shareOpinions, so
                                    // the last element processed decides it. A pointer element
                                    // also gets shareOpinions false, and the first element that
                                    // isn't a pointer returns from the whole player callback. With
                                    // [X, M], X a pointer and M a map: shareOpinions goes false, X
                                    // is marked false, then shareOpinions goes true and this
                                    // player's processing stops.
                                    amend(event.name,Pair("shareOpinions",it is Map<*, *>))
                                    amend((it as? ReferencePointer)?.name ?: return@selectByPointerType,Pair("shareOpinions",false))
                                }
                            }
                        }
                    }
                }

                if (loadedVersion < 101) {
                    selectByExplicitType("AiData",null) { id, obj ->
                        val otherPlayers = obj["contactInfo"] as? Map<Any,Any> ?: return@selectByExplicitType
                        val contactedPlayers = otherPlayers.entries.filter{it.value == true}
                        // An AiData without a contactInfo map is skipped. Otherwise only contacts
                        // flagged true survive, each given default details: {P1=true, P2=false}
                        // becomes {P1={detail=LOW, trade=true, shareOpinions=false,
                        // sharedEnemies=[]}}.
                        amend(id, Pair("contactInfo", contactedPlayers.associate{(key, _) ->
                            key to mapOf(Pair("detail", "LOW"),
                                Pair("trade", true),
                                Pair("shareOpinions", false),
                                Pair("sharedEnemies", emptyList<Any>()))
                        }))
                    }
                }

                if (loadedVersion < 102) {
                    selectByPointerType("AiContactOpinion",null) { id, obj ->
                        amend(id, Pair("role", "AGGRESSOR"), Pair("sectorStarsKnown", null),
                            Pair("percentAnticipatedColonies", 0.0), Pair("percentAnticipatingAttack", 0.0))
                    }
                }

                if (loadedVersion < 103) {
                    selectByExplicitType("SurvivalMode",null) { id, obj ->
                        amend(id, Pair("startDate", obj["date"]))
                    }
                }

                if (loadedVersion < 109) {
                    selectByPointerType("Colony",null) { id, obj ->
                        val destroyed = obj["starDestroyedAt"] != null
                        // starIsDestroyed is written only when starDestroyedAt is missing or null;
                        // other colonies keep what they have.
                        if (!destroyed) {
                            amend(id, Pair("starIsDestroyed", false))
                        }
                    }
                }

                if (loadedVersion < 112) {
                    selectByPointerType("GameData", null) { id, obj ->
                        amend(id, Pair("nonPlayerFleets", null))
                    }
                    selectByPointerType("Star", null) { id, obj ->
                        amend(id, Pair("stationedFleets", null))
                        amend(id, Pair("enRouteFleets", mutableMapOf<ReferencePointer, Any>()))
                    }
                    // The colony's single fleet pointer moves into a one-element stationedFleets
                    // list. obj is read before the next amend deletes fleet, and fleet must be a
                    // non-null pointer.
                    selectByPointerType("Colony", null) { id, obj ->
                        amend(id, Pair("stationedFleets", listOf(obj["fleet"] as ReferencePointer)))
                        amend(id, Pair("fleet", null))
                        amend(id, Pair("enRouteFleets", mutableMapOf<ReferencePointer, Any>()))
                    }
                    // The fleet and star lookups go through objects, so every listed fleet and its
                    // starLocation star must exist as maps.
                    selectByPointerType("Player", null) { id, obj ->
                        val fleets = obj["fleets"] as List<ReferencePointer>
                        // Fleets at a star whose colony belongs to this player count as stationed.
                        val homeFleets = fleets.filter { fleet ->
                            val star = (objects[fleet.name] as Map<*, *>)["starLocation"] as ReferencePointer
                            ((objects[star.name] as Map<*, *>)["colonyOwner"] as? ReferencePointer)?.name == id
                        }
                        amend(id, Pair("stationedFleets", homeFleets))
                        // Fleets not stationed become battleFleets, so the two lists split fleets
                        // without overlap before fleets is removed.
                        amend(id, Pair("battleFleets", fleets.filter { it !in homeFleets }))
                        amend(id, Pair("fleets", null))
                    }
                }

                if (loadedVersion < 117) {
                    selectByPointerType("GameData", null) { id, obj ->
                        amend(id, Pair("eventHistory", emptyList<Any>()))
                    }
                    selectByPointerType("Player", null) { id, obj ->
                        amend(id, Pair("analyticsEvents", emptyList<Any>()))
                    }
                }

                if (loadedVersion < 118) {
                    selectByPointerType("Player", null) { id, obj ->
                        amend(id, Pair("speedDetected", false))
                    }
                }

                if (loadedVersion < 58) {
                    selectByExplicitType("PlayerViewData",null) { id, obj ->
                        amend(id, Pair("isLogin", false))
                        amend(id, Pair("inSurvival", false))
                    }
                }
            }
            else -> {
                // For any class id other than 0, only MetaGame objects change, and only in saves
                // below 77.
                if (saveVersion < 77) {
                    selectByPointerType("MetaGame", null) {id, obj ->
                        amend(id, Pair("afford", 0))
                    }
                }
            }
        }

        // Every stored value must be non-null. The result follows the order of objects, so objects
        // created by make come after the originals.
        return objects.entries.map{ ReferenceAnchor(it.value!!, ReferencePointer(it.key)) }
    }
}
