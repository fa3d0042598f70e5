/*
 * Brings an older save's serialized object graph up to the current format before it is loaded. The
 * constructor flattens the reference anchors into a mutable map from pointer name to raw value.
 * The three select helpers walk that map and hand matching objects to a callback. upgrade then
 * runs every step whose threshold exceeds saveVersion, replacing entries in place. Steps run in
 * the order written, not by threshold (the <13 step comes before <12), so each step sees the
 * output of the steps above it.
 */
package com.dravotix.ancientstar1.core

import com.dravotix.ancientstar1.core.game.ResearchProgress
import com.dravotix.serialization.core.references.ReferenceAnchor
import com.dravotix.serialization.core.references.ReferencePointer
import kotlin.math.pow

class SaveUpgrader(val saveVersion: Int, anchors: Iterable<ReferenceAnchor>) {
    /**
     * Keyed by pointer name; if two anchors share a name, the later one wins, and iteration
     * follows anchor order.
     */
    val objects = anchors.associate { it.pointer.name to it.value }.toMutableMap()

    //replaces the stored object with a copy that has the given values added or overwritten
    private fun amend(name: String, vararg values: Pair<String, Any>) {
        // The stored object must be a HashMap with String keys, or the casts throw.
        val current = objects[name] as HashMap<*, *>
        // Copies the old entries into a new map, then putAll overwrites any keys that already
        // exist with the given values.
        objects[name] = HashMap(current.map { (key, value) -> key as String to value as Any }.toMap()).apply {
            putAll(values)
        }
    }

    fun selectByExplicitType(type: String, block: (String, Map<*, *>) -> Unit) {
        objects.forEach { name, obj ->
            if (obj is Map<*, *> && obj["@type"] == type) {
                block(name, obj)
            }
        }
    }

    /**
     * Matches on the pointer name prefix and casts every match to Map, so a matching non-map value
     * throws.
     */
    fun selectByPointerType(prefix: String, block: (String, Map<*, *>) -> Unit) {
        objects.forEach { name, obj ->
            if (name.startsWith(prefix)) {
                block(name, obj as Map<*, *>)
            }
        }
    }

    /**
     * Picks any map holding "scoutedStars", whatever its type.
     */
    fun selectWithKey(block: (String, Map<*, *>) -> Unit) {
        objects.forEach { name, obj ->
            if (obj is Map<*, *> && obj.containsKey("scoutedStars")) {
                block(name, obj)
            }
        }
    }

    fun upgrade() {
        if (saveVersion < 10) {
            // Copies the report with the key "attacker" renamed to "opponent" and all other keys
            // unchanged.
            val copyRenamingAttacker: (String, Map<*, *>) -> Unit = { name, data ->
                objects[name] = HashMap(data.mapKeys { entry ->
                    if (entry.key == "attacker") "opponent" else entry.key
                })
            }
            selectByExplicitType("BattleReport", copyRenamingAttacker)
            selectByExplicitType("PlanetBattleReport", copyRenamingAttacker)
        }

        if (saveVersion < 11) selectByPointerType("ResearchProgress") { name, data ->
            val level = data["level"] as Number
            val levelPoints = data["points"] as Number
            // Converts level plus leftover points into total points spent: level 2 with 30 points
            // gives 30 + 100·1.2⁰ + 100·1.2¹ = 250.
            val totalPoints = (0..<level.toInt()).fold(levelPoints.toFloat()) { totalPoints, currentLevel ->
                totalPoints + 100 * 1.2f.pow(currentLevel)
            }
            val upgradedProgress = ResearchProgress().apply {
                invest(totalPoints)
            }
            // The whole object is replaced by just these two keys, so any other fields are
            // dropped.
            objects[name] = mapOf(
                "level" to upgradedProgress.level,
                "points" to upgradedProgress.points,
            )
        }

        if (saveVersion < 13) selectByPointerType("Player@") { name, _ ->
            amend(name, "lastAliveTurn" to 0)
        }

        if (saveVersion < 12) selectByExplicitType("AiData") { name, data ->
            if (data["type"] == 1 && !data.contains("customData")) {
                val customData = mapOf(
                    "@type" to "AiData",
                    "difficulty" to 1,
                    "relationCountdown" to mapOf<String, Any?>(),
                )
                amend(name, "customData" to customData)
            }
        }

        if (saveVersion < 14) selectByExplicitType("Star") { name, _ ->
            amend(
                name,
                "ancientStarColonized" to true,
                "ancientGuardians" to 0,
            )
        }

        if (saveVersion < 15) selectByExplicitType("GameMaster") { name, _ ->
            amend(name, "lastAlivePlayers" to emptyList<Any>())
        }

        if (saveVersion < 16) selectByExplicitType("AiData") { name, data ->
            val developFocus = data["developFocus"] as Boolean
            amend(name, "developFocus" to if (developFocus) 1 else 0)
        }

        if (saveVersion < 17) selectByPointerType("PlayerStarStatus@") { name, _ ->
            amend(name, "bonus" to 1.0f)
        }

        if (saveVersion < 18) selectByPointerType("AiData@") { name, _ ->
            amend(name, "rallyPoints" to emptyList<Any>())
        }

        if (saveVersion < 19) selectByExplicitType("AiData") { name, _ ->
            amend(name, "doesRally" to true)
        }

        if (saveVersion < 20) selectByExplicitType("PlanetBattleReport") { name, data ->
            if (data.containsKey("opponent")) {
                // Relies on the <10 step having renamed attacker to opponent; the same opponent
                // fills both sides.
                val opponentEntry = data.entries.first { entry -> entry.key == "opponent" }
                val opponent = opponentEntry.value!!
                amend(
                    name,
                    "attacker" to opponent,
                    "defender" to opponent,
                    "attackStrength" to 1.0f,
                    "defenseStrength" to 1.0f,
                    "damages" to mapOf<String, Any>(),
                )
            }
        }

        if (saveVersion < 21) selectWithKey { name, data ->
            if (data.containsKey("guardians")) {
                // Finds the first Player-prefixed object whose name field is "Ancient guardians".
                val guardianEntry = objects.entries
                    .filter { entry -> entry.key.startsWith("Player") } //only players can be ancient guardians
                    .firstOrNull { entry ->
                        (entry.value as Map<*, *>).entries.firstOrNull { field -> field.key == "name" }?.value == "Ancient guardians"
                    }
                // If no such player exists, guardians is left unchanged.
                if (guardianEntry != null) {
                    amend(name, "guardians" to ReferencePointer(guardianEntry.key))
                }
            }
        }

        if (saveVersion < 22) selectByExplicitType("ShipDamage") { name, _ ->
            amend(
                name,
                "attackStrength" to 1,
                "defenseStrength" to 1,
                "populationDamage" to emptyMap<String, Any?>(),
                "factoryDamage" to emptyMap<String, Any?>(),
                "troopDamage" to emptyMap<String, Any?>(),
            )
        }

        //every star listed in the damages gets 0 ships
        if (saveVersion < 23) selectByExplicitType("PlanetBattleReport") { name, data ->
            val ships = (data["damages"]!! as Map<*, *>).entries.associate { it.key to 0 }
            amend(name, "ships" to ships)
        }
    }
}
