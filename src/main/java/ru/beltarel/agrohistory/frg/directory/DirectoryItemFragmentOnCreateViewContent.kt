/*
 * Compose content that renders the fragment's DirectoryItemScreen and passes it the fragment's vm
 * on every composition.
 */
package ru.beltarel.agrohistory.frg.directory

import androidx.compose.runtime.Composable

    internal class DirectoryItemFragmentOnCreateViewContent(
        private val fragment: DirectoryItemFragment,
    ) {
        @Composable
        operator fun invoke() {
            fragment.DirectoryItemScreen(fragment.vm)
        }
    }
