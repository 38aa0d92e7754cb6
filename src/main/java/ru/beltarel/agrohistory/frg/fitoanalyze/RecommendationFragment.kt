/*
 * Shows one recommendation as a scrollable Compose column inside a fragment, read-only when
 * vm.mode is 1 and editable in any other mode. The fragment arguments written by newInstance reach
 * the view model through its SavedStateHandle. In view mode, rows observe vm.recommendationLive
 * and show labels. In other modes, rows build spinner adapters from the view model's lists and
 * current selections, and changes flow back through callbacks made from the model. The menu saves
 * in editing modes, and in view mode offers edit (reopening the screen in mode 2) and delete
 * (flagging the sync status, then going back).
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.toMutableStateList
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.themeadapter.appcompat.AppCompatTheme
import java.time.OffsetDateTime
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.MainActivity
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.adapters.CropfieldSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.CultureSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.CultureStageSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.FitanSpinnerAdapter
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.AgroperType
import ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple
import ru.beltarel.agrohistory.obj.CultureStageItem
import ru.beltarel.agrohistory.obj.FitanLite
import ru.beltarel.agrohistory.obj.Fitoanalyze
import ru.beltarel.agrohistory.obj.Recommendation
import ru.beltarel.agrohistory.obj.User
import ru.beltarel.agrohistory.util.EntityFieldRow
import ru.beltarel.agrohistory.util.InventoryListItem
import ru.beltarel.agrohistory.util.SpinnerUtil
import ru.beltarel.agrohistory.util.toIsoString

class RecommendationFragment : Fragment() {
	/**
	 * Created with the fragment's SavedStateHandle, so the fragment arguments (arg_mode,
	 * arg_recommendation) become its default saved state and it survives configuration changes.
	 */
	val vm: RecommendationViewModel by viewModels()

	override fun onCreateView(
			inflater: LayoutInflater,
			container: ViewGroup?,
			savedInstanceState: Bundle?): View {
		// Runs every time the view is recreated, so the title is set again after returning from
		// the back stack.
		activity?.title = AgrohistoryApp.getStringRes(R.string.recommendation)
		return ComposeView(requireContext()).apply {
			// Disposes the composition when the fragment's view lifecycle is destroyed rather than
			// when the window detaches, so it does not outlive the fragment's view.
			setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
			setContent {
				AppCompatTheme {
					RecommendationScreen(vm)
				}
			}
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		activity?.let {
			// Registered with viewLifecycleOwner, so the provider is removed when the view is
			// destroyed and recreated views do not stack duplicate items.
			it.addMenuProvider(object: MenuProvider {
				// Items that are not added stay null. Their branches in onMenuItemSelected then
				// never match, because a real menu item is never null.
				var menuEdit: MenuItem? = null
				var menuDone: MenuItem? = null
				var menuDelete: MenuItem? = null
				override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
					// mode 1: viewing an existing recommendation
					if (vm.mode != 1) {
						menuDone = menu.add(R.string.done)
						menuDone?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
						menuDone?.setIcon(R.drawable.ic_done_white_24dp)
					} else {
						if (Fitoanalyze.deletingEnabled()) {
							menuDelete = menu.add(R.string.delete)
							menuDelete?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
							menuDelete?.setIcon(R.drawable.ic_delete_white_24)
						}
						if (Fitoanalyze.editingEnabled()) {
							menuEdit = menu.add(R.string.edit)
							menuEdit?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
							menuEdit?.setIcon(R.drawable.ic_mode_edit_white_24dp)
						}
					}
				}

				override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
					when(menuItem) {
						menuDone -> {
							vm.saveRecommendation()
							return true
						}
						// Opens a new instance of this fragment in mode 2 with the same
						// recommendation object, instead of switching this screen's mode in place.
						menuEdit -> (activity as MainActivity).setCurrentFragment(newInstance(2, vm.recommendation), true, null)
						menuDelete -> {
							AlertDialog.Builder(requireContext())
									.setMessage(R.string.delete_recommendation_question)
									.setCancelable(true)
									.setNegativeButton(android.R.string.cancel, null)
									.setPositiveButton(android.R.string.ok) { _: DialogInterface, _: Int ->
										// Set the deletion flag in the sync status
										AppDb.getInstance().DAO().setRecommendationSyncStatus(vm.recommendation.id, vm.recommendation.syncStatus or 4, vm.recommendation.syncError)
										AgrohistoryApp.getMainActivity()?.onBackPressed()
									}
									.show()
						}
					}
					// Only the done branch returns true. The edit and delete branches also reach
					// this line.
					return false
				}
			}, viewLifecycleOwner)
		}
	}

	@Composable
	fun RecommendationScreen(model: RecommendationViewModel = viewModel()) {
		val scrollState = rememberScrollState()
		// Called on every recomposition, before any row reads vm.recommendationLive. Rows in mode
		// 1 dereference that field with !!.
		model.reloadRecommendationLive()
		Column(
				Modifier
						.padding(start = 16.dp)
						.verticalScroll(scrollState),
				Arrangement.Top,
				Alignment.Start) {
			DateRow(model.recommendation.date)
			Divider()
			UserRow(model.recommendation.author)
			Divider()
			// Row order here is the on-screen order, with a Divider between each pair of rows.
			FitansRow(model, RecommendationScreenItemsSelected(model))
			Divider()
			CultureRow(model, RecommendationScreenCultureChanged(model))
			Divider()
			FieldsRow(model, RecommendationScreenFieldsChanged(model))
			Divider()
			AgroperRow(model)
			Divider()
			AgroperStartRow(model)
			Divider()
			AgroperEndRow(model)
			Divider()
			CultureStageRow(model)
			Divider()
			InventoryRow(model)
			Divider()
			StatusRow(model)
			Divider()
			CommentRow(model)
			Spacer(Modifier.height(48.dp))
		}
	}

	@Composable
	fun DateRow(date: OffsetDateTime) = EntityFieldRow(R.drawable.ic_date_range_black_24px, {
		// Passes the fragment itself, so the content has a host to work with; the result is then
		// invoked with this RowScope.
		DateRowContent(date, this@RecommendationFragment)(this)
	})

	@Composable
	fun UserRow(user: User?) = EntityFieldRow(R.drawable.ic_man, {
		with(UserRowContent(user)) { invoke() }
	})

	@Composable
	fun FitansRow(vm: RecommendationViewModel, onItemsSelected: (List<FitanLite>) -> Unit) {
		if (vm.mode == 1) {
			val recommendationLive = vm.recommendationLive!!.observeAsState()
			EntityFieldRow(R.drawable.binoculars, {
				FitansRowLabel(recommendationLive)
			})
		} else {
			val fitansList = vm.fitans.observeAsState()
			// The adapter is rebuilt only when the observed list changes, starting from an empty
			// list while the LiveData has no value. The apply block still runs on every
			// recomposition, so the checked items always match vm.inspections.
			val spinnerAdapter = remember(fitansList.value) {
				FitanSpinnerAdapter.createInstance(fitansList.value ?: listOf(), if (vm.testMode) "aaa" else AgrohistoryApp.getStringRes(R.string.recommendation_reason), true)
			}.apply {
                setCheckedItems(vm.inspections.map { it.fitanId })
            }
			EntityFieldRow(R.drawable.binoculars, {
				FitansRowSpinner(vm, spinnerAdapter, onItemsSelected)
			})
		}
	}

	@Composable
	fun CultureRow(vm: RecommendationViewModel, onItemsSelected: (id: String) -> Unit) {
		if (vm.mode == 1) {
			val recommendationLive = vm.recommendationLive!!.observeAsState()
			EntityFieldRow(R.drawable.ic_crop, {
				CultureRowContent(this, recommendationLive)
			})
		} else {
			val culturesList = vm.cultures.observeAsState()
			// Keyed on the list value, so the adapter is replaced when the cultures LiveData emits
			// a new list.
			val spinnerAdapter = remember(culturesList.value) {
				CultureSpinnerAdapter.createInstance(culturesList.value ?: listOf(), R.string.culture)
			}
			EntityFieldRow(R.drawable.ic_crop, {
				CultureRowContent(vm, spinnerAdapter, onItemsSelected)(this)
			})
		}
	}

	@Composable
	fun FieldsRow(vm: RecommendationViewModel, onItemsSelected: (List<CropfieldWithStyleSimple>) -> Unit) {
		if (vm.mode == 1) {
			val recommendationLive = vm.recommendationLive!!.observeAsState()
			EntityFieldRow(R.drawable.rectangle_3_group, {
				FieldsRowLabel(recommendationLive)(this)
			})
		} else {
			val fieldsList = vm.cropfields.observeAsState()
			// Read outside remember because composition locals are only readable in composable
			// code, and the remember lambda is not composable.
			val lifeCycleOwner = LocalLifecycleOwner.current
			val spinnerAdapter = remember(fieldsList.value) {
				CropfieldSpinnerAdapter.createInstance(fieldsList.value ?: listOf(), lifeCycleOwner, true, false)
			}.apply {
				// Applied on each recomposition, so the hint and the checked fields follow
				// vm.selectedFields even when the remembered adapter is reused.
				nothingSelectedHint = if (vm.testMode) "bbb" else AgrohistoryApp.getStringRes(R.string.cropfields)
				setCheckedItems(vm.selectedFields.map { it.cropfieldId })
			}
			EntityFieldRow(R.drawable.rectangle_3_group, {
				FieldsRowSpinner(vm, spinnerAdapter, onItemsSelected)(this)
			})
		}
	}

	@Composable
	fun AgroperRow(vm: RecommendationViewModel) {
		if (vm.mode == 1) {
			val recommendationLive = vm.recommendationLive!!.observeAsState()
			EntityFieldRow(R.drawable.ic_spade, {
				AgroperRowContent(recommendationLive, this@RecommendationFragment)(this)
			})
		} else {
			// Captured here for the same reason as the lifecycle owner above: it is needed inside
			// the non-composable remember block.
			val context = LocalContext.current
			// Has no key, so the agroper type query runs once for as long as this row stays in the
			// composition. In test mode an empty array is used and the database is never touched.
			val spinnerAdapter = remember {
				val arrAgroperTypes = if (vm.testMode) arrayOf<AgroperType>() else AppDb.getInstance().DAO().loadAgroperTypes(AgrohistoryApp.currentUser.clientId)
				val arrayAdapter = ArrayAdapter(context, R.layout.spinner_item_middle, arrAgroperTypes)
				SpinnerUtil.NothingSelectedSpinnerAdapter(arrayAdapter, R.layout.spinner_item_middle, context).apply {
					setHint(R.string.recommended_agroper_type)
				}
			}
			EntityFieldRow(R.drawable.ic_spade, {
				AgroperTypeSpinnerContent(spinnerAdapter, vm)(this)
			})
		}
	}

	@Composable
	fun AgroperStartRow(vm: RecommendationViewModel) = EntityFieldRow(R.drawable.ic_date_range_black_24px, {
		AgroperStartRowContent(this, vm, this@RecommendationFragment)
	})

	@Composable
	fun AgroperEndRow(vm: RecommendationViewModel) = EntityFieldRow(R.drawable.ic_date_range_black_24px, {
		AgroperEndRowContent(vm, this@RecommendationFragment)(this)
	})

	@Composable
	fun CultureStageRow(vm: RecommendationViewModel) {
		if (vm.mode == 1) {
			val recommendationLive = vm.recommendationLive!!.observeAsState()
			EntityFieldRow(R.drawable.ic_crop, {
				CultureStageNameText(recommendationLive)(this)
			})
		} else {
			val context = LocalContext.current
			// Keyed on vm.cultureId, so picking another culture reloads the stages for it. With an
			// empty id the hint gets the specify-culture suffix appended.
			val spinnerAdapter = remember(vm.cultureId) {
				val arrCultureStages = if (vm.testMode) arrayOf<CultureStageItem>() else AppDb.getInstance().DAO().loadCultureStages(vm.cultureId, false)
				val hint = context.getString(R.string.culture_stage) + if (vm.cultureId.isEmpty()) " (${context.getString(R.string.specify_culture)})" else ""
				CultureStageSpinnerAdapter.createInstance(arrCultureStages.toList(), hint)
			}
			EntityFieldRow(R.drawable.ic_crop, {
				CultureStageRowContent(vm, spinnerAdapter)(this)
			})
		}
	}

	@Composable
	fun InventoryRow(vm: RecommendationViewModel) {
		// Wrapped in remember so the listener for "inventoryItemResult" is registered once, not on
		// every recomposition. Results are handled by the handler built from this view model.
		remember { setFragmentResultListener("inventoryItemResult", InventoryRowResultHandler(vm)) }
		Row(modifier = Modifier
				.wrapContentHeight()
				.fillMaxWidth()
				.padding(end = 8.dp),
				horizontalArrangement = Arrangement.Start,
				verticalAlignment = Alignment.Top) {
			EntityFieldRow(R.drawable.ic_fertilizer, {
				fertilizerContent()
			})
			// The add icon appears only outside view mode. It is pushed to the row's end by the
			// weighted Spacer.
			if (vm.mode != 1) {
				Spacer(Modifier.weight(1f))
				Icon(imageVector = ImageVector.vectorResource(R.drawable.ic_add_white_24px), contentDescription = "", modifier = Modifier
						.size(48.dp)
						.padding(8.dp)
						.align(Alignment.CenterVertically)
						.clickable(onClick = InventoryRowAddAction), tint = colorResource(R.color.colorAccent))
			}
		}
		Column(modifier = Modifier
				.padding(start = 32.dp),
				verticalArrangement = Arrangement.Top,
				horizontalAlignment = Alignment.Start) {
			// In view mode the LiveData value is copied into a state list, which is re-created
			// only when that value changes; a null value gives an empty list. Otherwise the view
			// model's own inventories list is used, so edits show at once.
			val list = if (vm.mode == 1) {
				val inventoriesLive = vm.inventoriesLive.observeAsState()
				remember(inventoriesLive.value) { inventoriesLive.value?.toMutableStateList() ?: mutableStateListOf() }
			} else {
				vm.inventories
			}
			list.forEach {
				InventoryListItem(it, vm.mode == 1, InventoryRowEditAction, InventoryRowRemoveAction(vm))
				// Compared by identity, so no Divider follows the last item, and an empty list
				// draws nothing.
				if (it !== list.last())
					Divider()
			}
		}
	}

	// Caption of the inventory row
	@Composable
	fun RowScope.fertilizerContent() = Text(
			text = stringResource(id = R.string.inventory),
			modifier = Modifier.align(Alignment.CenterVertically),
			color = colorResource(id = R.color.textColorDark),
			fontSize = 16.sp)

	@Composable
	fun StatusRow(vm: RecommendationViewModel) {
		// only statuses 0 and 2 can be changed while editing
		if (vm.mode == 1 || vm.status != 0 && vm.status != 2) {
			val recommendationLive = vm.recommendationLive!!.observeAsState()
			EntityFieldRow(null, {
				StatusRowLabel(recommendationLive)
			})
		} else {
			// Only statuses 0 and 2 are offered. Display names come from the
			// recommendation_statuses string array, loaded once.
			val statuses = remember { arrayOf(0, 2) }
			val statusValues = remember { context?.resources?.getStringArray(R.array.recommendation_statuses)!! }
			EntityFieldRow(null, {
				with(StatusRowContent(statuses, vm, statusValues)) { invoke() }
			})
		}
	}

	@Composable
	fun CommentRow(vm: RecommendationViewModel) = EntityFieldRow(R.drawable.ic_baseline_edit_note_24, {
		CommentRowContent(this, vm)
	})

	@Preview("outdoor", locale = "ru")
	@Composable
	fun Screen() {
		// Builds the view model directly from a handle with arg_test_mode set, instead of using
		// fragment arguments. With vm.testMode set, AgroperRow and CultureStageRow use empty
		// arrays and skip DAO queries.
		val handle = SavedStateHandle()
		handle.set("arg_test_mode", true)
		val recommendation = Recommendation(
				"",
				"",
				2023,
				OffsetDateTime.now().toIsoString(),
				"",
				listOf(),
				null,
				listOf(),
				-1,
				null,
				null,
				null,
				0,
				null,
				false,
				0,
				null).apply { testUi = true }
		handle.set("arg_recommendation", recommendation)
		val vm = RecommendationViewModel(handle)
		RecommendationScreen(vm)
	}
	companion object {
		/**
		 * mode 1 opens the screen read-only, and any other value opens it for editing. The
		 * recommendation may be null, and it must be Serializable to go into the Bundle.
		 */
		fun newInstance(mode: Int, recommendation: Recommendation?) =
			RecommendationFragment().apply {
				arguments = Bundle().apply {
					// These keys must match the ones the view model reads from its
					// SavedStateHandle, the same keys the preview sets by hand.
					putInt("arg_mode", mode)
					putSerializable("arg_recommendation", recommendation)
				}
			}
	}
}
