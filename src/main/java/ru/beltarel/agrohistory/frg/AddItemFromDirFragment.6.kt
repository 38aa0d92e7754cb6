package ru.beltarel.agrohistory.frg

import android.net.Uri
import android.os.Bundle
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import java.io.File
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import ru.beltarel.agrohistory.commons.BackButtonListener
import ru.beltarel.agrohistory.databinding.FragmentAddItemFromDirBinding
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.FileInfo
import ru.beltarel.agrohistory.obj.FitoanalyzeResultItem
import ru.beltarel.agrohistory.obj.InventoryRequestItem
import ru.beltarel.agrohistory.obj.OperationResourceItem
import ru.beltarel.agrohistory.util.ImageInfo
import ru.beltarel.agrohistory.util.PhotoPicker
import ru.beltarel.agrohistory.util.U

/**
 * Opens from a directory type and takes photos from the camera or gallery. Values that must
 * outlive recreation are kept in AddItemFromDirFragmentViewModel.
 */
class AddItemFromDirFragment  : Fragment(), BackButtonListener {

	companion object {
        private const val ARG_DIR_TYPE = "dir_type"
        private const val ARG_DIR_ITEM = "dir_item"
        private const val ARG_SQUARE = "square"
        private const val ARG_CULTURE = "culture"
        private const val ARG_PLAN_TYPE = "dir_plan_type"
        private const val ARG_AGROPER_ID = "dir_agroper_id"
        private const val ARG_SUB_OPERATION_ID = "dir_suboperation_id"
        private const val ARG_DIRS_ID = "dirs_id"
        private const val ARG_WITH_STOCK = "with_stock"
        private const val ARG_INVENTORY_REQUEST_ITEM = "inventory_request_item"
        private const val ARG_IS_INVENTORY_FOR_RECOMMENDATION = "is_inventory_for_recommendation"

        @JvmStatic
        fun newInstance(
            dirType: String,
            dirItem: FitoanalyzeResultItem?,
            square: Double?,
            culture: String?,
            planType: Int?,
            agroperId: String?,
            subOperationId: String?,
            dirsId: ArrayList<String>,
            withStock: Boolean = false
        ): AddItemFromDirFragment {
            val fragment = AddItemFromDirFragment()
            val bundle = Bundle()
            bundle.putString(ARG_DIR_TYPE, dirType)
            if (dirItem != null)
                bundle.putParcelable(ARG_DIR_ITEM, dirItem)
            if (square != null)
                bundle.putDouble(ARG_SQUARE, square)
            if (culture != null)
                bundle.putString(ARG_CULTURE, culture)
            if (planType != null)
                bundle.putInt(ARG_PLAN_TYPE, planType)
            if (agroperId != null)
                bundle.putString(ARG_AGROPER_ID, agroperId)
            if (subOperationId != null)
                bundle.putString(ARG_SUB_OPERATION_ID, subOperationId)
            // An empty list is not stored. onCreate reads a missing key back as an empty list, so
            // both cases behave the same.
            if (dirsId.isNotEmpty())
                bundle.putStringArrayList(ARG_DIRS_ID, dirsId)
            bundle.putBoolean(ARG_WITH_STOCK,withStock)
            fragment.arguments = bundle
            return fragment
        }

        @JvmStatic
        fun newInstance(
            dirType: String,
            inventoryRequestItem: InventoryRequestItem?,
            isInventoryForRecommendation: Boolean = false
        ): AddItemFromDirFragment {
            val fragment = AddItemFromDirFragment()
            val bundle = Bundle()
            bundle.putString(ARG_DIR_TYPE, dirType)
            bundle.putBoolean(ARG_IS_INVENTORY_FOR_RECOMMENDATION,isInventoryForRecommendation)
            if (inventoryRequestItem != null) {
                bundle.putSerializable(
                    ARG_INVENTORY_REQUEST_ITEM,
                    inventoryRequestItem
                )
                // The square is taken from the request item, so the square read in onCreate
                // matches that item's field square.
                bundle.putDouble(ARG_SQUARE, inventoryRequestItem.fieldSquare)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

	/**
	 * Returns true, if fill-out from stock is allowed for the selected item.
	 * Always allowed, if planType != 1. If planType == 1, not allowed, if
	 * 1) the selected item (selectedDirId) is contained in dirsId, or
	 * 2) the selected item is given with a stock within another planned
	 *    suboperation of the operation agroperId (for resources of type dirType)
	 *
	 * @param selectedDirId -- key of dirs for selected preparation
	 * @return true, if allowed, false -- otherwise
	 */
	private fun canSetStockForRemaining(selectedDirId: String): Boolean {
		// Both checks use non-local returns from inside the lambdas, so a match makes the whole
		// function return false at once.
		if (vm.planType == 1) {
			vm.dirsId
				.takeIf { it.isNotEmpty() }
				?.firstOrNull { selectedDirId == it }
				?.let { return false }

			// Looks for the same resource with a stock set in other planned suboperations of this
			// operation. The current suboperation is excluded, so its own entry never blocks
			// itself.
			vm.agroperId
				.takeIf { it.isNotEmpty() }
				?.let { agroperId ->
					AppDb.getInstance().DAO().loadAgroper(agroperId)?.let { agroper ->
						agroper.suboperations
							?.filter { it.plan_type == 1 && it.suboperation_id != vm.subOperationId }
							?.map {
								// Only these three directory types have resource lists. Any other
								// dirType yields an empty list, so the stock is allowed.
								when (vm.dirType) {
									"_seedsFull" -> it.seeds
									"_fertilizersFull" -> it.fertilizers
									"_pppFull" -> it.soilProtections
									else -> emptyList<OperationResourceItem>()
								}
							}
							?.flatMap { it ?: emptyList() }
							?.firstOrNull { it.dirId == selectedDirId && it.stockId != null }
							?.let { return false }
					}
				}
		}

			// Reached when planType is not 1, or when neither check found a conflict.
			return true
	}


	override fun onDestroyView() {
		super.onDestroyView()
		// The binding is cleared because the view hierarchy is gone, while the fragment instance
		// may live on.
		_binding = null
	}

	override fun onBackButtonPressed(): Boolean {
		return false
	}

	/**
	 * Each property with a setter writes through to the SavedStateHandle, so its value survives
	 * process recreation.
	 */
	class AddItemFromDirFragmentViewModel(private val state: SavedStateHandle) : ViewModel() {
		/**
		 * The state keys repeat the ARG_ string values. Renaming one side without the other loses
		 * the saved value.
		 */
		var dirType: String = state["dir_type"] ?: ""
			set(value) {
				field = value
				state["dir_type"] = value
			}

		var dirItem: FitoanalyzeResultItem? = state["dir_item"]
			set(value) {
				field = value
				state["dir_item"] = value
			}

		var subOperationId: String = state["dir_suboperation_id"] ?: ""
			set(value) {
				field = value
				state["dir_suboperation_id"] = value
			}

		var dirsId: ArrayList<String> = state["dirs_id"] ?: arrayListOf()

		var planType: Int = state["dir_plan_type"] ?: 0
			set(value) {
				field = value
				state["dir_plan_type"] = value
			}

		var withStock: Boolean = state["with_stock"] ?: false

		var inventoryRequestItem: InventoryRequestItem? = state["inventory_request_item"]
			set(value) {
				field = value
				state["inventory_request_item"] = value
			}

		var square: Double = state["square"] ?: 0.0
			set(value) {
				field = value
				state["square"] = value
			}

		var culture: String? = state["culture"]
			set(value) {
				field = value
				state["culture"] = value
			}

		var isInventoryForRecommendation : Boolean = state["is_inventory_for_recommendation"] ?: false
			set(value) {
				field = value
				state["is_inventory_for_recommendation"] = value
			}

		var errorText : String? = state["errorText"]
			set(value) {
				field = value
				state["errorText"] = value
			}

		var images: ArrayList<ImageInfo> = state["images"] ?: arrayListOf()
			set(value) {
				field = value
				state["images"] = value
			}

		var tmpMediaFile : File? = state["tmpMediaFile"]
			set(value) {
				field = value
				state["tmpMediaFile"] = value
			}

		var agroperId: String = state["dir_agroper_id"] ?: ""
			set(value) {
				field = value
				state["dir_agroper_id"] = value
			}

	}


	inner class CameraLauncherResult : ActivityResultCallback<Boolean> {
		override fun onActivityResult(result: Boolean) {
			// TakePicture reports true only when the camera wrote the image to the supplied Uri.
			// The file path is taken from tmpMediaFile.
			if (result) {
				val imageInfo = ImageInfo(
					FileInfo(
						U.generateNewGUID(),
						"00000000-0000-0000-0000-000000000000",
						vm.tmpMediaFile?.absolutePath ?: "",
						null,
						4,
						null,
						-1L,
						null
					),
					3,
					File(vm.tmpMediaFile?.absolutePath ?: "")
				)
				MainScope().launch {
					// Builds a new list and assigns it instead of mutating in place, so the setter
					// runs and the SavedStateHandle gets the updated list.
					vm.images = ArrayList(vm.images).apply { add(imageInfo) }
				}
			} else
				PhotoPicker.cleanup()
		}
	}


	inner class GalleryLauncherResult : ActivityResultCallback<Uri?> {
		override fun onActivityResult(result: Uri?) {
			// GetContent delivers null when nothing was picked, and then no image is added.
			result?.let { uri ->
				val imageInfo = ImageInfo(
					FileInfo(
						U.generateNewGUID(),
						"00000000-0000-0000-0000-000000000000",
						uri.toString() ?: "",
						null,
						4,
						null,
						-1L,
						null
					),
					0,
					uri
				)
				MainScope().launch {
					vm.images = ArrayList(vm.images).apply { add(imageInfo) }
				}
			}
		}
	}


	inner class MyLifecycleObserver(private val registry: ActivityResultRegistry) :
		DefaultLifecycleObserver {
		lateinit var cameraLauncher: ActivityResultLauncher<Uri>
		lateinit var galleryLauncher: ActivityResultLauncher<String>

		override fun onCreate(owner: LifecycleOwner) {
			// Registration happens in the lifecycle's onCreate, before the owner is started, as
			// the registry requires. The fixed keys let a result that arrives after recreation
			// reach the new callbacks.
			cameraLauncher = registry.register(
				"diseaseVerminWeedFragment_camera",
				owner,
				ActivityResultContracts.TakePicture(),
				CameraLauncherResult()
			)
			galleryLauncher = registry.register(
				"diseaseVerminWeedFragment_gallery",
				owner,
				ActivityResultContracts.GetContent(),
				GalleryLauncherResult()
			)
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		lifecycle.addObserver(MyLifecycleObserver(requireActivity().activityResultRegistry))

		// Arguments are copied into the ViewModel only on first creation. After recreation the
		// ViewModel and its saved state keep any values changed since then.
		if (savedInstanceState == null) {
			arguments?.let {
				vm.dirType = it.getString(ARG_DIR_TYPE) ?: ""
				vm.dirItem = it.getParcelable(ARG_DIR_ITEM) ?: null
				// Keys left out by newInstance read as 0.0, 0 and false, which match the ViewModel
				// defaults.
				vm.square = it.getDouble(ARG_SQUARE)
				vm.culture = it.getString(ARG_CULTURE)
				vm.planType = it.getInt(ARG_PLAN_TYPE)
				vm.agroperId = it.getString(ARG_AGROPER_ID) ?: ""
				vm.subOperationId = it.getString(ARG_SUB_OPERATION_ID) ?: ""
				vm.dirsId = it.getStringArrayList(ARG_DIRS_ID) ?: arrayListOf()
				vm.withStock = it.getBoolean(ARG_WITH_STOCK)
				// A missing key gives null, and the cast to a nullable type accepts that.
				vm.inventoryRequestItem = it.getSerializable(ARG_INVENTORY_REQUEST_ITEM) as InventoryRequestItem?
				vm.isInventoryForRecommendation = it.getBoolean(ARG_IS_INVENTORY_FOR_RECOMMENDATION)
			}
		}
	}

	private var _binding: FragmentAddItemFromDirBinding? = null

}
