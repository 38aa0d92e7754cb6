/*
 * Composable content that renders the list screen by calling the fragment's DirectoryListScreen
 * with the fragment's view model.
 */
package ru.beltarel.agrohistory.frg.directory

import androidx.compose.runtime.Composable

/**
 * Компоновка экрана списка справочника.
 */
internal class DirectoryListFragmentContent(private val fragment: DirectoryListFragment) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        fragment.DirectoryListScreen(fragment.vm)
    }

}
