package ru.beltarel.agrohistory.util

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.bumptech.glide.integration.compose.GlideImage
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.frg.GalleryFragment

@Composable
fun HorizontalImagesList(images: List<ImageInfo>, height: Dp) {
    // An empty list renders nothing at all, so no 16dp padding is left behind.
    if (images.isEmpty()) return
    
    Row(
        Modifier
            .padding(16.dp)
            .horizontalScroll(rememberScrollState())
            .height(height),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Top
    ) {
        images.forEach {
            HorizontalImagesListItem(it, height) {
                val galleryFrg = GalleryFragment()
                // The gallery gets its own ArrayList copy of the whole row, not just the tapped
                // image.
                galleryFrg.setImages(ArrayList(images))
                // Here `it` is the click lambda's ImageInfo, which shadows the loop variable; both
                // refer to the same item.
                galleryFrg.setCurrentItem(it)
                // If no main activity is set, the tap does nothing.
                AgrohistoryApp.mainActivity?.setCurrentFragment(galleryFrg, true, null)
            }
        }
    }
}

@Composable
private fun HorizontalImagesListItem(info: ImageInfo, height: Dp, onItemClicked: (ImageInfo) -> Unit) {
    // Observing the state recomposes the item when it changes, so the best file URI below is read
    // again.
    val state = info.stateLiveData.observeAsState()
    val path = info.getBestAvailableFileUri()
    // Items without any available file are skipped, leaving no placeholder or gap.
    if (path != null) {
        Box(Modifier.height(height).clickable { onItemClicked.invoke(info) }) {
            GlideImage(
                model = path,
                contentDescription = "",
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .fillMaxHeight(),
                contentScale = ContentScale.FillHeight
            )
            // The spinner is placed after the image so it draws on top, only for states 2 and 4.
            if (state.value == 2 || state.value == 4) {
                CircularProgressIndicator(Modifier.size(32.dp).align(Alignment.Center), color = colorResource(id = R.color.colorAccent))
            }
        }
    }
}
