/*
 * Runs image processing in the background for a list of owners. For each owner it loads the image
 * list from the database with ImageUtil and passes it to ImageUtil.processAndSaveImages with the
 * source and destination subfolders. A failure for one owner is printed and sent to Crashlytics,
 * and the loop goes on to the next owner. The worker always reports success.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import android.content.Context
import android.util.Log

import androidx.work.Data
import androidx.work.WorkerParameters

import com.google.firebase.crashlytics.FirebaseCrashlytics

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.BaseForegroundWorker
import ru.beltarel.agrohistory.util.ImageUtil

class SaveImagesToDbWorker(appContext: Context, workerParams: WorkerParameters): BaseForegroundWorker(appContext, workerParams) {

    companion object {
        val TAG: String = SaveImagesToDbWorker::class.java.simpleName
        const val KEY_OWNERS = "owners"
        const val KEY_SRC_FOLDER = "src"
        const val KEY_DST_FOLDER = "dst"

        /**
         * The spread copy turns Array<String> into the Array<String?> that putStringArray takes.
         */
        fun inputData(owners: Array<String>, srcSubFolder: String, dstSubFolder: String): Data {
            return Data.Builder()
                .putAll(inputData())
                .putStringArray(KEY_OWNERS, arrayOf<String?>(*owners))
                .putString(KEY_SRC_FOLDER, srcSubFolder)
                .putString(KEY_DST_FOLDER, dstSubFolder)
                .build()
        }
    }

    override fun getNotificationId(): Int {
        return 2143
    }

    override fun getNotificationTitle(): String {
        return AgrohistoryApp.getStringRes(R.string.background_work_saving_fitan)
    }

    override fun getNotificationMessage(): String {
        return AgrohistoryApp.getStringRes(R.string.background_work_media_processing)
    }

    override suspend fun doWork(): Result {
        // The database and file work runs on the IO dispatcher, and the base doWork runs inside
        // that same context.
        withContext(Dispatchers.IO) {
            super.doWork()

            Log.i(
                TAG,
                "Saving images task started, thread: " + Thread.currentThread().getName()
            )
            // The outer catch covers failures in reading the input outside the per-owner block. If
            // the owner list is missing, nothing is processed.
            try {
                val owners = inputData.getStringArray(KEY_OWNERS)
                if (owners != null) {
                    for (owner in owners) {
                        try {
                            val list = ImageUtil.loadListFromDB(owner)
                            // A missing folder key reaches ImageUtil as null.
                            ImageUtil.processAndSaveImages(list,
                                inputData.getString(KEY_SRC_FOLDER),
                                inputData.getString(KEY_DST_FOLDER)
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                            FirebaseCrashlytics.getInstance().recordException(e)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
            }
            Log.i(
                TAG,
                "Saving images task done, thread: " + Thread.currentThread().getName()
            )
        }
        // Success is returned even when every owner failed, so WorkManager never retries this
        // work.
        return Result.success()
    }

}
