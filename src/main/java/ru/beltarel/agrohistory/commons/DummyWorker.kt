/*
 * A WorkManager worker that does no work and reports success as soon as it runs.
 */
package ru.beltarel.agrohistory.commons

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

class DummyWorker(appContext: Context, workerParams: WorkerParameters)
    : Worker(appContext, workerParams) {

    override fun doWork(): Result {
        return Result.success()
    }
}
