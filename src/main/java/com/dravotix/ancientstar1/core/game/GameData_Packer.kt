/*
 * Converts a GameData to and from the session's packed reference maps. pack writes one "GameData"
 * reference whose map holds pointers to stars, main players, fleets, infiltrators, global news,
 * mode and relations, using Star_Packer, GlobalNews_Packer or a mode packer for each. Reading
 * happens in two phases. instantiate builds the game from its stars and main players and registers
 * it and its guardians under their packed names. fillData then reads the data the session holds
 * for that game, creating and filling fleets, infiltrators, news, mode and relation players.
 */
package com.dravotix.ancientstar1.core.game

import com.dravotix.ancientstar1.core.game.modes.IGameMode
import com.dravotix.ancientstar1.core.game.modes.IGameMode_Packer
import com.dravotix.ancientstar1.core.game.modes.IIGameMode_Packer
import com.dravotix.ancientstar1.core.game.modes.NormalMode
import com.dravotix.ancientstar1.core.game.modes.NormalMode_Packer
import com.dravotix.ancientstar1.core.game.modes.SurvivalMode_Packer
import com.dravotix.ancientstar1.core.game.modes.SurvivalMode
import com.dravotix.ancientstar1.core.game.modes.tutorial.TutorialMode
import com.dravotix.ancientstar1.core.game.modes.tutorial.TutorialMode_Packer
import com.dravotix.ancientstar1.core.players.RelationType
import com.dravotix.ancientstar1.core.map.Star_Packer
import com.dravotix.ancientstar1.core.util.UnorderedPair
import com.dravotix.serialization.core.references.ReferencePointer
import com.dravotix.serialization.core.session.PackingSession
import com.dravotix.serialization.core.session.UnpackingSession

class GameData_Packer {
    /**
     * Packs a game under "GameData" with the keys fillData reads (and Star_Packer.instantiateGameData and
     * fillData(GameData), which SaveFiles.loadGame uses). The guardians player is made by
     * GameData's constructor, so it is packed first, as an anchor whose "@factory" names this game
     * and "guardians" and no other data; every later pointer to it is that anchor's.
     */
    fun pack(obj: GameData, session: PackingSession): ReferencePointer =
        session.referenceFor(obj, "GameData") { map ->
            val game = resolveObject(obj, null)!!.name
            map["guardians"] = referenceFor(obj.guardians, "Player") { mapOf("@factory" to listOf(game, "guardians")) }
            // Each element becomes a pointer and list order is kept; instantiate rebuilds starMap
            // and mainPlayers in this same order.
            map["starMap"] = obj.starMap.map { Star_Packer().pack(it, session) }
            map["mainPlayers"] = obj.mainPlayers.map { Star_Packer().pack(it, session) }
            map["turn"] = obj.turn
            map["fleets"] = obj.fleets.map { Star_Packer().pack(it, session) }
            map["infiltrators"] = obj.infiltrators.map { Star_Packer().pack(it, session) }
            map["globalNews"] = referenceFor(obj.globalNews, "GlobalNews", GlobalNewsPackAction(GlobalNews_Packer(), obj.globalNews, session))
            // The packer is looked up by the mode's exact runtime class, so a mode class with no
            // entry of its own makes packing throw.
            map["mode"] = (IGameMode_Packer.otherSubclasses[obj.mode.javaClass] ?: throw Exception("No packer for ${obj.mode.javaClass}")).pack(obj.mode, session)
            // Each key is a two-element list of player pointers and each value is the enum
            // ordinal. A relation with ordinal 2 is read back as RelationType.values()[2], so
            // reordering the enum changes what saved data means.
            map["relations"] = obj.relations.entries.associate { (pair, relation) ->
                listOf(Star_Packer().pack(pair.first, session), Star_Packer().pack(pair.second, session)) to relation.ordinal
            }
        }

    companion object {

        @JvmStatic
        @Throws(Exception::class)
        fun fillData(obj: GameData, session: UnpackingSession) {
            // fillData is reached again through globalNews.game below, and this guard stops the
            // same game from being filled twice.
            if (session.fillGuard(obj)) {
                return
            }
            val map = session.getData(obj) as Map<*, *>
            for (star in obj.starMap) {
                Star_Packer.fillData(star, session)
            }
            for (player in obj.mainPlayers) {
                Star_Packer.fillData(player, session)
            }
            // Numbers are read as Number and converted, so any numeric type the session produces
            // for "turn" is accepted.
            obj.turn = (map["turn"] as Number).toInt()
            val fleetsPacked = map["fleets"] as List<*>
            // Every fleet is created and added before any is filled, so a fleet's data can point
            // to a fleet later in the list.
            for (fleet in fleetsPacked.map { fleetPacked ->
                Star_Packer.instantiateFleet(
                    fleetPacked!!,
                    session
                )
            }) {
                // The fleets are appended to the list already on obj, which is not cleared first.
                obj.fleets.add(fleet)
            }
            for (fleet in obj.fleets) {
                Star_Packer.fillData(fleet, session)
            }
            val infiltratorsPacked = map["infiltrators"] as List<*>
            // Infiltrators use the same create-all-then-fill order as fleets.
            for (infiltrator in infiltratorsPacked.map { infiltratorPacked ->
                Star_Packer.instantiateInfiltrator(
                    infiltratorPacked!!,
                    session
                )
            }) {
                obj.infiltrators.add(infiltrator)
            }
            for (infiltrator in obj.infiltrators) {
                Star_Packer.fillData(infiltrator, session)
            }
            val globalNewsPacked = map["globalNews"]!!
            val globalNewsMap =
                session.dereference((globalNewsPacked as ReferencePointer).name) as Map<*, *>
            // The news object may already exist if another pointer reached it first, and in that
            // case it is reused.
            val globalNews = session.getInstance(globalNewsPacked.name) as GlobalNews? ?: run {
                // GlobalNews needs its game at construction. When the packed "game" points at this
                // GameData, instantiate returns the instance already registered.
                val globalNews = GlobalNews(
                    instantiate(
                        globalNewsMap["game"]!!,
                        session
                    )
                )
                session.rememberInstance(globalNews, globalNewsPacked.name)
                globalNews
            }
            // The news fields are restored only the first time the news object is seen.
            if (!session.fillGuard(globalNews)) {
                val globalNewsData = session.getData(globalNews) as Map<*, *>
                // When the news game is obj itself, the guard at the top returns at once.
                fillData(
                    globalNews.game,
                    session
                )
                globalNews.expansionThreshold =
                    (globalNewsData["expansionThreshold"] as Number).toInt()
                globalNews.ancientStarColonized = globalNewsData["ancientStarColonized"] as Boolean
                globalNews.ancientGuardians = (globalNewsData["ancientGuardians"] as Number).toInt()
                val lastAlivePackedPlayers = globalNewsData["lastAlivePlayers"] as List<*>
                // lastAlivePlayers are all created before any is filled, as with fleets.
                for (player in lastAlivePackedPlayers.map { playerPacked ->
                    Star_Packer.instantiatePlayer(
                        playerPacked!!,
                        session
                    )
                }) {
                    globalNews.lastAlivePlayers.add(player)
                }
                for (player in globalNews.lastAlivePlayers) {
                    Star_Packer.fillData(player, session)
                }
                globalNews.nextReportTurn = (globalNewsData["nextReportTurn"] as Number).toInt()
            }
            obj.globalNews = globalNews
            val packedmode = map["mode"]!!
            val modeName = (packedmode as ReferencePointer).name
            val modeMap = session.dereference(modeName) as Map<*, *>
            // Pick the concrete mode type from the packed "@type" tag
            val existingMode: IGameMode? = session.getInstance(modeName) as IGameMode?
            val mode: IGameMode = existingMode ?: run {
                // The "@type" string chooses which concrete mode to build. Only mode types not
                // handled by a branch here go to the name registry.
                val newMode: IGameMode = when (modeMap["@type"]) {
                    "SurvivalMode" -> {
                        val survivalMode: SurvivalMode? = session.getInstance(modeName) as SurvivalMode?
                        survivalMode ?: SurvivalMode().also {
                            session.rememberInstance(it, modeName)
                        }
                    }
                    "NormalMode" -> {
                        val normalMode: NormalMode? = session.getInstance(modeName) as NormalMode?
                        normalMode ?: NormalMode().also {
                            session.rememberInstance(it, modeName)
                        }
                    }
                    "TutorialMode" -> TutorialMode_Packer.instantiateMode(packedmode, session)
                    else -> {
                        // If the name registry has no packer for the type, loading throws.
                        val packer =
                            IGameMode_Packer.subclassPackerNames[modeMap["@type"]] as IIGameMode_Packer?
                                ?: throw Exception("Unknown IGameMode subtype")
                        packer.instantiate(packedmode, session)
                    }
                }
                // The mode is registered under its packed name, so later pointers to it resolve to
                // this instance.
                session.rememberInstance(newMode, modeName)
                newMode
            }
            // The checks run top down, so a mode matching several branches takes the first.
            when (mode) {
                is SurvivalMode -> SurvivalMode_Packer().fillData(mode, session)
                is NormalMode -> NormalMode_Packer().fillData(mode, session)
                is TutorialMode -> TutorialMode_Packer().fillData(mode, session)
                else -> {
                    // As in pack, the fallback packer is found by the mode's exact class.
                    val packer = IGameMode_Packer.otherSubclasses[mode.javaClass] as IIGameMode_Packer?
                        ?: throw Exception("Unknown IGameMode subtype")
                    packer.fillData(mode, session)
                }
            }
            // The mode is set on obj before hook runs, and only after the mode has been filled, so
            // hook sees a complete mode on a game that already holds it.
            obj.mode = mode
            mode.hook(obj)
            val packedrelations = map["relations"] as Map<*, *>
            for (entry in packedrelations) {
                // The key list holds the two player pointers that pack wrote, in order.
                val keypair = entry.key as List<*>
                val key = UnorderedPair(
                    Star_Packer.instantiatePlayer(
                        keypair[0]!!, session
                    ),
                    Star_Packer.instantiatePlayer(
                        keypair[1]!!, session
                    )
                )
                val value = entry.value!!
                // The ordinal indexes RelationType.values(). An index outside the enum's range
                // throws.
                obj.relations[key] = RelationType.values()[(value as Number).toInt()]
            }
            // Players are filled only after every relation entry exists, so a player's data can
            // refer to any relation pair.
            for (entry in obj.relations) {
                Star_Packer.fillData(entry.key.first, session)
                Star_Packer.fillData(entry.key.second, session)
            }
        }


        @JvmStatic
        fun instantiate(packedData: Any, session: UnpackingSession): GameData {
            // packedData must be a ReferencePointer, or the cast fails.
            val map = session.dereference((packedData as ReferencePointer).name) as Map<*, *>
            // A game already created under this name is returned as it is, without being rebuilt.
            return session.getInstance(packedData.name) as GameData? ?: run {
                val gameData = GameData(
                    (map["starMap"]!! as List<*>).map { starData ->
                        Star_Packer.instantiateStar(starData!!, session)
                    }.toList(),
                    (map["mainPlayers"]!! as List<*>).map { playerData ->
                        Star_Packer.instantiatePlayer(playerData!!, session)
                    }.toList()
                )

                // The game is registered before any filling, so the pointers to it found while
                // filling resolve to this object.
                session.rememberInstance(gameData, packedData.name)
                // The guardians player comes from the GameData constructor. Registering it under
                // the anchor's name makes pointers to the anchor resolve to that player instead of
                // a new one.
                session.rememberInstance(
                    gameData.guardians,
                    (map["guardians"]!! as ReferencePointer).name
                )

                // The anchor carries no player data, so the guardians player is passed through the
                // guard here and is not filled later.
                session.fillGuard(gameData.guardians)

                // This return exits instantiate itself from inside run, handing back the new game.
                return gameData
            }
        }
    }
}
