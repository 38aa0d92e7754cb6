/*
 * Shows the technological plan for one crop field as a scrollable Compose screen hosted in a
 * fragment. The fragment's view model supplies seeds, fertilizers and soil protections, each
 * grouped into a collapsible section, plus operations that use no resource. A resource row can be
 * expanded to list the operations that use it. Each operation shows its dates, name, and either
 * resource norm, amount and area or, without a resource, only the operation's own area. Data is
 * loaded in onViewCreated, after the Compose content has been built, so the lists render with
 * whatever the view model holds and update from it.
 */
package ru.beltarel.agrohistory.frg.cropfield

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.themeadapter.appcompat.AppCompatTheme
import kotlin.math.roundToInt
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.spannableStringToAnnotatedString
import ru.beltarel.agrohistory.obj.TechmapOperation
import ru.beltarel.agrohistory.obj.TechmapOperationResource
import ru.beltarel.agrohistory.util.CollapsableColumn
import ru.beltarel.agrohistory.util.CollapsableSection
import ru.beltarel.agrohistory.util.formatDateRange
import ru.beltarel.agrohistory.util.toStrNoTrailingZeroes
import ru.beltarel.agrohistory.util.twoColoredParamValuePlain
import ru.beltarel.agrohistory.util.twoColoredValues

class TechmapListFragment : Fragment() {

	companion object {
		/**
		 * The field id is stored under "arg_field_id" even when null.
		 */
		fun newInstance(fieldId: String? = null): TechmapListFragment = TechmapListFragment().apply {
			arguments = Bundle().also {
				it.putString("arg_field_id", fieldId)
			}
		}
	}

	/**
	 * Scoped to this fragment, so it survives configuration changes and is shared with the Compose
	 * content below.
	 */
	private val vm by viewModels<TechmapListViewModel>()

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		// The title is set from the cropfield the view model holds at this moment, before loadData
		// is called, and shows "?" in place of the name when that field is null.
		activity?.let {
			vm.cropfield.let { field ->
				it.title = AgrohistoryApp.getStringRes(R.string.plan, field?.formattedName ?: "?")
			}
		}
		return ComposeView(requireContext()).apply {
			// Disposes the composition together with the fragment's view lifecycle rather than the
			// fragment, so a view rebuilt from the back stack gets a fresh composition.
			setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
			setContent {
				AppCompatTheme {
					TechmapsScreen()
				}
			}
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// Called on every view creation, including when the fragment returns from the back stack.
		vm.loadData()
	}

	@Composable
	fun TechmapsScreen(model: TechmapListViewModel = viewModel()) {
		TechmapsList(model)
	}

	@Composable
	fun TechmapsList(vm: TechmapListViewModel) {
		// Expanded state of each resource, keyed by resource id
		val detailsExpandedMap = remember {
			// Kept with remember, so the state is lost when the view is recreated. A missing key
			// counts as collapsed, and one map is shared by all three resource sections.
			mutableStateMapOf<String, Boolean>()
		}
		
		Column(
			modifier = Modifier
				.fillMaxSize()
				.verticalScroll(rememberScrollState())
		) {
			// The trailing lambda renders each resource of every section in the same way.
			CollapsableColumn(
				Modifier.wrapContentHeight(), listOf(
					CollapsableSection(
						stringResource(R.string.seeds_multi, vm.seeds.size),
						vm.seeds
					),
					CollapsableSection(
						stringResource(R.string.fertilizers_with_count, vm.fertilizers.size),
						vm.fertilizers
					),
					CollapsableSection(
						stringResource(
							R.string.soil_protections_with_count,
							vm.soilProtections.size
						),
						vm.soilProtections
					)
				)
			) { resource ->
				Column(
					modifier = Modifier
						.padding(vertical = 8.dp)
						.fillMaxWidth(),
				) {
					Text(
						text = resource.resourceName,
						color = colorResource(id = R.color.textColorDark),
						fontSize = 16.sp,
						fontWeight = FontWeight.SemiBold
					)
					Row(
						verticalAlignment = Alignment.Top,
						modifier = Modifier
							.clickable {
								// The first click on a resource with no entry stores true, and
								// later clicks flip the stored value.
								detailsExpandedMap[resource.resourceId].let { curExpanded ->
									detailsExpandedMap[resource.resourceId] =
										!(curExpanded ?: false)
								}
							}
					) {
						Text(
							text = stringResource(id = R.string.agroper),
							color = colorResource(id = R.color.textColorLight),
							fontSize = 16.sp,
							fontWeight = FontWeight.SemiBold,
						)
						Icon(
							imageVector =
							if (detailsExpandedMap[resource.resourceId] == true) Icons.Filled.KeyboardArrowDown else Icons.Filled.KeyboardArrowRight,
							contentDescription = "",
							tint = colorResource(R.color.textColorDark)
						)
					}
					if (detailsExpandedMap[resource.resourceId] == true) {
						Column(
							modifier = Modifier.padding(start = 32.dp)
						) {
							// When the resource has no entry in operationsByResource, the expanded
							// column stays empty.
							vm.operationsByResource[resource.resourceId]?.forEachIndexed { index, operation ->
								OperationItem(operation, resource)
								// Dividers go only between items: with 3 operations, one follows
								// index 0 and one follows index 1, and none follows the last.
								if (index < vm.operationsByResource[resource.resourceId]!!.size - 1) {
									Divider()
								}
							}
						}
					}
				}
			}


			// Operations without resources get their own section and are passed a null resource,
			// which selects the area-only layout in OperationItem.
			CollapsableColumn(
				Modifier.wrapContentHeight(), listOf(
					CollapsableSection(
						stringResource(
							R.string.techmap_operations_without_resources,
							vm.operationsWithoutResources.size
						),
						vm.operationsWithoutResources
					)
				)
			) { operation ->
				OperationItem(operation, null)
			}

		}
	}

	@Composable
	fun OperationItem(operation: TechmapOperation, resource: TechmapOperationResource?) {
		Column(
			modifier = Modifier
				.padding(vertical = 4.dp)
				.padding(end = 16.dp)

		) {

			Text(
				text = formatDateRange(operation.dateFrom, operation.dateTo),
				color = colorResource(id = R.color.textColorDark),
				fontSize = 16.sp,
				fontWeight = FontWeight.SemiBold
			)

			Text(
				text = operation.name.spannableStringToAnnotatedString(),
				fontSize = 16.sp,
				fontWeight = FontWeight.SemiBold,
			)

			if (resource != null) {
				// The norm part ends with ", " so the total amount follows it on the same line.
				Text(
					text = twoColoredParamValuePlain(
						stringResource(id = R.string.resource_norm),
						resource.normPerGa.toStrNoTrailingZeroes("%.2f") + " ${resource.unitName}/" + stringResource(
							R.string.unit_ga
						) + ", "
					).plus(
						twoColoredParamValuePlain(
							stringResource(id = R.string.resource_amount),
							resource.calcAmountForField(vm.cropfield)
								.toStrNoTrailingZeroes("%.2f") + " ${resource.unitName}"
						)
					),
					fontSize = 14.sp,
				)
				// The area comes from the resource for this field, and the percent is rounded to
				// the nearest whole number, so 33.4 shows as (33%) and 33.5 as (34%).
				Text(
					text = twoColoredParamValuePlain(
						stringResource(id = R.string.resource_square),
						resource.calcSquareForField(vm.cropfield)
							.toStrNoTrailingZeroes("%.2f") + " " + stringResource(R.string.unit_ga) + " "
					).plus(
						twoColoredValues(
							"(" + resource.calcSquarePercentForField(vm.cropfield)
								.roundToInt() + "%)", value2 = ""
						)
					),
				)
			} else {
				// Without a resource, the area and percent are calculated by the operation itself
				// for the same field.
				Text(
					text = twoColoredParamValuePlain(
						stringResource(id = R.string.resource_square),
						operation.calcSquareForField(vm.cropfield)
							.toStrNoTrailingZeroes("%.2f") + " " + stringResource(R.string.unit_ga) + " "
					).plus(
						twoColoredValues(
							"(" + operation.calcSquarePercentForField(vm.cropfield)
								.roundToInt() + "%)", value2 = ""
						)
					)
				)
			}
		}
	}

}
