/*
 * Builds the row content for each index of the directory list. A loaded item shows its name beside
 * a fixed 54 dp slot for an optional thumbnail, followed by a divider. Tapping the row asks the
 * view model to open that item's page by its id. Indexes whose item is not yet loaded draw nothing
 * at all.
 */
package ru.beltarel.agrohistory.frg.directory

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.compose.LazyPagingItems
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import java.io.File
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.obj.DirectoryItemFull

@OptIn(ExperimentalGlideComposeApi::class)
internal fun DirectoryItemRow(lazyItems: LazyPagingItems<DirectoryItemFull>, vm: DirectoryListViewModel): @Composable
    LazyItemScope.(Int) -> Unit = { index ->
        lazyItems[index]?.let { item ->
            val itemPhotos = item.itemPhotos
            Row( modifier = Modifier
                .fillMaxWidth()
                .height(70.dp)
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .clickable { vm.openDirectoryItemPage(item.itemId ) },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically) {
                // Weight 1f makes the name take all the width left over, so the photo slot stays
                // pinned at the right edge.
                Text(modifier = Modifier
                    .weight(1f)
                    .padding(end = 16.dp),
                    text = item.itemName,
                    color = colorResource(R.color.textColorDark),
                    fontSize = 16.sp)
                // The box has a fixed size, so rows line up whether or not a thumbnail is drawn.
                Box(
                    modifier = Modifier.size(54.dp)
                ) {
                    // Only the first photo is considered, and only when its state is 0 or 3. Any
                    // other state, or an empty list, leaves the slot blank.
                    if (itemPhotos.isNotEmpty() && (itemPhotos[0].state == 0 || itemPhotos[0].state == 3)) {
                        with(itemPhotos[0]) {
                            // A null thumbnail path also leaves the slot blank.
                            thumbnail100Path?.let {
                                GlideImage(
                                    model = File(it),
                                    contentDescription = "photo",
                                    modifier = Modifier.clip(RoundedCornerShape(8.dp)),
                                    contentScale = ContentScale.Crop
                                )
                            }
                        }
                    }
                }
            }
            // The divider sits inside the let, so placeholders get no divider either.
            Divider(startIndent = 8.dp)
        }
}
