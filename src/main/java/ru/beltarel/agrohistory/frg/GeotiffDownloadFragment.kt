/*
 * Lets the user filter geotiffs by start date, end date, type and crop field, fetches the matching
 * geotiff info from the server, and lists it in a RecyclerView with per-item and bulk download.
 * One shared GeotiffFilter is changed by the date dialogs, the type spinner and the field spinner,
 * and each change calls loadGeotiffData. That hides the list and starts GeotiffDownloader, and
 * LoadImagesCallback.done later gives the filter to the GeotiffsDownloadAdapter and updates the
 * visibility of the list, the loading text and the bulk-download row. While the adapter downloads,
 * its DownloadStatusCallback locks the filter controls and turns the bulk link into a cancel link.
 */
package ru.beltarel.agrohistory.frg

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import gr.caltalor.michaelprimez.searchablespinner.interfaces.OnItemSelectedListener
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Objects
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.BackButtonListener
import ru.beltarel.agrohistory.commons.adapters.CropfieldSpinnerAdapter
import ru.beltarel.agrohistory.databinding.FragmentGeotiffDownloadBinding
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.net.GeotiffDownloader
import ru.beltarel.agrohistory.net.ServerSync
import ru.beltarel.agrohistory.net.SyncGeotiff
import ru.beltarel.agrohistory.obj.GeotiffSubtype
import ru.beltarel.agrohistory.util.DateDialog

class GeotiffDownloadFragment : Fragment(), BackButtonListener {
    companion object {
        val TAG: String = GeotiffDownloadFragment::class.java.simpleName
    }

    private var _binding: FragmentGeotiffDownloadBinding? = null
    /**
     * Throws once onDestroyView has cleared _binding, so callbacks that can arrive after the view
     * is gone check _binding first.
     */
    private val binding get() = _binding!!
    /**
     * Shared mutable state: every control writes into this instance, and the adapter and the info
     * request read it.
     */
    var filter = SyncGeotiff.GeotiffFilter()

    /**
     * With reloadImmediately set, loadGeotiffData touches binding, so the view must already exist.
     */
    fun setFilter(filter: SyncGeotiff.GeotiffFilter, reloadImmediately: Boolean) {
        this.filter = filter
        if (reloadImmediately) loadGeotiffData()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentGeotiffDownloadBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before the controls below read the filter, so restored dates, type and field
        // are the ones displayed.
        restoreInstanceState(savedInstanceState)
        AgrohistoryApp.getMainActivity()?.setTitle(R.string.geotiff_download)
        binding.textViewDateBeg.text = filter.startDate.format(
            DateTimeFormatter.ofPattern(AgrohistoryApp.getContext().getString(R.string.date_format))
        )
        binding.textViewDateBeg.setOnClickListener { showStartDateDialog() }
        binding.textViewDateEnd.text = filter.endDate.format(
            DateTimeFormatter.ofPattern(AgrohistoryApp.getContext().getString(R.string.date_format))
        )
        binding.textViewDateEnd.setOnClickListener { showEndDateDialog() }
        initGeotiffTypes()

        binding.spnGeotiffField.setDialogMode(true)
        // The spinner is preselected from filter.featureId, and the selection listener is attached
        // only inside the callback, once the spinner is set up.
        CropfieldSpinnerAdapter.initCropfieldSpinner(
            this, binding.spnGeotiffField,
            AgrohistoryApp.getContext().getString(R.string.all_fields),
            filter.featureId, null, false, false
        ) { spnField ->
            spnField.setOnItemSelectedListener(object : OnItemSelectedListener {
                override fun onItemSelected(view: View, position: Int, id: Long) {
                    // A null item or an item without data falls back to an empty featureId before
                    // the reload.
                    filter.featureId = (spnField.adapter.getItem(position) as CropfieldSpinnerAdapter.CropfieldSpinnerItem?)
                        ?.data?.featureId ?: ""
                    loadGeotiffData()
                }

                override fun onNothingSelected() {}
            })
        }

        binding.rvGeotiffsByDate.layoutManager = LinearLayoutManager(AgrohistoryApp.getContext())
        binding.rvGeotiffsByDate.setHasFixedSize(true)
        (binding.rvGeotiffsByDate.itemAnimator as SimpleItemAnimator?)
            ?.setSupportsChangeAnimations(false)
        // getMainActivity is asserted non-null here, so the fragment must be attached to the main
        // activity.
        val adapter = GeotiffsDownloadAdapter(
            AgrohistoryApp.getMainActivity()!!,
            object : GeotiffsDownloadAdapter.DownloadStatusCallback {
                override fun downloadStarted() {
                    // Keeps the UI unchanged if the fragment is no longer attached when a download
                    // starts.
                    if (!isAdded) return
                    binding.textViewDateBeg.isEnabled = false
                    binding.textViewDateEnd.isEnabled = false
                    binding.spnGeotiffType.isEnabled = false
                    binding.spnGeotiffField.isEnabled = false
                    binding.tvDownloadAll.text = Html.fromHtml(
                        AgrohistoryApp.getContext().getString(R.string.geotiff_download_all_cancel),
                        Html.FROM_HTML_MODE_LEGACY
                    )
                    binding.tvDownloadAll.setOnClickListener {
                        (Objects.requireNonNull(binding.rvGeotiffsByDate.adapter) as GeotiffsDownloadAdapter).cancelAll()
                    }
                }

                override fun downloadFinished() {
                    // Downloads can end after the view is destroyed, so both attachment and
                    // binding are checked.
                    if (!isAdded || _binding == null) return
                    binding.textViewDateBeg.isEnabled = true
                    binding.textViewDateEnd.isEnabled = true
                    binding.spnGeotiffType.isEnabled = true
                    binding.spnGeotiffField.isEnabled = true
                    // Recomputes the remaining size after the downloads, so the restored bulk link
                    // shows the smaller total.
                    val adapter2 = binding.rvGeotiffsByDate.adapter as GeotiffsDownloadAdapter
                    binding.tvDownloadAll.text = Html.fromHtml(
                        AgrohistoryApp.getContext()
                            .getString(
                                R.string.geotiff_download_all,
                                getRemainingBytesString(adapter2)
                            ), Html.FROM_HTML_MODE_LEGACY
                    )
                    binding.tvDownloadAll.setOnClickListener { adapter2.downloadAll() }

                    // Once nothing is left to download, the bulk row is hidden.
                    if (adapter2.totalBytesRemaining() == 0L) {
                        binding.layoutDownloadAll.visibility = View.GONE
                    }
                }
            })
        // The filter is given to the adapter before it is attached, so the first item count below
        // reflects it.
        adapter.setFilter(filter)
        binding.rvGeotiffsByDate.adapter = adapter
        // The bulk row shows only for two or more items: with one item it is GONE.
        val moreThanOneRemaining = adapter.getItemCount() >= 2
        val visibility =
            if (moreThanOneRemaining) View.VISIBLE else View.GONE
        binding.layoutDownloadAll.visibility = visibility
        binding.tvDownloadAll.text = Html.fromHtml(
            AgrohistoryApp.getContext()
                .getString(R.string.geotiff_download_all, getRemainingBytesString(adapter)),
            Html.FROM_HTML_MODE_LEGACY
        )
        binding.tvDownloadAll.setOnClickListener { adapter.downloadAll() }
    }

    /**
     * These keys must match the ones read in restoreInstanceState.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSerializable("startDate", filter.startDate)
        outState.putSerializable("endDate", filter.endDate)
        outState.putInt("geotiffType", filter.geotiffType)
        outState.putString("featureId", filter.featureId)
        super.onSaveInstanceState(outState)
    }

    /**
     * A null bundle means a fresh start, so the default or preset filter is kept.
     */
    private fun restoreInstanceState(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) return

        filter.startDate = savedInstanceState.getSerializable("startDate") as LocalDate
        filter.endDate = savedInstanceState.getSerializable("endDate") as LocalDate
        filter.geotiffType = savedInstanceState.getInt("geotiffType")
        // Asserts that featureId was saved, which onSaveInstanceState always does.
        filter.featureId = savedInstanceState.getString("featureId")!!
    }

    /**
     * Cancels every running download in the adapter, then returns false in all cases.
     */
    override fun onBackButtonPressed(): Boolean {
        val adapter2 = binding.rvGeotiffsByDate.adapter as GeotiffsDownloadAdapter
        adapter2.cancelAll()
        return false
    }

    /**
     * Below 1 MiB the size is shown in whole KB, using integer division: 1500 bytes gives 1,
     * 524288 gives 512. From 1048576 bytes up it is shown as a float in MB: 3145728 gives 3.0.
     */
    private fun getRemainingBytesString(adapter2: GeotiffsDownloadAdapter): String {
        val remainingBytes = adapter2.totalBytesRemaining()
        return if (remainingBytes < 1024 * 1024) AgrohistoryApp.getContext().getString(
            R.string.size_kb,
            remainingBytes / 1024
        ) else AgrohistoryApp.getContext().getString(
            R.string.size_mb,
            (remainingBytes.toFloat() / (1024 * 1024).toFloat())
        )
    }

    /**
     * Fills the type spinner from the database types for the current user's client and keeps
     * filter.geotiffType in line with what is selected.
     */
    private fun initGeotiffTypes() {
        val geotiffTypes = AppDb.getInstance().DAO()
            .loadGeotiffTypes(AgrohistoryApp.getCurrentUser().clientId)
        val spnTypeAdapter = ArrayAdapter(
            AgrohistoryApp.getContext(),
            R.layout.spinner_item_narrow,
            geotiffTypes
        )
        spnTypeAdapter.setDropDownViewResource(R.layout.spinner_item)
        binding.spnGeotiffType.adapter = spnTypeAdapter
        // Looks up the index of the filter's type. A type that is not in the list gives -1, and
        // that falls back to the first entry.
        var selected =
            geotiffTypes.withIndex().firstOrNull { it.value.type == filter.geotiffType }?.index
                ?: -1
        if (selected == -1) selected = 0
        binding.spnGeotiffType.setSelection(selected, false)
        // Writes the type that was actually selected back to the filter: a stale type becomes the
        // type at index 0. The list must be non-empty, or get throws.
        filter.geotiffType = geotiffTypes.get(selected).type
        // The listener is attached after the programmatic setSelection, so that preselection does
        // not call the handler here.
        binding.spnGeotiffType.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View,
                    position: Int,
                    id: Long
                ) {
                    filter.geotiffType = geotiffTypes.get(position).type
                    loadGeotiffData()
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
    }

    private fun showStartDateDialog() {
        val cal = Calendar.getInstance()
        // Calendar months start at 0, so a LocalDate in June (monthValue 6) is set as month 5.
        cal.set(
            filter.startDate.year,
            filter.startDate.monthValue - 1,
            filter.startDate.dayOfMonth
        ) // Java Months are 0 based, Java 8 1 based
        // Converts the picked date through year and day of year: 1 February gives day 32, which
        // LocalDate.ofYearDay maps back to 1 February.
        DateDialog(AgrohistoryApp.getMainActivity(), cal) { updated: Calendar ->
            val date = LocalDate.ofYearDay(
                updated.get(Calendar.YEAR),
                updated.get(Calendar.DAY_OF_YEAR)
            )
            filter.startDate = date
            binding.textViewDateBeg.text = filter.startDate.format(
                DateTimeFormatter.ofPattern(
                    AgrohistoryApp.getContext().getString(R.string.date_format)
                )
            )
            loadGeotiffData()
        }
    }

    /**
     * Same as the start dialog, but for endDate and its text view. Neither dialog compares the two
     * dates.
     */
    private fun showEndDateDialog() {
        val cal = Calendar.getInstance()
        cal.set(
            filter.endDate.year,
            filter.endDate.monthValue - 1,
            filter.endDate.dayOfMonth
        ) // Java Months are 0 based, Java 8 1 based
        DateDialog(AgrohistoryApp.getMainActivity(), cal) { updated: Calendar ->
            val date = LocalDate.ofYearDay(
                updated.get(Calendar.YEAR),
                updated.get(Calendar.DAY_OF_YEAR)
            )
            filter.endDate = date
            binding.textViewDateEnd.text = filter.endDate.format(
                DateTimeFormatter.ofPattern(
                    AgrohistoryApp.getContext().getString(R.string.date_format)
                )
            )
            loadGeotiffData()
        }
    }

    /**
     * Puts the screen into a loading state (list invisible, bulk row gone, loading text shown),
     * then starts the info request. A new callback is made each call, and its done restores the
     * UI.
     */
    internal fun loadGeotiffData() {
        binding.rvGeotiffsByDate.visibility = View.INVISIBLE
        binding.tvGeotiffsByDateLoading.text =
            AgrohistoryApp.getContext().getString(R.string.loading_geotiff_info)
        binding.tvGeotiffsByDateLoading.visibility = View.VISIBLE
        binding.layoutDownloadAll.visibility = View.GONE
        GeotiffDownloader.downloadGeotiffsInfo(filter, LoadImagesCallback())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Receives the result of the info request. Only done updates the UI, and the other members
     * give fixed answers or do nothing.
     */
    private inner class LoadImagesCallback : ServerSync.SyncCallbackExt {
        /**
         * Set only through cancel() and reported through isCancelled() to whoever polls this
         * callback.
         */
        private var cancelled = false

        override fun progress(progress: Long) {}
        override fun cancel() {
            cancelled = true
        }

        override fun isCancelled(): Boolean {
            return cancelled
        }

        /**
         * Always reports zero total bytes, and setTotalBytes below discards any total it is given.
         */
        override fun getTotalBytes(): Long {
            return 0L
        }

        override fun setTotalBytes(totalBytes: Long) {}
        override fun syncStageChanged(stageIndex: Int) {}
        override fun setResult(result: Any?) {}
        override fun done(errorMessage: String?) {
            // The view may have been destroyed while the request ran.
            if (_binding == null) return
            // A non-empty message other than "_" is shown in place of the loading text, and the
            // list stays hidden. "_" is handled the same as null or empty.
            if (!errorMessage.isNullOrEmpty() && errorMessage != "_") {
                binding.tvGeotiffsByDateLoading.text = errorMessage
                return
            }
            val downloadAdapter = binding.rvGeotiffsByDate.adapter as GeotiffsDownloadAdapter
            // Gives the adapter the current filter so it rebuilds its items before they are
            // counted.
            downloadAdapter.setFilter(filter)
            // With no items, the loading text stays visible and is replaced by the no-geotiff
            // message.
            if (downloadAdapter.itemCount == 0) {
                binding.tvGeotiffsByDateLoading.text =
                    AgrohistoryApp.getContext().getString(R.string.no_geotiff)
            } else {
                binding.tvGeotiffsByDateLoading.visibility = View.GONE
                binding.rvGeotiffsByDate.visibility = View.VISIBLE
            }
            // The bulk row needs both bytes left and at least two items: 3 items with 0 bytes
            // left, or 1 item with bytes left, both leave it GONE.
            if (downloadAdapter.totalBytesRemaining() > 0L) {
                binding.layoutDownloadAll.visibility =
                    if (downloadAdapter.itemCount >= 2) View.VISIBLE else View.GONE
                if (downloadAdapter.itemCount >= 2) {
                    binding.tvDownloadAll.text = Html.fromHtml(
                        AgrohistoryApp.getContext().getString(
                            R.string.geotiff_download_all,
                            getRemainingBytesString(downloadAdapter)
                        ), Html.FROM_HTML_MODE_LEGACY
                    )
                }
            } else {
                binding.layoutDownloadAll.visibility = View.GONE
            }
        }
    }
}
