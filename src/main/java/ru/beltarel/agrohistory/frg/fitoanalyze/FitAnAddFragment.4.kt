package ru.beltarel.agrohistory.frg.fitoanalyze

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.MainActivity
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.BackButtonListener
import ru.beltarel.agrohistory.commons.adapters.CropfieldSpinnerAdapter
import ru.beltarel.agrohistory.databinding.FragmentCropfieldFitanAddBinding
import ru.beltarel.agrohistory.frg.gardening.GardeningSectionSpinnerAdapter
import ru.beltarel.agrohistory.frg.map.DrawableShape
import ru.beltarel.agrohistory.frg.map.MapFragmentAdv
import ru.beltarel.agrohistory.frg.map.mapmode.MapmodeSelectArea
import ru.beltarel.agrohistory.obj.Cropfield
import ru.beltarel.agrohistory.obj.FitanParamWithValue
import ru.beltarel.agrohistory.obj.Fitoanalyze
import ru.beltarel.agrohistory.obj.GeoCoord
import ru.beltarel.agrohistory.util.Alerts
import ru.beltarel.agrohistory.util.ImageUtil
import ru.beltarel.agrohistory.util.U

class FitAnAddFragment : Fragment(), BackButtonListener {

    companion object {
        private val TAG: String = FitAnAddFragment::class.java.simpleName
    }

    private lateinit var binding: FragmentCropfieldFitanAddBinding

    private lateinit var ma: MainActivity
    private lateinit var rvFitanPics: RecyclerView
    private var pickedField: DrawableShape? = null

    /**
     * The view model is scoped to the activity, so its state survives while this fragment is
     * replaced, for example by the map during area selection.
     */
    private val vm: FitAnAddFragmentViewModel by viewModels(
        ownerProducer = { requireActivity() }
    )

    private fun reloadParams(loadedParams: List<FitanParamWithValue>) {
        Log.i(TAG, "Fitan params changed. Reloading...")
        val parameters = Fitoanalyze.getParameters(vm.fitan, vm.task, vm.template, vm.isReadOnly,
            loadedParams)
        // Main and additional parameters go into separate lists, while vm.fitanParams keeps the
        // full unfiltered list.
        binding.data.fitanParamsList.adapter =
            FitanParamsAdapter.newInstance(parameters.filter { it.isMain() }, vm.isReadOnly,
                vm.template?.paramsDependencies ?: emptyList(), "main")
        binding.data.fitanAdditionalParamsList.adapter =
            FitanParamsAdapter.newInstance(parameters.filter { !it.isMain() }, vm.isReadOnly,
                vm.template?.paramsDependencies ?: emptyList(), "additional")
        vm.fitanParams = parameters
        // Stages are customised only outside gardening mode, where the field object is cast to
        // Cropfield.
        if (!AgrohistoryApp.isGardening()) {
            vm.fitan?.fieldObj?.let {
                customizeStagesParam((it as Cropfield).cultureId)
            }
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        if (vm.mode == 0) {
            if (pickedField != null) {
                if (AgrohistoryApp.isGardening()) {
                    binding.data.infoPage.spinCropfield.setSelectedItem(
                        (binding.data.infoPage.spinCropfield.adapter
                                as GardeningSectionSpinnerAdapter)
                            .findItemPositionById(pickedField!!.guid)
                    )
                } else {
                    binding.data.infoPage.spinCropfield.setSelectedItem(
                        (binding.data.infoPage.spinCropfield.adapter
                                as CropfieldSpinnerAdapter
                                ).findItemPositionById(pickedField!!.guid)
                    )
                }
                // Cleared so the picked field is applied to the spinner only once.
                pickedField = null
            }
        }
    }

    private fun setMyLocation() {
        if (vm.mode != 0) return
        if (AgrohistoryApp.mapManager.mapFragment.get() != null) {
            AgrohistoryApp.mapManager.findMyLocation {
                if (it != null) {
                    // Only 0 or 1 points are replaced by the current location; an area of two or
                    // more points that is already selected is kept.
                    if (vm.selectedAreaPoints.size <= 1) {
                        vm.selectedAreaPoints.apply {
                            clear()
                            add(GeoCoord(it.latitude, it.longitude))
                        }
                        // Clearing and adding in place never goes through the property setter;
                        // assigning the same list back runs the setter again.
                        vm.selectedAreaPoints = vm.selectedAreaPoints
                        vm.locationAccuracy = it.accuracy.toInt()
                    }
                } else {
                    Toast.makeText(
                        ma,
                        AgrohistoryApp.getStringRes(R.string.turn_on_location),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    // region ==================== обработка изображений ====================

    private fun clickCamera() {
        // If this returns false, the method stops here. The same capture call is passed as the
        // callback, so capture can still start later from there.
        U.checkPermissions(ma,
                3,
                { clickCameraImpl(false) },
                AgrohistoryApp.getStringRes(R.string.camera_permission_needed)
            ) || return

        clickCameraImpl(false)
    }

    private fun clickVideo() {
        U.checkPermissions(ma,
                4,
                { clickCameraImpl(true) },
                AgrohistoryApp.getStringRes(R.string.camera_and_mic_permission_needed)
            ) || return

        clickCameraImpl(true)
    }

    private fun clickCameraImpl(isVideo: Boolean) {
        // This can run from a permission callback after the fragment has left its activity.
        // startActivityForResult throws when the fragment is not attached.
        if (!isAdded) {
            return
        }
        //Проверяем, что есть хоть одна камера на устройстве
        val deviceHasCamera = ma.packageManager
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
        if (!deviceHasCamera) {
            Toast.makeText(context, R.string.no_camera_found, Toast.LENGTH_LONG).show()
            return
        }

        // если в списке только картинка по умолчанию, то удаляем ее
        if (vm.picsAdapter?.containsDefaultImageOnly() == true) {
            vm.picsAdapter?.removeImage(0)
            // Same reassignment as above: removeImage changes the adapter in place, so this sends
            // the change through the picsAdapter setter.
            vm.picsAdapter = vm.picsAdapter
        }
        // The file is kept in the view model because the camera result arrives in
        // onActivityResult, not here.
        vm.mediaFile = ImageUtil.createMediaFile(isVideo, "tmp")

        val intent = Intent(if (isVideo) MediaStore.ACTION_VIDEO_CAPTURE else MediaStore.ACTION_IMAGE_CAPTURE)
        try {
            val photoURI = FileProvider.getUriForFile(
                ma,
                "ru.beltarel.agrohistory.fileprovider",
                vm.mediaFile!!
            )
            Log.i(TAG, "Capturing media started. File: " + (vm.mediaFile?.absolutePath)!!)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            // 13 — съёмка камерой
            startActivityForResult(intent, 13)
        }
        catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            Toast.makeText(context, e.localizedMessage, Toast.LENGTH_LONG).show()
        }
    }

    private fun clickGallery(isVideo: Boolean) {
        if (vm.picsAdapter?.containsDefaultImageOnly() == true) {
            vm.picsAdapter?.removeImage(0)
            vm.picsAdapter = vm.picsAdapter
        }
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        // 11 — видео из галереи, 12 — изображение из галереи
        if (isVideo) {
            intent.type = "video/*"
            startActivityForResult(intent, 11)
        } else {
            intent.type = "image/*"
            startActivityForResult(intent, 12)
        }
    }

    private fun clickSelectArea() {
        // Read before doChangeMode switches the map into area selection.
        val curState = AgrohistoryApp.mapManager.state
        // переходим в режим добавления полигона
        AgrohistoryApp.mapManager.doChangeMode(MapmodeSelectArea(vm.selectedAreaPoints))
        (AgrohistoryApp.mapManager.mapFragment.get() as MapFragmentAdv?)?.setFragmentResultListener("selected_area") { _, bundle ->
            putSelectedArea(
                bundle.getParcelableArrayList("points") ?: emptyList()
            )
        }
        ma.setCurrentFragment(AgrohistoryApp.mapManager.mapFragment.get(), true,
            curState)
    }

    // endregion ============================================================

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, imageReturnedIntent: Intent?) {
        // Any failure while handling the result is recorded to Crashlytics instead of crashing the
        // screen.
        try {
            super.onActivityResult(requestCode, resultCode, imageReturnedIntent)

            if (resultCode != Activity.RESULT_OK) {
                Log.i(TAG, "Capturing cancelled")
                // The default image was removed before launching, so it is put back only if
                // nothing else ended up in the list.
                if (vm.picsAdapter?.getItemCount() == 0) {
                    vm.picsAdapter?.addDefaultImage()
                    vm.picsAdapter = vm.picsAdapter
                }
                // если отменили съемку, удаляем файл
                if (requestCode == 13 && vm.mediaFile != null && vm.mediaFile!!.exists()) {
                    vm.mediaFile?.delete()
                }
                return
            }

            var uri: Uri? = null
            // The camera result has no URI here; its output is already in vm.mediaFile. Only the
            // gallery codes 11 and 12 return a data URI.
            if ((requestCode == 12 || requestCode == 11) && imageReturnedIntent != null) {
                uri = imageReturnedIntent.data
            }

            // Holds the request code and URI so processing can resume once storage permission is
            // granted later.
            class ImagePermissionsResultListener(
                private val requestCode: Int,
                private val imageUri: Uri?
            ) : U.PermissionsResultListener {
                override fun onPermissionGranted() {
                    processImageResult(requestCode, imageUri)
                }
            }

            // проверяем наличие разрешения на доступ к хранилищу
            U.checkPermissions(ma,
                    2,
                    ImagePermissionsResultListener(requestCode, uri),
                    AgrohistoryApp.getStringRes(R.string.storage_permission_needed)
                )
                || return

            processImageResult(requestCode, uri)
        }
        catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }
    }

    private fun processImageResult(requestCode: Int, resultingUri: Uri?) {
        // These request codes must match the ones used when launching in clickGallery and
        // clickCameraImpl.
        when (requestCode) {
            // выбор из галереи
            11, 12 -> {
                if (resultingUri != null) {
                    try {
                        // удаляем картинку по умолчанию, если она единственная
                        if (vm.picsAdapter?.containsDefaultImageOnly() == true) {
                            vm.picsAdapter?.removeImage(0)
                        }
                        vm.picsAdapter?.addImageUri(
                            resultingUri,
                            ""
                        )
                        vm.picsAdapter = vm.picsAdapter
                    }
                    catch (e: Exception) {
                        e.printStackTrace()
                        Alerts.showErrorInfoMessage(e.message, ma)
                    }
                }
            }
            // съёмка камерой
            13 -> {
                try {
                    // удаляем картинку по умолчанию, если она единственная
                    if (vm.picsAdapter?.containsDefaultImageOnly() == true) {
                        vm.picsAdapter?.removeImage(0)
                    }
                    vm.picsAdapter?.addImagePhoto(vm.mediaFile)
                    vm.picsAdapter = vm.picsAdapter
                    Log.i(TAG, "Capturing finished")
                }
                catch (e: Exception) {
                    e.printStackTrace()
                    Alerts.showErrorInfoMessage(e.message, ma)
                }
            }
        }
        // Added images go to the end of the list, so this scrolls to the newest one.
        rvFitanPics.scrollToPosition(vm.picsAdapter!!.getItemCount() - 1)
    }
}
