/*
 * Converts a Colony to and from the map form kept by the serialization session, and rebuilds it in
 * two phases. pack registers the colony under a reference. It stores owner and star as nested
 * packed references, the focus enum as its ordinal, and the queue as [id, amount] pairs.
 * instantiate creates, or reuses, the session instance from owner, star and population only.
 * fillData later restores the remaining fields, so it needs that instance to exist first.
 */
package com.dravotix.ancientstar1.core.map

import com.dravotix.serialization.core.session.UnpackingSession
import com.dravotix.serialization.core.session.PackingSession
import com.dravotix.ancientstar1.core.game.construction.ConstructionOrder
import com.dravotix.ancientstar1.core.game.construction.ConstructionType
import com.dravotix.ancientstar1.core.players.Player_Packer
import com.dravotix.serialization.core.references.ReferencePointer

class Colony_Packer {

	fun pack(obj: Colony, session: PackingSession): Any? {

		// The lambda fills the map the session holds for obj, and whatever referenceFor returns
		// becomes pack's result.
		return session.referenceFor(
			obj,
			"Colony"
		) { map ->
			map as HashMap<String,Any?>

			val queue: List<ConstructionOrder> = (obj as Colony).queue

			val colonyData: HashMap<String,Any?> = hashMapOf(
				"owner" to Player_Packer().pack(obj.owner, session),
				"star" to Star_Packer().pack(obj.star, session),
				"population" to obj.population,
				"factories" to obj.factories,
				"stockpile" to obj.stockpile,
				"troops" to obj.troops,
				"buildFocus" to obj.buildFocus,
				"developFocus" to obj.developFocus.ordinal,
				"stimulate" to obj.stimulate,
				"queue" to queue.map { constructionOrder ->

					val id: Int = when(constructionOrder.type){
						// These codes must match the decoding in fillData; any other type throws
						// and aborts the pack.
						ConstructionType.FACTORY -> 0
						ConstructionType.COLONY_SHIP -> 1
						ConstructionType.TROOP_SHIP -> 2
						ConstructionType.BATTLESHIP -> 3
						ConstructionType.DESTROYER -> 4
						ConstructionType.CRUISER -> 5
						else -> { throw Exception("Unsupported construction type") }
					}

					listOf(id, constructionOrder.amount)
				}.toList(),
				"doesRally" to obj.doesRally,
			)

			// The key is written only for a non-null rally star, and fillData relies on its
			// absence to mean null.
			obj.rallyTo?.let { rallyTo ->
				colonyData["rallyTo"] = Star_Packer().pack(rallyTo, session)
			}

			map.putAll(colonyData)
		}
	}

	fun instantiate(refPtr: Any, session: UnpackingSession): Colony {
		refPtr as ReferencePointer

		val data: Map<String,Any> = (session.dereference(refPtr.name) as Map<String,Any>)
		// A colony already remembered under this name is reused, so repeated references unpack to
		// one object.
		val existing: Colony = (session.instances as HashMap<String,Any?>)[refPtr.name] as Colony?
			?: run {
				val owner = Player_Packer().instantiate(
					refPtr = data["owner"]!!,
					session = session
				)
				val star = Star_Packer().instantiate(
					refPtr = data["star"]!!,
					session = session
				)

				val newColony = Colony(
					owner = owner ,
					star = star,
					initialPopulation = (data["population"] as Number).toFloat()
				)
				// Remembering before returning lets later lookups of the same name find this
				// colony; the return exits instantiate directly.
				session.rememberInstance(newColony, refPtr.name)
				return newColony
			}

		return existing
	}

	fun fillData(obj: Colony, session: UnpackingSession) {

		// prevent recursion
		if( true == session.fillGuard(obj) ) return

		val data: Map<String,Any?> = session.getData(obj) as Map<String,Any?>

		// Owner and star are completed before this colony's own fields are restored.
		Player_Packer().fillData(
			obj = (obj as Colony).owner,
			session = session
		)

		Star_Packer().fillData(
			obj = (obj as Colony).star,
			session = session
		)

		(obj as Colony).apply {
			factories = (data["factories"] as Number).toFloat()
			stockpile = (data["stockpile"] as Number).toFloat()
			troops = (data["troops"] as Number).toFloat()

			invalidateDerivatives()
			buildFocus = data["buildFocus"] as Boolean
			invalidateDerivatives()
			// Stored as the ordinal of the focus enum
			developFocus = developFocus.declaringJavaClass.enumConstants[data["developFocus"] as Int]
			setStimulate(data["stimulate"] as Boolean)

			(data["queue"] as List<*>).forEach { constructionOrder ->

				constructionOrder as List<*>

				// Orders are appended to the existing queue; for example, [3, 2] becomes a
				// BATTLESHIP order with amount 2.
				queue.add(ConstructionOrder(
					type = when(constructionOrder[0] as Int){
						0 -> ConstructionType.FACTORY
						1 -> ConstructionType.COLONY_SHIP
						2 -> ConstructionType.TROOP_SHIP
						3 -> ConstructionType.BATTLESHIP
						4 -> ConstructionType.DESTROYER
						5 -> ConstructionType.CRUISER
						else -> {throw Exception("Unsupported construction type")}
					},
					amount = constructionOrder[1] as Int
				))
			}

			doesRally = data["doesRally"] as Boolean
			rallyTo = if(data.containsKey("rallyTo")) {
				// The rally star is both instantiated and filled here, because the owner and star
				// steps above do not reach it.
				val rallyToStar = Star_Packer().run {
					instantiate(
						refPtr = data["rallyTo"]!!,
						session = session
					).also { fillData(it, session) }
				}
				rallyToStar
			} else null
		}
	}
}
