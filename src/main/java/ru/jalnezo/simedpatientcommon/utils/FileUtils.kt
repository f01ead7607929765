package ru.jalnezo.simedpatientcommon.utils

import java.io.File

class FileUtils {
    companion object {
        /**
         * Удаляет папку со всем содержимым.
         */
        fun removeDirectory(dir: File): Boolean = dir.deleteRecursively()
    }
}
