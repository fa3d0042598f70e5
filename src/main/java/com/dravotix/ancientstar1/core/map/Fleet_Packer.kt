/*
 * Converts a Fleet to and from the session's packed map form, linking the owner and the stars
 * through reference pointers instead of copying them. Packing goes through pack, whose fill
 * callback writes owner, ships, position, startStar, and whichever of atStar, nextDestination and
 * finalDestination are non-null. Unpacking has two steps. instantiate builds the Fleet from its
 * constructor fields and caches it under its pointer name. fillData must then be called on the
 * result to fill the owner and give each referenced star its colony. Ship types are stored as enum
 * ordinals, so the order of the ShipType constants is part of the stored format.
 */
package com.dravotix.ancientstar1.core.map

import com.dravotix.serialization.core.session.UnpackingSession
import com.dravotix.serialization.core.session.PackingSession
import com.dravotix.ancientstar1.core.players.Player
import com.dravotix.ancientstar1.core.players.Player_Packer
import com.dravotix.ancientstar1.core.util.Vector2
import com.dravotix.serialization.core.references.ReferencePointer

class Fleet_Packer {
    
    /**
     * Second unpacking step, run on a Fleet returned by instantiate. The fleet and each star it
     * references go through fillGuard first. A true result skips that object, so nothing below
     * runs for the fleet itself when its own guard returns true.
     */
    fun fillData(obj: Fleet, context: UnpackingSession) {
        if (context.fillGuard(obj)) return
        val data: Map<String, Any?> = context.getData(obj) as Map<String, Any?>
        Player_Packer().fillData(obj.owner, context)
        for (entry in obj.ships.entries) {
            val key: ShipType = entry.key
            val value = entry.value
        }
        // The same colony restore is repeated for atStar, startStar, nextDestination and
        // finalDestination. If the star's packed map has a "colony" key, a Colony is instantiated
        // from that value, filled, and assigned. Otherwise colony is set to null, replacing
        // whatever the star held.
        obj.atStar?.let { star: Star ->
            if (!context.fillGuard(star)) {
                val starData: Map<String, Any?> = context.getData(star) as Map<String, Any?>
                kotlin.run {
                    if (starData.containsKey("colony")) {
                        val starColonyPacker = Colony_Packer()
                        val colony = starColonyPacker.instantiate(starData["colony"]!!, context)
                        starColonyPacker.fillData(colony, context)
                        star.colony = colony
                    } else {
                        star.colony = null
                    }
                }
            }
        }
        // startStar is a required constructor field, so it needs no null check, but it goes
        // through the same fillGuard skip.
        if (!context.fillGuard(obj.startStar)) {
            val startStarData: Map<String, Any?> = context.getData(obj.startStar) as Map<String, Any?>
            if (startStarData.containsKey("colony")) {
                val startStarColonyPacker = Colony_Packer()
                val colony = startStarColonyPacker.instantiate(startStarData["colony"]!!, context)
                startStarColonyPacker.fillData(colony, context)
                obj.startStar.colony = colony
            } else obj.startStar.colony = null
        }
        // A null optional destination is skipped entirely, so no star is touched for it.
        obj.nextDestination?.let { star: Star ->
            if (!context.fillGuard(star)) {
                val starData: Map<String, Any?> = context.getData(star) as Map<String, Any?>
                kotlin.run {
                    if (starData.containsKey("colony")) {
                        val starColonyPacker = Colony_Packer()
                        val colony = starColonyPacker.instantiate(starData["colony"]!!, context)
                        starColonyPacker.fillData(colony, context)
                        star.colony = colony
                    } else {
                        star.colony = null
                    }
                }
            }
        }
        obj.finalDestination?.let { star: Star ->
            if (!context.fillGuard(star)) {
                val starData: Map<String, Any?> = context.getData(star) as Map<String, Any?>
                kotlin.run {
                    if (starData.containsKey("colony")) {
                        val starColonyPacker = Colony_Packer()
                        val colony = starColonyPacker.instantiate(starData["colony"]!!, context)
                        starColonyPacker.fillData(colony, context)
                        star.colony = colony
                    } else {
                        star.colony = null
                    }
                }
            }
        }
    }
    
    /**
     * First unpacking step. data must be a ReferencePointer. Its name is dereferenced to the
     * fleet's packed map, and if an instance is already cached under that name, that instance is
     * returned without reading any field.
     */
    fun instantiate(data: Any, context: UnpackingSession): Fleet {
        val pointer: ReferencePointer = data as ReferencePointer
        val pointerName: String = pointer.name
        val obj: Any = context.dereference(pointerName)
        val dataMap: Map<String, Any?> = obj as Map<String, Any?>
        val cached = context.getInstance(pointerName)
        if (cached != null) {
            return cached as Fleet
        }
        val owner: Player
        val ships: Map<ShipType, Int>
        val atStar: Star?
        val position: Vector2
        val startStar: Star
        val nextDestination: Star?
        val finalDestination: Star?
        val instance: Fleet
        val playerPacker = Player_Packer()
        owner = playerPacker.instantiate(dataMap["owner"]!!, context)
        // Keys are ShipType ordinals and values can be any Number. For example, a packed entry 3
        // to 12.0 becomes the ship type at ordinal 3 with a count of 12. An ordinal outside
        // ShipType.values() throws.
        ships = (dataMap["ships"]!! as Map<*, *>).map { (k, v) -> Pair(ShipType.values()[k!! as Int], (v!! as Number).toInt()) }.toMap()
        // An optional star is told apart by whether its key is present, which matches pack leaving
        // the key out when the star is null. A key that is present with a null value fails at !!.
        if (dataMap.containsKey("atStar")) {
            val atStarPacker = Star_Packer()
            atStar = atStarPacker.instantiate(dataMap["atStar"]!!, context)
        } else {
            atStar = null
        }
        val positionList = dataMap["position"]!! as List<*>
        // position is a list [x, y] of any numeric type, converted to Float. A list with fewer
        // than two elements throws.
        position = Vector2((positionList[0]!! as Number).toFloat(), (positionList[1]!! as Number).toFloat())
        val startStarPacker = Star_Packer()
        startStar = startStarPacker.instantiate(dataMap["startStar"]!!, context)
        if (dataMap.containsKey("nextDestination")) {
            val nextDestinationPacker = Star_Packer()
            nextDestination = nextDestinationPacker.instantiate(dataMap["nextDestination"]!!, context)
        } else {
            nextDestination = null
        }
        if (dataMap.containsKey("finalDestination")) {
            val finalDestinationPacker = Star_Packer()
            finalDestination = finalDestinationPacker.instantiate(dataMap["finalDestination"]!!, context)
        } else {
            finalDestination = null
        }
        // ships is copied into a mutable map before it reaches the Fleet constructor.
        instance = Fleet(owner, ships.toMutableMap(), atStar, position, startStar, nextDestination, finalDestination)
        // The fleet is cached only after its owner and all of its stars have been instantiated.
        // From then on, any instantiate call with the same pointer name returns this object.
        context.rememberInstance(instance, pointerName)
        return instance
    }
    
    /**
     * Builds no map itself. referenceFor receives the fleet, the type name "Fleet" and a callback
     * that fills the packed map, and pack returns whatever referenceFor returns. instantiate
     * expects that value back as a ReferencePointer.
     */
    fun pack(obj: Fleet, session: PackingSession): Any {
        // Fields are collected in a separate map and copied into packMap with putAll at the end.
        // Enum keys are stored as ordinals, so a ship type with ordinal 2 and count 5 is written
        // as 2 to 5.
        val fillFunction = { packMap: HashMap<String, Any> ->
            val fields = HashMap<String, Any>()
            fields["owner"] = Player_Packer().pack(obj.owner, session)
            fields["ships"] = obj.ships.map { (k, v) -> Pair(k.ordinal, v) }.toMap()
            val atStar = obj.atStar
            if (atStar != null) {
                fields["atStar"] = Star_Packer().pack(atStar, session)
            }
            val position = obj.position
            fields["position"] = listOf(position.x, position.y)
            fields["startStar"] = Star_Packer().pack(obj.startStar, session)
            val nextDestination = obj.nextDestination
            if (nextDestination != null) {
                fields["nextDestination"] = Star_Packer().pack(nextDestination, session)
            }
            val finalDestination = obj.finalDestination
            if (finalDestination != null) {
                fields["finalDestination"] = Star_Packer().pack(finalDestination, session)
            }
            packMap.putAll(fields)
        }
        return session.referenceFor(obj, "Fleet", fillFunction)
    }
}
