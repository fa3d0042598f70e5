/*
 * Saves and restores NormalMode with the session-based packing library, registered under the type
 * name NormalMode. Unpacking runs in two steps. instantiateMode creates or reuses the instance for
 * a pointer, and fillData then restores the scores map, rebuilding each player key through
 * Star_Packer. pack writes the scores as a map from player pointer to Float.
 */
package com.dravotix.ancientstar1.core.game.modes

import com.dravotix.serialization.core.session.UnpackingSession

import com.dravotix.serialization.core.session.PackingSession
import com.dravotix.ancientstar1.core.map.Star_Packer
import com.dravotix.serialization.core.references.ReferencePointer

class NormalMode_Packer : IIGameMode_Packer {
    override fun objType(): Class<*> {
        return NormalMode::class.java
    }

    override fun instantiate(o: Any, repo: UnpackingSession): IGameMode {
        return instantiateMode(o, repo)
    }

    override fun fillData(
        obj: IGameMode,
        repo: UnpackingSession
    ) {
        return fillData(obj as NormalMode, repo)
    }

    fun instantiateMode(o: Any, repo: UnpackingSession): NormalMode {
        val id = (o as ReferencePointer).name

        // The cast fails unless the pointer resolves to a map of packed data.
        repo.dereference(id) as Map<*, *>

        // An instance already created for this id is returned, so repeated pointers resolve to the
        // same object.
        var instance = repo.getInstance(id)
        if(instance != null)
            return instance as NormalMode

        instance = NormalMode()

        repo.rememberInstance(instance, id)
        return instance
    }

    fun fillData(obj: NormalMode, repo: UnpackingSession) {
        val scores = obj.scores
        if(repo.fillGuard(obj)) return

        val data = repo.getData(obj) as Map<String, Any>

        val packedScores = data.get("scores")!! as Map<*,*>
        for(key in packedScores.keys) {
            val score = packedScores[key]!!
            val scores_index = key!!

            // Each key is a player pointer. The player is instantiated and its data remembered
            // now, but it is filled only after the loop.
            val player = Star_Packer.instantiatePlayer(scores_index, repo)
            repo.rememberData(player, scores_index)
            // A packed score can come back as any Number, so it is narrowed to Float.
            scores[player] = (score as Number).toFloat()
        }

        // Players are filled only once every score key has been turned into an instance.
        for(player in scores.keys) {
            Star_Packer.fillData(player, repo)
        }
    }

    override fun pack(
        obj: IGameMode,
        session: PackingSession
    ): ReferencePointer {
        return pack(obj as NormalMode, session)
    }

    override fun typeName(): String {
        return "NormalMode"
    }

    fun pack(obj: NormalMode, session: PackingSession): ReferencePointer {
        return session.referenceFor(obj, typeName(), { packData ->
            val scores = obj.scores
            // Saved as a map from each player's pointer to its Float score.
            packData["scores"] = buildMap{
                scores.keys.forEach {
                    val key = Star_Packer().pack(it, session)
                    val value = scores[it]!!
                    put(key, value)
                }
            }
        })
    }
}
