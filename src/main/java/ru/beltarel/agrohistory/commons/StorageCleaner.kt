/*
 * Deletes full-size media files that are no longer needed, on a background coroutine started by
 * clearStorage. It first waits until the app reports a current user, then reads the retention age
 * in days. It lists the non-thumbnail files in the fitan, control_acts and writeoff media folders
 * and checks each one against its database records. A file is removed when it has no records at
 * all, or when every record has dbStatus 2 and the file is at least as old as the retention age.
 */
package ru.beltarel.agrohistory.commons

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.time.Duration
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.MediaFile

class StorageCleaner {
    companion object {
        val TAG: String = StorageCleaner::class.java.simpleName

        fun clearStorage() {
            // Runs on Dispatchers.IO so that the polling, directory listing and database queries
            // stay off the main thread; the caller returns at once.
            MainScope().launch(Dispatchers.IO) {

                // Пока текущий пользователь не установлен, ждём...
                while (!AgrohistoryApp.currentUserIsSet())
                    // Polls every 3 seconds with no upper limit, so cleanup never starts if no
                    // user is ever set.
                    delay(3000)

                try {
                    // The preference stores an index into this resource array, not a day count;
                    // the default index is 1.
                    val storeMediaIntervals = AgrohistoryApp.getIntArrayRes(R.array.store_media_values)
                    val storeMedia = AgrohistoryApp.prefs.getInt("store_media_period", 1)
                    val storeMediaAge: Int
                    // An index outside the array falls back to 7 days; for example, a stored 5
                    // with a three-entry array gives 7.
                    if (storeMedia in 0..storeMediaIntervals.lastIndex)
                        storeMediaAge = storeMediaIntervals[storeMedia]
                    else
                        storeMediaAge = 7
                    // An age above 9999 days ends the job here, before any file is listed or
                    // deleted.
                    if (storeMediaAge > 9999)
                        return@launch

                    Log.i(TAG, "Clearing fitoanalizes media files older than $storeMediaAge days")
                    // listFiles returns null when the folder is missing, so that case becomes an
                    // empty array; any name containing "thumb" is skipped.
                    val ft = File(MediaFile.fullMediaPath("fitan")).listFiles { _, name -> name.contains("thumb").not() } ?: emptyArray()
                    val ca = File(MediaFile.fullMediaPath("control_acts")).listFiles { _, name -> name.contains("thumb").not() } ?: emptyArray()
                    val wo = File(MediaFile.fullMediaPath("writeoff")).listFiles { _, name -> name.contains("thumb").not() } ?: emptyArray()
                    val allMediaFiles = ft + ca + wo
                    Log.i(TAG, "Found ${allMediaFiles.size} full-sized media files on disk")
                    // Удаляем файлы, для которых нет записей в БД, а также файлы старше срока хранения,
                    // все записи которых помечены как удалённые (dbStatus == 2).
                    var deletedSize = 0L
                    var deletedFiles = 0
                    allMediaFiles.forEach { file ->
                        val dao = AppDb.getInstance().DAO()
                        val fileInfos = dao.loadFileInfosForPath(file.absolutePath)
                        // A file is kept only if it has records and at least one is not marked 2
                        // or it is younger than the age; for example, a file modified 10 days ago
                        // with all records at 2 and an age of 7 fails both tests (10 is not below
                        // 7) and is deleted. toDays truncates, so 6.9 days counts as 6.
                        if (fileInfos.isNotEmpty()
                            && (fileInfos.firstOrNull { it.dbStatus != 2 } != null
                                    || Duration.between(
                                Instant.ofEpochMilli(file.lastModified()),
                                Instant.now()
                            ).toDays() < storeMediaAge)
                        ) {
                            // файл ещё нужен, оставляем
                        } else {
                            // The size is read before deletion, because a deleted file reports
                            // length 0; the counters change only when delete succeeds.
                            val fileSize = file.length()
                            if (file.delete()) {
                                deletedFiles++
                                deletedSize += fileSize
                            }
                        }
                    }
                    if (allMediaFiles.isNotEmpty())
                        // Integer division rounds down, so 3,500,000 bytes is logged as 3 Mb.
                        Log.i(TAG, "Deleted ${deletedFiles} media files (${deletedSize / 1024 / 1024} Mb)")
                    Log.i(TAG, "Clearing media files done.")
                } catch (e: Exception) {
                    // Any exception stops the rest of the loop; files already deleted stay
                    // deleted.
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        }
    }
}
