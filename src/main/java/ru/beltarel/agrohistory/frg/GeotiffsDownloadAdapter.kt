/*
 * Lists geotiff bunches, one row per calendar date, in a RecyclerView and drives their downloads
 * through GeotiffDownloader. setFilter calls GeotiffDownloader.removeAll, reloads matching records
 * from the database and groups them into one GeotiffBunch per date. onBindViewHolder works out
 * each row's icons, sizes and progress ring from that bunch's file and queue state. The callback
 * registered in init redraws a row when its bunch changes status, and it passes start and finish
 * events on to the caller's DownloadStatusCallback. Row taps, downloadAll and cancelAll all add to
 * or clear the same GeotiffDownloader queue.
 */
package ru.beltarel.agrohistory.frg

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.time.LocalDate
import java.time.format.DateTimeFormatter

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.net.GeotiffDownloader
import ru.beltarel.agrohistory.net.SyncGeotiff
import ru.beltarel.agrohistory.obj.GeotiffBunch

/**
 * downloadStatusCallback is not stored as a field; only the GeotiffDownloader callback set up in
 * init captures it.
 */
class GeotiffsDownloadAdapter(private val context: Activity,
                              downloadStatusCallback: DownloadStatusCallback): RecyclerView.Adapter<GeotiffsDownloadAdapter.RowHolder>() {

    /**
     * Looks up every child view once, when the row is created, so binding does not repeat the
     * findViewById calls.
     */
    class RowHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var txtGeotiffDate: TextView
        lateinit var txtGeotiffCount: TextView
        lateinit var txtGeotiffCountDone: TextView
        lateinit var txtGeotiffSize: TextView
        lateinit var txtGeotiffSizeDone: TextView
        lateinit var ivGeotiffDownload: ImageView
        lateinit var ivGeotiffDownloadDone: ImageView
        lateinit var pbGeotiffDownloading: ProgressBar
        lateinit var pbGeotiffAwaitingDownload: ProgressBar
        /**
         * Set to the bunch most recently bound to this row.
         */
        var geotiffs: GeotiffBunch? = null

        init {
            txtGeotiffDate = itemView.findViewById(R.id.txtGeotiffDate)
            txtGeotiffCount = itemView.findViewById(R.id.txtGeotiffCount)
            txtGeotiffCountDone = itemView.findViewById(R.id.txtGeotiffCountDone)
            txtGeotiffSize = itemView.findViewById(R.id.txtGeotiffSize)
            txtGeotiffSizeDone = itemView.findViewById(R.id.txtGeotiffSizeDone)
            ivGeotiffDownload = itemView.findViewById(R.id.ivGeotiffDownload)
            ivGeotiffDownloadDone = itemView.findViewById(R.id.ivGeotiffDownloadDone)
            pbGeotiffDownloading = itemView.findViewById(R.id.pbGeotiffDownloading)
            pbGeotiffAwaitingDownload = itemView.findViewById(R.id.pbGeotiffAwaitingDownload)
        }
    }
    /**
     * Row order follows geotiffsMap.values from the last setFilter call; getData hands out this
     * same list.
     */
    private val data: ArrayList<GeotiffBunch> = arrayListOf()

    interface DownloadStatusCallback {
        fun downloadStarted()
        fun downloadFinished()
    }
    init {
        GeotiffDownloader.setCallback(object: GeotiffDownloader.DownloadStatusCallback {
            override fun onStatusChanged(geotiffBunch: GeotiffBunch) {
                // indexOf compares by equals and returns -1 when the bunch is not among the
                // current rows, for example after setFilter has replaced them.
                notifyItemChanged(data.indexOf(geotiffBunch))
            }

            override fun downloadStarted() {
                downloadStatusCallback.downloadStarted()
            }

            override fun downloadFinished() {
                downloadStatusCallback.downloadFinished()
            }
        })
    }

    fun setFilter(filter: SyncGeotiff.GeotiffFilter) {
        // The queue is emptied before the rows are cleared, so downloads for bunches that are no
        // longer listed are dropped.
        GeotiffDownloader.removeAll()
        data.clear()
        try {
            val df = DateTimeFormatter.ofPattern("yyyy-MM-dd")
            // An unset field or type (null) matches any
            val featureId = if(filter.featureId.isNotEmpty()) filter.featureId else null
            val geotiffType = if(filter.geotiffType != 0) filter.geotiffType else null
            val curLayerId = AgrohistoryApp.currentUser.currentLayerAsSqlLike
            // The end bound is the day after endDate: an endDate of the 10th is passed as the
            // 11th, in yyyy-MM-dd form.
            val geotiffs = AppDb.instance.DAO().loadGeotiffsForDateRange(filter.startDate.format(df), filter.endDate.plusDays(1L).format(df),
                    AgrohistoryApp.currentUser.clientId, featureId, geotiffType, curLayerId)

            // mutableMapOf keeps insertion order, so rows appear in the order in which each date
            // first occurs in the query result.
            val geotiffsMap = mutableMapOf<LocalDate, GeotiffBunch>()
            for(geotiff in geotiffs) {
                // toLocalDate drops the time of day, so records from the same day share one bunch.
                if(!geotiffsMap.containsKey(geotiff.date.toLocalDate()))
                    geotiffsMap[geotiff.date.toLocalDate()] = GeotiffBunch(geotiff.date.toLocalDate())
                geotiffsMap[geotiff.date.toLocalDate()]!!.addGeotiff(geotiff)
            }
            data.addAll(geotiffsMap.values)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        notifyDataSetChanged()
    }

    fun getData(): List<GeotiffBunch> {
        return data
    }

    /**
     * Bunches whose files are all present are skipped; the rest are passed to the downloader even
     * if they are already queued.
     */
    fun downloadAll() {
        for(geotiffBunch in data) {
            if(!geotiffBunch.allFilesExist())
                GeotiffDownloader.download(geotiffBunch)
        }
    }

    fun cancelAll() {
        GeotiffDownloader.removeAll()
    }

    /**
     * Sums the missing bytes per bunch; for example, a 5 MB bunch with 2 MB already on disk adds 3
     * MB.
     */
    fun totalBytesRemaining(): Long {
        var ret: Long = 0
        for(geotiffBunch in data)
            ret += geotiffBunch.filesSize() - geotiffBunch.existingFilesSize()

        return ret
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        val inflater = context.layoutInflater
        val layoutView = inflater.inflate(R.layout.geotiff_download_list_item, parent, false)
        return RowHolder(layoutView)
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val geotiffBunch = data[position]
        holder.geotiffs = geotiffBunch

        holder.pbGeotiffDownloading.visibility = View.GONE
        holder.txtGeotiffDate.text = geotiffBunch.date.format(DateTimeFormatter.ofPattern(context.getString(R.string.date_format)))
        holder.txtGeotiffCount.text = context.getString(R.string.geotiff_count, geotiffBunch.geotiffs.size)
        // A size of 500 bytes uses size_bytes, 2048 gives 2 through integer division in size_kb,
        // and 3,145,728 gives 3.0 in size_mb.
        if(geotiffBunch.filesSize() < 1024)
            holder.txtGeotiffSize.text = context.getString(R.string.size_bytes, geotiffBunch.filesSize())
        else if(geotiffBunch.filesSize() < 1024*1024)
            holder.txtGeotiffSize.text = context.getString(R.string.size_kb, geotiffBunch.filesSize() / 1024)
        else {
            holder.txtGeotiffSize.text = context.getString(R.string.size_mb,
                    geotiffBunch.filesSize().toFloat() / 1024f / 1024f)
        }
        holder.ivGeotiffDownloadDone.visibility = if(geotiffBunch.allFilesExist()) View.VISIBLE else View.INVISIBLE
        // The ring shows while the bunch is downloading, or when it is partly on disk but not
        // queued, which is the paused state.
        holder.pbGeotiffDownloading.visibility = if(geotiffBunch.isDownloading() || (geotiffBunch.someFilesExist() && !geotiffBunch.isAwaitingDownload())) View.VISIBLE else View.INVISIBLE
        holder.pbGeotiffAwaitingDownload.visibility = if(geotiffBunch.isAwaitingDownload()) View.VISIBLE else View.INVISIBLE
        holder.ivGeotiffDownload.visibility = if(geotiffBunch.noFilesExist() && !geotiffBunch.isAwaitingDownload() && !geotiffBunch.isDownloading()) View.VISIBLE else View.INVISIBLE
        // A queued bunch has no real progress yet, so the ring spins without a value.
        holder.pbGeotiffDownloading.isIndeterminate = geotiffBunch.isAwaitingDownload()
        if(geotiffBunch.someFilesExist() && !geotiffBunch.isAwaitingDownload())
            // The value is an integer percentage: 3 of 8 files gives 300 / 8 = 37.
            holder.pbGeotiffDownloading.progress = geotiffBunch.existingFilesCount() * 100 / geotiffBunch.filesCount()
        if(geotiffBunch.isDownloading())
            // The drawable tells an active download apart from a partial download that is not
            // running.
            holder.pbGeotiffDownloading.progressDrawable = AgrohistoryApp.getDrawableRes(R.drawable.circle_progress_active)
        else
            holder.pbGeotiffDownloading.progressDrawable = AgrohistoryApp.getDrawableRes(R.drawable.circle_progress_suspended)
        holder.txtGeotiffCountDone.visibility = if(geotiffBunch.someFilesExist()) View.VISIBLE else View.GONE
        // The done count and the done size are always shown or hidden together.
        holder.txtGeotiffSizeDone.visibility = holder.txtGeotiffCountDone.visibility
        if(geotiffBunch.someFilesExist()) {
            holder.txtGeotiffCountDone.text = "(${geotiffBunch.existingFilesCount()})"
            // There is no bytes branch here, so 700 bytes already on disk shows as 0 KB.
            if(geotiffBunch.existingFilesSize() < 1024 * 1024)
                holder.txtGeotiffSizeDone.text = "(" + context.getString(R.string.size_kb, geotiffBunch.existingFilesSize() / 1024) + ")"
            else {
                holder.txtGeotiffSizeDone.text = "(" + context.getString(R.string.size_mb,
                        geotiffBunch.existingFilesSize().toFloat() / 1024f / 1024f) + ")"
            }
        }

        // Listeners are reset on every bind, so each closure captures the bunch now shown, not one
        // from a recycled row.
        holder.ivGeotiffDownload.setOnClickListener {
            GeotiffDownloader.download(geotiffBunch)
        }
        // Tapping the ring toggles the bunch: it is removed from the queue while downloading, and
        // otherwise it is queued again.
        holder.pbGeotiffDownloading.setOnClickListener {
            if(geotiffBunch.isDownloading()) {
                GeotiffDownloader.remove(geotiffBunch)
            }
            else {
                GeotiffDownloader.download(geotiffBunch)
            }
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

}
