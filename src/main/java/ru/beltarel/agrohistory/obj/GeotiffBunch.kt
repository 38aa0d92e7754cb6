/*
 * Groups Geotiff items that share one date and reports how many of them, and how many bytes,
 * already have files present. The count and size caches use -1 to mean "not computed" and are
 * filled lazily by checking fileExists on each item. The list of items with files has its own
 * dirty flag. setDirty resets all three, so it must be called after files change for later queries
 * to check again.
 */
package ru.beltarel.agrohistory.obj

import java.time.LocalDate

class GeotiffBunch(var date: LocalDate) : Cloneable {
    val geotiffs: ArrayList<Geotiff> = arrayListOf()
    private var existingFilesCountCache: Int = -1 // кэш для количества загруженных файлов
    private var existingFilesSizeCache: Int = -1 // аналогично, только для размера всех файлов
    private var existingFilesDirty: Boolean = true // признак того, что список загруженных geotiffs устарел
    private val existingGeotiffs = arrayListOf<Geotiff>()
    var downloading = false
    var awaitingDownload = false
    fun isDownloading() = downloading
    fun isAwaitingDownload() = awaitingDownload

    /**
     * super.clone makes a shallow copy, so the clone shares the geotiffs and existing lists with
     * this bunch.
     */
    override fun clone(): Any {
        return super.clone()
    }

    val isEmpty get() = geotiffs.isEmpty()

    fun addGeotiff(geotiff: Geotiff) {
        geotiffs.add(geotiff)
    }

    fun addGeotiffs(geotiffs: List<Geotiff>) {
        this.geotiffs.addAll(geotiffs)
    }

    fun count() = geotiffs.size

    fun filesSize(): Int = geotiffs.sumOf { it.fileSize }

    /**
     * Sums fileSize only over items whose file exists; for example, sizes 10, 20 and 30 with the
     * middle file missing give 40, which stays cached until a reset.
     */
    fun existingFilesSize(): Int {
        if (existingFilesSizeCache != -1) {
            return existingFilesSizeCache
        }
        existingFilesSizeCache = 0
        geotiffs.forEach {
            if (it.fileExists()) {
                existingFilesSizeCache += it.fileSize
            }
        }
        return existingFilesSizeCache
    }

    fun filesCount() = geotiffs.size

    fun existingFilesCount(): Int {
        if (existingFilesCountCache != -1) {
            return existingFilesCountCache;
        }
        existingFilesCountCache = 0
        geotiffs.forEach {
            if (it.fileExists()) {
                existingFilesCountCache++
            }
        }
        return existingFilesCountCache
    }

    /**
     * Resets the count and size caches so they are recomputed from disk on next use. The
     * list from getExistingGeotiffs is not rebuilt.
     */
    fun markGeotiffAsExisting(it: Geotiff) {
        if (it.fileExists()) {
            existingFilesCountCache = -1
            existingFilesSizeCache = -1
        }
    }


    /**
     * For a non-empty bunch exactly one of these three is true, and for an empty bunch all three
     * are false; for example, 2 of 3 files present makes only someFilesExist true.
     */
    fun allFilesExist() = !isEmpty && existingFilesCount() == count()
    fun someFilesExist() = !isEmpty && existingFilesCount() > 0 && existingFilesCount() < count()
    fun noFilesExist() = !isEmpty && existingFilesCount() == 0

    /**
     * Returns the same internal list instance every time and rebuilds it only while the dirty flag
     * is set.
     */
    fun getExistingGeotiffs() : ArrayList<Geotiff> {
        if (existingFilesDirty) {
            existingGeotiffs.clear()
            geotiffs.forEach {
                if (it.fileExists()) {
                    existingGeotiffs += it
                }
            }
            existingFilesDirty = false
        }
        return existingGeotiffs
    }

    /**
     * The new bunch keeps the same date and starts with unset caches, so its counts are computed
     * on their own.
     */
    fun filterByFeatureId(featureId: String): GeotiffBunch {
        val result = GeotiffBunch(date)
        result.geotiffs.addAll(geotiffs.filter { it.featureId == featureId })
        return result
    }

    fun setDirty() {
        existingFilesCountCache = -1
        existingFilesSizeCache = -1
        existingFilesDirty = true
    }
}
