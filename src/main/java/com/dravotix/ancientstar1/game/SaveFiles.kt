package com.dravotix.ancientstar1.game

import android.app.Application
import android.content.Context

import com.dravotix.ancientstar1.core.game.GameData
import com.dravotix.ancientstar1.core.game.GameData_Packer
import com.dravotix.ancientstar1.core.map.Star_Packer
import com.dravotix.ancientstar1.utils.deserializationMapper
import com.dravotix.ancientstar1.utils.deserializeAnchor
import com.dravotix.ancientstar1.utils.serializationMapper
import com.dravotix.serialization.core.session.PackingSession
import com.dravotix.serialization.core.session.UnpackingSession

import org.json.JSONArray
import org.json.JSONObject

/**
 * Сохранения, которые хранятся в папке файлов [context].
 */
class SaveFiles(context: Application) {
    val context: Context = context

    val previews = LinkedHashMap<String, SavePreview>()

    /**
     * Все существующие сохранения.
     */
    val games: ArrayList<SaveInfo> get() {
        // Only regular files whose name contains "save" are listed. If the directory can't be
        // read, the result is an empty list.
        val files = context.filesDir.listFiles { f -> f.name.contains("save") && f.isFile } ?: emptyArray()
        return ArrayList(files.map { SaveInfo(it) })
    }

    /**
     * Загрузить игру из файла сохранения [file].
     * `null`, если сохранение не удалось разобрать.
     */
    fun loadGame(file: String): GameData? {
        val saveFile = context.getFileStreamPath(file)
        // A missing file or text that is no JSON array returns null, like any other bad save.
        try {
            val text = saveFile.readText()

            val arr = JSONArray(text)

            // Layout: index 0 is the version (Int), index 1 is the game data, and index 2 onward
            // are anchors.
            val data = deserializationMapper(arr.get(1))
            val version = arr.get(0) as Int
            // Anchors are upgraded from the stored version before the repo is built.
            val anchors = ViewSaveUpgrader(
                (2..<arr.length()).map { deserializeAnchor(arr.get(it) as JSONObject) },
                version,
                0
            ).upgrade()
            val repo = UnpackingSession(anchors)
            val game = Star_Packer.instantiateGameData(data, repo)
            Star_Packer.fillData(game, repo)
            return game

        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Writes [data] to the save file [file] in the layout [loadGame] reads: the version, the
     * pointer of the packed game, then every anchor. At [VERSION] no upgrade step applies.
     */
    fun saveGame(file: String, data: GameData) {
        val session = PackingSession()
        val root = GameData_Packer().pack(data, session)
        val arr = JSONArray().apply {
            put(VERSION)
            put(serializationMapper(root, "game"))
            session.anchors.values.forEach { put(serializationMapper(it, "")) }
        }
        context.getFileStreamPath(file).writeText(arr.toString())
    }

    companion object {
        /** The save format version written; ViewSaveUpgrader upgrades files older than this. */
        const val VERSION = 118
    }

}
