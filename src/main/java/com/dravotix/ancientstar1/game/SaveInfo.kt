package com.dravotix.ancientstar1.game

import java.io.File

/**
 * Файл сохранения.
 */
class SaveInfo(
    file: File
) {
    /**
     * Наименование файла.
     */
    val fileName = file.name
    /**
     * Дата последней модификации от системы.
     */
    val modificationDate = file.lastModified()
}
