/*
 * Shows the details of one directory entry in a fragment whose UI is built with Compose. The
 * fragment reads everything from the item LiveData of its own view model: the activity title, an
 * optional strip of photos, and a lazy list whose rows come from directoryItemScreenItems.
 * ParamRow and InstructionRow are row composables kept on the fragment. InstructionRow narrows a
 * choice through chained spinners: culture, then stage, then soil protection. The fragment itself
 * is passed to the selection handlers and to directoryItemScreenItems. InstructionRow reads the
 * instructionsHeightMightBeChanged flag at the end of each of its compositions.
 */
package ru.beltarel.agrohistory.frg.directory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.saveable.rememberSaveable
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
import com.google.accompanist.themeadapter.appcompat.AppCompatTheme
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.obj.DirectoryItemFull
import ru.beltarel.agrohistory.util.HorizontalImagesList
import ru.beltarel.agrohistory.util.SpinnerComposable

class DirectoryItemFragment: Fragment() {

    /**
     * Scoped to this fragment through the viewModels() delegate, so the same instance survives
     * configuration changes while the fragment lives.
     */
    internal val vm: DirectoryItemViewModel by viewModels()

    companion object{
        // Puts the directory type and item id into the fragment arguments under fixed keys.
        // Whatever reads these values must use the same two key strings, or it gets nothing.
        fun newInstance(directoryType: String, itemId: String): DirectoryItemFragment {
            val fragment = DirectoryItemFragment()
            val args = Bundle()
            args.putString("arg_directory_type", directoryType)
            args.putString("arg_directory_item_id", itemId)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Uses viewLifecycleOwner so the observer is removed when the view is destroyed, and a
        // recreated view does not pile up observers. activity is null-checked because an update
        // may arrive while the fragment is detached.
        vm.itemLiveData.observe(viewLifecycleOwner){item->
            activity?.title = item.itemName
        }
        return ComposeView(requireContext()).apply {
            // Disposes the composition together with the fragment's view lifecycle rather than on
            // window detach. The Compose tree then lives exactly as long as the view that
            // onCreateView returns.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AppCompatTheme {
                    // The same vm feeds both the title observer above and the screen.
                    DirectoryItemScreen(vm)
                }
            }
        }
    }

    @Composable
    internal fun DirectoryItemScreen(model: DirectoryItemViewModel) {
        // Holds null until the LiveData emits, so list and itemPhotos are null on the first
        // composition and are passed on as null.
        val item = model.itemLiveData.observeAsState()
        val list = item.value?.params
        val itemPhotos = item.value?.itemPhotos
        val listState = rememberLazyListState()
        Column(modifier = Modifier.fillMaxWidth()) {
            // The photo strip is left out entirely for a null or empty photo list, so the list
            // below starts at the top.
            if (!itemPhotos.isNullOrEmpty()) HorizontalImagesList(
                images = itemPhotos,
                height = 150.dp
            )
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp),
                state = listState,
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // listState is passed down so the rows built there can work with the scroll
                // position of this same list.
                directoryItemScreenItems(
                    list = list,
                    item = item,
                    fragment = this@DirectoryItemFragment,
                    listState = listState
                )
            }
        }

        // start full-size downloads for photos in states 3 and 1
        itemPhotos?.forEach {
            // This loop sits in the composable body, so it runs again on each recomposition of
            // DirectoryItemScreen, not just once.
            if (it.state == 3 || it.state == 1) it.downloadFullImage()
        }
    }

    /**
     * Plain field, not Compose state: setting it does not trigger a recomposition by itself.
     * InstructionRow reads it at its next composition, calls its callback once and resets it to
     * false.
     */
    internal var instructionsHeightMightBeChanged = false

    @Composable
    internal fun ParamRow(pair: Pair<Int, Any?>) {
        // rememberSaveable keeps the expanded state across configuration changes, and the state is
        // handed to the label object.
        val expanded = rememberSaveable { mutableStateOf(false) }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // pair.first is a string resource id resolved through AgrohistoryApp, and the label
            // column takes a quarter of the row width.
            Text(
                modifier = Modifier.fillMaxWidth(0.25f),
                text = AgrohistoryApp.getStringRes(pair.first),
                color = colorResource(id = R.color.textColorDark),
                fontWeight = FontWeight.SemiBold,
                fontSize = 16.sp
            )
            SelectionContainer() {
                // Builds the label object and invokes it at once. Inside SelectionContainer its
                // text can be selected and copied.
                DirectoryItemFragmentParamRowLabel(expanded, pair)()
            }
        }
    }

    @Composable
    fun InstructionRow(item: DirectoryItemFull, onRowHeightChanged: () -> Unit) {
        // The three selections are saved across configuration changes. Each starts as null, which
        // hides every spinner level below it.
        var selectedCulture = rememberSaveable { mutableStateOf<String?>(null)  }
        var selectedStage = rememberSaveable { mutableStateOf<String?>(null)  }
        var selectedSoilProtection = rememberSaveable { mutableStateOf<String?>(null)  }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            Text(
                modifier = Modifier.fillMaxWidth(0.25f),
                text = stringResource(id = R.string.directory_param_instruction),
                color = colorResource(id = R.color.textColorDark),
                fontWeight = FontWeight.SemiBold,
                fontSize = 16.sp,
            )
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ){
                // A level is drawn only when its list is non-null and non-empty. indexOf gives -1
                // while nothing is selected or when the saved value is not in the current list.
                item.getInstructionsCultures()?.takeIf { it.isNotEmpty() }?.let { items ->
                    SpinnerComposable(
                        items.toTypedArray(),
                        items.indexOf(selectedCulture.value),
                        stringResource(id = R.string.culture),
                        { colorResource(id = R.color.textColorDark) },
                        onItemSelected = InstructionCultureSelect(items, this@DirectoryItemFragment, selectedCulture)
                    )
                    selectedCulture.value?.let {
                        // Stages depend on the selected culture, so this spinner appears only
                        // after a culture is chosen.
                        item.getInstructionStages(it)?.takeIf { it.isNotEmpty() }?.let { items ->
                            SpinnerComposable(
                                items.toTypedArray(),
                                items.indexOf(selectedStage.value),
                                stringResource(id = R.string.culture_stage),
                                { colorResource(id = R.color.textColorDark) },
                                onItemSelected = InstructionStageSelect(items, this@DirectoryItemFragment, selectedStage)
                            )
                        }
                        selectedStage.value?.let {
                            // The non-null assertion rests on this block being nested inside
                            // selectedCulture.value?.let, which has already checked the value.
                            item.getInstructionSoilProtections(selectedCulture.value!!, it)?.takeIf { it.isNotEmpty() }?.let { items ->
                                SpinnerComposable(
                                    items.toTypedArray(),
                                    items.indexOf(selectedSoilProtection.value),
                                    stringResource(id = R.string.soil_protection),
                                    { colorResource(id = R.color.textColorDark) },
                                    onItemSelected = InstructionSoilProtectionSelect(items, this@DirectoryItemFragment, selectedSoilProtection)
                                )
                            }
                            selectedSoilProtection.value?.let {
                                // Both assertions rely on the enclosing lets over culture and
                                // stage. A null result from getSpecificInstruction shows nothing
                                // below the spinners.
                                item.getSpecificInstruction(selectedCulture.value!!, selectedStage.value!!, it)?.let { instruction ->
                                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                        Row(
                                            modifier = Modifier.fillMaxWidth(),
                                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                                        ) {
                                            // Each fraction applies to the width still left in the
                                            // Row. On a 300dp row the first column takes about
                                            // 100dp, the second half of the remainder, and the
                                            // third what is left.
                                            Column(
                                                modifier = Modifier.fillMaxWidth(0.333f),
                                                verticalArrangement = Arrangement.spacedBy(16.dp)
                                            ) {
                                                Text(
                                                    text = stringResource(id = R.string.directory_instruction_util_norm),
                                                    color = colorResource(id = R.color.textColorDark),
                                                    fontWeight = FontWeight.SemiBold,
                                                    fontSize = 16.sp,
                                                )
                                                // Each missing bound prints as "?". For example,
                                                // utilMin null and utilMax 2 gives "? - 2".
                                                Text(
                                                    text = "${instruction.utilMin ?: "?"} - ${instruction.utilMax ?: "?"}",
                                                    color = colorResource(id = R.color.colorPrimaryDark),
                                                    fontSize = 16.sp
                                                )
                                            }
                                            Column(
                                                modifier = Modifier.fillMaxWidth(fraction = 0.5f),
                                                verticalArrangement = Arrangement.spacedBy(16.dp)
                                            ){
                                                Text(
                                                    text = stringResource(id = R.string.directory_instruction_waiting_and_frequency),
                                                    color = colorResource(id = R.color.textColorDark),
                                                    fontWeight = FontWeight.SemiBold,
                                                    fontSize = 16.sp,
                                                )
                                                // Shows the waiting period with the frequency in
                                                // parentheses, using "?" for each missing value.
                                                Text(
                                                    text = "${instruction.waitingPeriod ?: "?"} (${instruction?.utilFrequency ?: "?"})",
                                                    color = colorResource(id = R.color.colorPrimaryDark),
                                                    fontSize = 16.sp
                                                )
                                            }
                                            Column(
                                                modifier = Modifier.fillMaxWidth(),
                                                verticalArrangement = Arrangement.spacedBy(16.dp)
                                            ){
                                                Text(
                                                    text = stringResource(id = R.string.directory_instruction_start_term),
                                                    color = colorResource(id = R.color.textColorDark),
                                                    fontWeight = FontWeight.SemiBold,
                                                    fontSize = 16.sp,
                                                )
                                                // Shows the manual labour start term with the
                                                // mechanized one in parentheses, using "?" for each
                                                // missing value.
                                                Text(
                                                    text = "${instruction.manualLabourStartTerm ?: "?"} (${instruction.mechanizedLabourStartTerm ?: "?"})",
                                                    color = colorResource(id = R.color.colorPrimaryDark),
                                                    fontSize = 16.sp
                                                )
                                            }
                                        }
                                        // Both a null and an empty description fall back to the
                                        // no-description string.
                                        val description = instruction.description.orEmpty().let {
                                            if (it.isEmpty()) stringResource(id = R.string.directory_instruction_no_description) else it
                                        }
                                        Text(text = description, color = colorResource(id = R.color.textColorDark), fontSize = 16.sp)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Checked after the content is composed, so the callback sees the new layout request.
        // Clearing the flag makes a single change fire the callback only once.
        if (instructionsHeightMightBeChanged){
            onRowHeightChanged()
            instructionsHeightMightBeChanged = false
        }
    }
}
