/*
 * Builds the settings screen. onViewCreated reads stored values from the app-wide
 * SharedPreferences and from the current user's settings, sets each switch, spinner and slider to
 * match, and attaches listeners that write changes back as soon as they happen. Some changes reach
 * further: switching farm type resets caches and map data and reloads the main activity, changing
 * the server address logs the user out, and changing the fitan cropfield filter resets a modified
 * id. Slider changes are only flagged, and onDestroy acts on those flags. The view binding exists
 * only between onCreateView and onDestroy, so delayed callbacks check it before use.
 */
package ru.beltarel.agrohistory

import android.app.AlertDialog
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment

import gr.caltalor.michaelprimez.searchablespinner.interfaces.OnItemSelectedListener

import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime

import ru.beltarel.agrohistory.commons.StorageCleaner
import ru.beltarel.agrohistory.commons.adapters.CropfieldSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.LayerSpinnerAdapter
import ru.beltarel.agrohistory.databinding.FragmentSettingsBinding
import ru.beltarel.agrohistory.databinding.LayerEditLayoutBinding
import ru.beltarel.agrohistory.db.T
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.map.MapAreas
import ru.beltarel.agrohistory.net.ServerSync
import ru.beltarel.agrohistory.obj.Directory
import ru.beltarel.agrohistory.obj.Fitoanalyze
import ru.beltarel.agrohistory.obj.Layer
import ru.beltarel.agrohistory.util.U
import ru.beltarel.agrohistory.util.createTechnicalReport
import ru.beltarel.agrohistory.util.fillLayersSpinner
import ru.beltarel.agrohistory.util.toTimeString

class SettingsFragment : Fragment() {

    /**
     * Backing field for the view binding. It is non-null only from onCreateView until onDestroy,
     * which is why the delayed handlers in initLayersList test it for null.
     */
    private var _binding: FragmentSettingsBinding? = null

    /**
     * Throws if read while _binding is null, so only use it while the view exists.
     */
    private val binding get() = _binding!!
    /**
     * Assigned at the start of onViewCreated from AgrohistoryApp.prefs. Any listener that runs
     * before then would throw.
     */
    private lateinit var prefs: SharedPreferences
    /**
     * Set when the user moves the media storage slider. onDestroy then calls
     * StorageCleaner.clearStorage once, rather than once for every slider step.
     */
    private var storePeriodHasChanged = false
    /**
     * Same pattern for the sync period slider. onDestroy calls ServerSync.runPeriodicSync once if
     * this flag is set.
     */
    private var syncPeriodHasChanged = false

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        activity?.setTitle(R.string.menuSettings)
        // attachToRoot is false because the fragment manager attaches the returned root view
        // itself.
        _binding = FragmentSettingsBinding.inflate(inflater, container, false)
        return binding.root

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Must come before any listener below reads or writes prefs.
        prefs = AgrohistoryApp.prefs

        binding.tvServerAddressInput.text = AgrohistoryApp.serverAddr

        // The switch is looked up by id and asserted non-null, so a layout without swSyncAgroper
        // crashes here. The notify switch's visibility follows this switch, both at start and on
        // each toggle.
        view.findViewById<SwitchCompat>(R.id.swSyncAgroper)!!.let { sw ->
            sw.isChecked = prefs.getBoolean("do_sync_agroper", false)
            setAgroperSettingsVisible(sw.isChecked)
            sw.setOnCheckedChangeListener { _, isChecked ->
                prefs.edit().remove("do_sync_agroper").apply()
                prefs.edit().putBoolean("do_sync_agroper", isChecked).apply()
                setAgroperSettingsVisible(isChecked)
            }
        }

        // Defaults to true, so notifications stay on until the user turns them off.
        binding.swNotifyAgroper.let { sw ->
            sw.isChecked = prefs.getBoolean("notify", true)
            sw.setOnCheckedChangeListener { _, isChecked ->
                prefs.edit().putBoolean("notify", isChecked).apply()
            }
        }

        // Toggling farm type stores the "gardening" flag first. It then clears everything built
        // for the previous mode: object caches, map manager contents, map areas in the database,
        // drawer item visibility and cached map states. Last, it reloads the main activity.
        view.findViewById<SwitchCompat>(R.id.swFarmType)!!.let { sw ->
            sw.isChecked = AgrohistoryApp.prefs.getBoolean("gardening", false)

            sw.setOnCheckedChangeListener { _, isChecked ->
                AgrohistoryApp.prefs.edit().putBoolean("gardening", isChecked).apply()
                AgrohistoryApp.objectsCache.resetAllCaches()
                AgrohistoryApp.mapManager.clear()
                MapAreas.deleteAreasFromDb(true)
                AgrohistoryApp.mainActivity?.let { mainActivity ->
                    mainActivity.setupDrawerItemsVisibility()
                    mainActivity.mapStatesCache?.clear()
                    mainActivity.tryReload(false)
                }
            }
        }

        binding.spinSyncFitanCropfields.setDialogMode(true)
        // The boolean is stored under the key "fitan_sync_date". Toggling it shows or hides the
        // dependent fitan options through setFitanSettingsVisible.
        binding.swSyncFitan.let { sw ->
            sw.isChecked = prefs.getBoolean("fitan_sync_date", false)
            sw.setOnCheckedChangeListener { _, isChecked ->
                prefs.edit().remove("fitan_sync_date").apply()
                prefs.edit().putBoolean("fitan_sync_date", isChecked).apply()
                setFitanSettingsVisible(isChecked)
            }
        }
        binding.swFitanTaskNotify.let { sw ->
            sw.isChecked = prefs.getBoolean("fitan_task_notify", true)
            sw.setOnCheckedChangeListener { _, isChecked ->
                prefs.edit().putBoolean("fitan_task_notify", isChecked).apply()
            }
        }

        binding.swGeometryChangeNotify.let { sw ->
            sw.isChecked = prefs.getBoolean("geometry_change_notify", false)
            sw.setOnCheckedChangeListener { _, isChecked ->
                prefs.edit().putBoolean("geometry_change_notify", isChecked).apply()
            }
        }

        // The stored setting is the position in this list, not the label. Reordering the list
        // therefore changes which tab an existing setting points to. For example, a stored 3
        // selects the disease tab.
        binding.spnDefaultFitanPage.adapter =
                ArrayAdapter(
                        binding.spnDefaultFitanPage.context,
                        R.layout.spinner_item_middle,
                        listOf(
                                AgrohistoryApp.getStringRes(R.string.fitan_tab_info),
                                AgrohistoryApp.getStringRes(R.string.fitan_tab_params),
                                AgrohistoryApp.getStringRes(R.string.fitan_tab_extra_params),
                                AgrohistoryApp.getStringRes(R.string.fitan_tab_disease),
                                AgrohistoryApp.getStringRes(R.string.fitan_tab_weed),
                                AgrohistoryApp.getStringRes(R.string.fitan_tab_vermin)
                        )
                )
        // A default of 0 selects the info tab for users who never chose one. Passing false
        // disables the selection animation.
        binding.spnDefaultFitanPage.setSelection(AgrohistoryApp.currentUser.getSettingsItem("fitan_default_tab", 0), false)
        binding.spnDefaultFitanPage.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    AgrohistoryApp.currentUser.setSettingsItem("fitan_default_tab", position)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }

        setFitanSettingsVisible(binding.swSyncFitan.isChecked)

        // When Fitoanalyze.accessOnlyMine() is true, the switch is forced on and disabled, so the
        // user cannot leave "only mine". Otherwise it shows the stored user setting, which
        // defaults to false.
        binding.swSyncMyFitan.isChecked =
                Fitoanalyze.accessOnlyMine() ||
                        AgrohistoryApp.currentUser.getSettingsItem("fitan_sync_my", false)
        binding.swSyncMyFitan.isEnabled = !Fitoanalyze.accessOnlyMine()
        binding.swSyncMyFitan.setOnCheckedChangeListener { _, isChecked ->
            AgrohistoryApp.currentUser.setSettingsItem("fitan_sync_my", isChecked)
        }

        // The user setting holds space-separated feature ids. The trailing lambda maps them to
        // cropfield ids for the adapter's checked state. Ids the cache cannot resolve become ""
        // and are filtered out. For example, with "f1 f2" stored and only f1 known, one item ends
        // up checked.
        CropfieldSpinnerAdapter.initCropfieldSpinner(
                this,
                binding.spinSyncFitanCropfields,
                AgrohistoryApp.getStringRes(R.string.all_fields),
                "",
                null,
                true
        ) { spin ->
            (spin.adapter as CropfieldSpinnerAdapter).
                setCheckedItems(
                    AgrohistoryApp.currentUser.getSettingsItem("fitan_sync_cropfields", "").split(" ")
                        .map { AgrohistoryApp.objectsCache.getCropfieldByFeatureId(it)?.cropfieldId ?: "" }
                        .filter { it.isNotBlank() }
                        .toTypedArray()
                )
            spin.setSelectedItem(-1)
            spin.setOnItemSelectedListener(object : OnItemSelectedListener {
                override fun onItemSelected(view: View, position: Int, id: Long) {
                    // Blank parts are dropped so that an empty stored string compares equal to an
                    // empty list of new ids.
                    val oldIds = AgrohistoryApp.currentUser.getSettingsItem("fitan_sync_cropfields", "").
                        split(" ").filter { it.isNotBlank() }
                    // If every item is checked, an empty list is stored, which means no filter,
                    // just like the "all fields" label. Otherwise the checked cropfield GUIDs are
                    // converted back to feature ids, the reverse of the mapping used when the
                    // spinner is filled. For example, with all five fields checked, "" is stored.
                    val newIds =
                        if ((spin.adapter as CropfieldSpinnerAdapter).allItemsChecked()) listOf()
                        else (spin.adapter as CropfieldSpinnerAdapter).getCheckedItemsGUIDs()
                            .map { AgrohistoryApp.objectsCache.getCropfield(it)?.featureId ?: "" }
                            .filter { it.isNotBlank() }
                    AgrohistoryApp.currentUser.setSettingsItem("fitan_sync_cropfields", newIds.joinToString(" "))
                    // The reset runs only when the list actually changed. The comparison is an
                    // ordered list comparison. The reset uses the key T.fitan.toString(), and the
                    // current user's id when accessOnlyMine is true, otherwise an empty string.
                    if (oldIds != newIds) {
                        AgrohistoryApp.currentUser.resetModifiedId(
                            T.fitan.toString(),
                            if (Fitoanalyze.accessOnlyMine()) AgrohistoryApp.currentUser.getUserId() else ""
                        )
                    }
                }

                override fun onNothingSelected() {}

            })
        }

        binding.swSyncControlActs.let { sw ->
            sw.isChecked = prefs.getBoolean("do_sync_control_acts", false)
            sw.setOnCheckedChangeListener { _, isChecked ->
                prefs.edit().putBoolean("do_sync_control_acts", isChecked).apply()
            }
        }

        binding.swSyncCropPiles.let { sw ->
            sw.isChecked = prefs.getBoolean("do_sync_crop_piles", false)
            sw.setOnCheckedChangeListener { _, isChecked ->
                prefs.edit().putBoolean("do_sync_crop_piles", isChecked).apply()
            }
        }

        binding.swSyncCadaster.let { sw ->
            sw.isChecked = prefs.getBoolean("do_sync_cadaster", false)
            sw.setOnCheckedChangeListener { _, isChecked ->
                prefs.edit().putBoolean("do_sync_cadaster", isChecked).apply()
            }
        }

        // Besides saving the flag, the handler updates the main activity's cadaster menu item
        // immediately. It asserts that mainActivity is non-null.
        binding.swShowCadaster.let { sw ->
            sw.isChecked = prefs.getBoolean("is_show_cadaster", false)
            sw.setOnCheckedChangeListener { _, isChecked ->
                prefs.edit().putBoolean("is_show_cadaster", isChecked).apply()
                AgrohistoryApp.mainActivity!!.setShowMenuItemCadaster(isChecked)
            }
        }

        // Kept in the current user's settings rather than app prefs. Each toggle reloads
        // directories from the database through Directory.loadFromDb.
        binding.swSyncStandardDirectories.let { sw ->
            sw.isChecked =
                    AgrohistoryApp.currentUser.getSettingsItem(
                            "sync_standard_dictionary",
                            false
                    )
            sw.setOnCheckedChangeListener { _, isChecked ->
                AgrohistoryApp.currentUser.setSettingsItem("sync_standard_dictionary", isChecked)
                Directory.loadFromDb()
            }
        }

        binding.tvServerAddressInput.setOnClickListener {
            // The dialog reuses the cropfield name layout for its text field, pre-filled with the
            // current server address.
            val builder = AlertDialog.Builder(context)
            builder.setTitle(R.string.server_address_change)

            val dialogLayout =
                    LayoutInflater.from(context)
                            .inflate(R.layout.cropfield_name_dialog, null, false)
            val input = dialogLayout.findViewById<EditText>(R.id.etCropfieldName)
            input.setTextColor(AgrohistoryApp.getColorRes(R.color.textColorDark))
            input.setText(AgrohistoryApp.serverAddr)
            builder.setView(dialogLayout)

            // Set up the buttons
            builder.setPositiveButton(android.R.string.ok) { dialog, _ ->
                dialog.dismiss()
                // Only a different string counts as a change. A change saves the address, logs the
                // user out and sets adfsCheckNeeded. Pressing OK with unchanged text just closes
                // the dialog.
                if (input.text.toString() != AgrohistoryApp.serverAddr) {
                    AgrohistoryApp.serverAddr = input.text.toString()
                    Log.i("SettingsFragment", "Server address changed to ${input.text}")
                    AgrohistoryApp.mainActivity?.userLogout()
                    AgrohistoryApp.adfsCheckNeeded = true
                }
            }
            builder.setNegativeButton(R.string.cancel) { dialog, _ -> dialog.cancel() }
            builder.show()
        }

        binding.sliderStoreMediaPeriod.let { slider ->
            slider.progress = prefs.getInt("store_media_period", 1)
            slider!!.setOnSeekBarChangeListener(
                    object : SeekBar.OnSeekBarChangeListener {
                        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                            if (fromUser) {
                                prefs.edit().putInt("store_media_period", progress).apply()
                                storePeriodHasChanged = true
                            }
                        }

                        override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                        override fun onStopTrackingTouch(seekBar: SeekBar?) {}
                    }
            )
        }

        binding.sliderSyncPeriod.let { slider ->
            slider.progress = prefs.getInt("auto_sync_period", 4)
            slider!!.setOnSeekBarChangeListener(
                    object : SeekBar.OnSeekBarChangeListener {
                        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                            if (fromUser) {
                                prefs.edit().putInt("auto_sync_period", progress).apply()
                                syncPeriodHasChanged = true
                            }
                        }

                        override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                        override fun onStopTrackingTouch(seekBar: SeekBar?) {}
                    }
            )
        }

        // -1 is the marker for "never synced". Later updates come from ServerSync's LiveData,
        // which is observed with the view lifecycle, so updates stop once the view is destroyed.
        setLastSyncTime(prefs.getLong("last_successful_sync_time", -1))
        ServerSync.lastSyncTimeLiveData.observe(viewLifecycleOwner) {
            setLastSyncTime(it)
        }
        binding.imgSync.setOnClickListener { AgrohistoryApp.mainActivity?.startServerSync() }

        // logout
        binding.imgLogout.setOnClickListener {
            // On confirmation, the stored user and password are removed from prefs before
            // userLogout runs.
            androidx.appcompat.app.AlertDialog.Builder(AgrohistoryApp.mainActivity!!)
                    .setTitle(getString(R.string.logout_question_title))
                    .setMessage(getString(R.string.logout_question_text))
                    .setPositiveButton(android.R.string.yes) { _, _ ->
                        AgrohistoryApp.prefs.edit().remove("user").remove("password").apply()
                        AgrohistoryApp.mainActivity?.userLogout()
                    }
                    .setNegativeButton(android.R.string.no, null)
                    .show()
        }

        // The version string resource is rendered as HTML in legacy mode, so any markup in it is
        // shown as formatting.
        binding.tvAppVersion.text =
                Html.fromHtml(
                        AgrohistoryApp.getStringRes(R.string.app_version, AgrohistoryApp.appVersion),
                        Html.FROM_HTML_MODE_LEGACY
                )
        // The report is created only while the fragment has a context.
        binding.btnCreateReport.setOnClickListener { context?.let { ctx -> createTechnicalReport(ctx) } }

        // user info
        view.findViewById<TextView>(R.id.txtFio).text = AgrohistoryApp.currentUser.getNameAndSurname()
        view.findViewById<TextView>(R.id.txtLogin).text = AgrohistoryApp.currentUser.getUserLogin()

        // layers
        initLayersList()
        // The add-layer button is shown only for client type 1 and only when Layer.addingEnabled()
        // is true.
        binding.imgAddLayer.visibility =
                if (AgrohistoryApp.currentUser.getClientType() == 1 &&
                    Layer.addingEnabled())
                    View.VISIBLE
                else
                    View.GONE
        binding.imgAddLayer.setOnClickListener {
            val layerBinding = LayerEditLayoutBinding.inflate(LayoutInflater.from(context))
            // The new layer gets the current user's id, a fresh GUID from U.generateNewGUID, an
            // empty name, null for the other fields and 1 as the last argument. The dialog binding
            // edits this object, and the name check below reads its layerName.
            layerBinding.layer =
                    Layer(
                            AgrohistoryApp.currentUser.getUserId(),
                            U.generateNewGUID(),
                            "",
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            1
                    )

            val builder = AlertDialog.Builder(AgrohistoryApp.mainActivity)
            builder.setTitle(R.string.adding_layer)

            val alertDialog =
                    builder
                            .setView(layerBinding.root)
                            .setPositiveButton(R.string.done, null)
                            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.cancel() }
                            .create()
            // The positive button is created with a null listener, and its click handler is
            // replaced once the dialog is shown. A blank name then shows a toast and keeps the
            // dialog open instead of closing it. The button exists only after show, which is why
            // this happens in the show listener.
            alertDialog.setOnShowListener {
                val b: Button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                b.setOnClickListener {
                    // isBlank() != false is true when the layer is null, the name is null or the
                    // name is blank.
                    if (layerBinding.layer?.layerName?.isBlank() != false) {
                        Toast.makeText(
                                        requireContext(),
                                        R.string.layer_name_is_empty,
                                        Toast.LENGTH_LONG
                                )
                                .show()
                    } else {
                        alertDialog.dismiss()
                        // After the insert, the user's layers are reloaded, the new layer is made
                        // current, the subtitle is updated and the spinner is refilled from the
                        // reloaded layers.
                        AppDb.getInstance().DAO().insertLayer(layerBinding.layer!!)
                        AgrohistoryApp.currentUser.loadLayers()
                        AgrohistoryApp.currentUser.setCurrentLayerId(layerBinding.layer!!.layerId)
                        AgrohistoryApp.mainActivity?.setDefaultSubtitle()
                        initLayersList()
                    }
                }
            }
            alertDialog.show()
        }

    }

    /**
     * Search is turned off here and turned back on in onResume, so it is active only while the
     * fragment is resumed.
     */
    override fun onPause() {
        binding.spinSyncFitanCropfields.setSearchable(false)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        binding.spinSyncFitanCropfields.setSearchable(true)
    }


    /**
     * The flagged slider changes are applied once, when the fragment is destroyed. _binding is
     * cleared after super.onDestroy.
     */
    override fun onDestroy() {
        if (storePeriodHasChanged) StorageCleaner.clearStorage()
        if (syncPeriodHasChanged) ServerSync.runPeriodicSync()
        super.onDestroy()
        _binding = null
    }

    /**
     * The four fitan option views share one visibility, driven by the fitan sync switch.
     */
    private fun setFitanSettingsVisible(isVisible: Boolean) {
        binding.swSyncMyFitan.visibility = if (isVisible) View.VISIBLE else View.GONE
        binding.spinSyncFitanCropfields.visibility = if (isVisible) View.VISIBLE else View.GONE
        binding.tvSyncFitanForCropfields.visibility = if (isVisible) View.VISIBLE else View.GONE
        binding.swFitanTaskNotify.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    private fun setAgroperSettingsVisible(isVisible: Boolean) {
        binding.swNotifyAgroper.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Turns a sync time in epoch seconds into text relative to now. For example, 30 s ago gives
     * "just now" and 45 min ago gives minutes with 45. Five hours ago gives hours with 5. Beyond
     * 12 hours, the text reads "today" or "yesterday" with the time, or otherwise a day count from
     * Duration.toDays.
     */
    private fun setLastSyncTime(lastSyncTime: Long) {
        var text: String
        if (lastSyncTime == -1.toLong())
            text = AgrohistoryApp.getStringRes(R.string.server_sync_not_yet_synced)
        else {
            // Converted in the device's default time zone, which the day-of-year comparisons below
            // rely on.
            val ldt = Instant.ofEpochSecond(lastSyncTime).atZone(ZoneId.systemDefault())
            val nowDate = ZonedDateTime.now()
            val d = Duration.between(ldt.toInstant(), nowDate.toInstant())
            // toMinutes truncates, so 59 seconds still counts as less than a minute.
            if (d.toMinutes() < 1L)
                text = AgrohistoryApp.getStringRes(R.string.server_sync_just_now)
            else if (d.toHours() < 1L)
                text = AgrohistoryApp.getStringRes(R.string.server_sync_minutes_ago, d.toMinutes())
            else if (d.toHours() < 12L)
                text = AgrohistoryApp.getStringRes(R.string.server_sync_hours_ago, d.toHours())
            else {
                // Reached only at 12 hours or more. For example, a sync at 08:00 viewed at 21:00
                // is 13 h old with the same day of year, so the text shows "today" with the time.
                if (ldt.dayOfYear == nowDate.dayOfYear)
                    text = AgrohistoryApp.getStringRes(R.string.server_sync_today, ldt.toTimeString())
                else if (nowDate.minusDays(1L).dayOfYear == ldt.dayOfYear)
                    text = AgrohistoryApp.getStringRes(R.string.server_sync_yesterday, ldt.toTimeString())
                else
                    text = AgrohistoryApp.getStringRes(R.string.server_sync_days_ago, d.toDays())
            }
        }
        binding.tvLastSuccessfulSync.text = AgrohistoryApp.getStringRes(R.string.auto_server_sync_time, text)

        // The error is re-read on every call, so the label refreshes whenever a new sync time
        // arrives. The label is hidden when no error is stored.
        val lastSyncError = AgrohistoryApp.prefs.getString("last_sync_error", null)
        binding.tvLastSyncError.visibility = if (lastSyncError == null) View.GONE else View.VISIBLE
        lastSyncError?.let {
            // The label gets the red color value formatted in base 16 as its argument. The full
            // error message appears only in the dialog opened by a tap, which also offers to
            // restart sync.
            binding.tvLastSyncError.text =
                AgrohistoryApp.getTextRes(
                    R.string.last_server_sync_error,
                    AgrohistoryApp.getColorRes(android.R.color.holo_red_light).toString(16)
                )
            binding.tvLastSyncError.setOnClickListener {
                AlertDialog.Builder(context)
                    .setTitle(R.string.server_sync_error)
                    .setMessage(lastSyncError)
                    .setPositiveButton(R.string.server_sync_restart) { _, _ ->
                        AgrohistoryApp.mainActivity?.startServerSync()
                    }
                    .setNegativeButton(R.string.button_close, null)
                    .show()
            }
        }
    }

    /**
     * Fills the layer spinner and attaches a listener that makes the chosen layer current. The
     * trailing lambda, whenever fillLayersSpinner invokes it, closes the spinner, detaches the
     * listener, refills the spinner and reattaches the listener after a delay.
     */
    private fun initLayersList() {
        val onItemSelectedListener: OnItemSelectedListener =
                object : OnItemSelectedListener {

                    override fun onItemSelected(view: View, position: Int, id: Long) {
                        // -1 means no item is selected, so the current layer is left unchanged.
                        if (position == -1) return
                        // The adapter item's guid becomes the current layer id, and the subtitle
                        // is refreshed to match.
                        val layerId = (binding.spinLayer.adapter?.getItem(position) as LayerSpinnerAdapter.LayerSpinnerItem).guid
                        AgrohistoryApp.currentUser.setCurrentLayerId(layerId)
                        AgrohistoryApp.mainActivity?.setDefaultSubtitle()
                    }

                    override fun onNothingSelected() {
                    }
                }


        fillLayersSpinner(
                binding.spinLayer,
                true,
                AgrohistoryApp.currentUser.getCurrentLayerId(),
                AgrohistoryApp.currentUser.getClientType() == 1 &&
                        Layer.editingEnabled()
        ) { _ ->
            // перезаполняем список слоев
            binding.spinLayer.close()
            // Detaching first keeps the refill's own selection from reaching the listener.
            binding.spinLayer.setOnItemSelectedListener(null)
            fillLayersSpinner(
                    binding.spinLayer,
                    true,
                    AgrohistoryApp.currentUser.getCurrentLayerId(),
                    AgrohistoryApp.currentUser.getClientType() == 1 &&
                            Layer.editingEnabled()
            )
            Handler(Looper.getMainLooper()).postDelayed({
                // заполняем, но тут же не переходим, а переходим только по
                // ручному изменению позиции спиннера
                if (_binding != null) binding.spinLayer.setOnItemSelectedListener(onItemSelectedListener)
            }, 100)
        }
        // The same delayed attach is done for the first fill. The _binding check skips it if the
        // view was destroyed within those 100 ms.
        Handler(Looper.getMainLooper()).postDelayed({
            if (_binding != null) binding.spinLayer.setOnItemSelectedListener(onItemSelectedListener)
        }, 100)
    }
}
