package com.dravotix.ancientstar1.game

import android.app.Application
import android.content.Context

import androidx.emoji2.text.MetadataRepo
import androidx.transition.ViewGroupUtils

import com.dravotix.ancientstar1.core.game.GameData
import com.dravotix.ancientstar1.core.map.Star_Packer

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
    fun getGames(): ArrayList<SaveInfo> {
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
        // The file read and the top-level JSON parse sit outside the try, so a missing file or
        // non-array text throws instead of returning null.
        val text = saveFile.readText()

        val arr = JSONArray(text)

        try {
            // Layout: index 0 is the version (Int), index 1 is the game data, and index 2 onward
            // are anchors.
            val data = ViewGroupUtils.deserializationMapper(arr.get(1))
            val version = arr.get(0) as Int
            // Anchors are upgraded from the stored version before the repo is built.
            val anchors = ViewSaveUpgrader(
                (2..<arr.length()).map { ViewGroupUtils.deserializeAnchor(arr.get(it) as JSONObject) },
                version,
                0
            ).upgrade()
            val repo = MetadataRepo(anchors)
            val game = Star_Packer.instantiate_6(data, repo)
            Star_Packer.fillData(game, repo)
            return game

        } catch (e: Exception) {
            return null
        }
    }

}
