/*
 * Writes an event into a flat pack map: the location first, then the fields of the matching
 * subtype plus an "@type" name that identifies the subtype. Players and the star are packed
 * through fresh packer instances that share the caller's session.
 */
package com.dravotix.ancientstar1.core.events

import com.dravotix.serialization.core.session.PackingSession
import com.dravotix.ancientstar1.core.map.Star_Packer
import com.dravotix.ancientstar1.core.players.Player_Packer

/**
 * Fills a pack map with the fields of an [AStarEvent], tagging it with its concrete subtype.
 * Ship types are stored by their ordinal.
 */
class AStarEventMapFiller(
        val packer: Star_Packer,
        val obj: AStarEvent,
        val session: PackingSession
) : (HashMap<String, Any?>) -> Unit {
    override fun invoke(packMap: HashMap<String, Any?>) {
        val event = obj
        val baseMap = HashMap<String, Any?>()
        baseMap["location"] = Star_Packer().pack(event.location, session)
        // The location is written before the subtype check, so an unknown subtype throws after
        // packMap already holds it.
        packMap.putAll(baseMap)

        val subtypeMap = HashMap<String, Any?>()
        when (event) {
            is BombardmentEvent -> {
                subtypeMap["attacker"] = Player_Packer().pack(event.attacker, session)
                subtypeMap["attackStrength"] = event.attackStrength
                subtypeMap["defenseStrength"] = event.defenseStrength
                // Enum keys become ordinals, so reordering the enum changes the meaning of already
                // packed data.
                subtypeMap["populationDamage"] =
                        event.populationDamage.map { (key, value) -> key.ordinal to value }.toMap()
                subtypeMap["factoryDamage"] =
                        event.factoryDamage.map { (key, value) -> key.ordinal to value }.toMap()
                subtypeMap["troopDamage"] =
                        event.troopDamage.map { (key, value) -> key.ordinal to value }.toMap()
                subtypeMap["@type"] = "BombardmentEvent"
            }
            is ColonizationEvent -> {
                // A colonization event carries only its location and the type tag.
                subtypeMap["@type"] = "ColonizationEvent"
            }
            is InvasionEvent -> {
                subtypeMap["attacker"] = Player_Packer().pack(event.attacker, session)
                subtypeMap["@type"] = "InvasionEvent"
            }
            is SpaceCombatEvent -> {
                subtypeMap["attacker"] = Player_Packer().pack(event.attacker, session)
                subtypeMap["defender"] = Player_Packer().pack(event.defender, session)
                subtypeMap["attackStrength"] = event.attackStrength
                subtypeMap["defenseStrength"] = event.defenseStrength
                subtypeMap["ships"] =
                        event.ships.map { (key, value) -> key.ordinal to value }.toMap()
                // Damages is a map of maps; both the outer and inner enum keys are turned into
                // ordinals.
                subtypeMap["damages"] = event.damages.map { (key, value) ->
                    key.ordinal to value.map { (innerKey, innerValue) -> innerKey.ordinal to innerValue }.toMap()
                }.toMap()
                subtypeMap["@type"] = "SpaceCombatEvent"
            }
            else -> throw Exception("Unknown AStarEvent subtype")
        }
        // Both maps are merged with putAll, so keys already present in packMap are overwritten
        // with the event's values.
        packMap.putAll(subtypeMap)
    }
}
