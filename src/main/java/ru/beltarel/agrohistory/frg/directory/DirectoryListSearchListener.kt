/*
 * Forwards search text to the view model; a submitted query is handled like a text change, and
 * each change calls loadData with the text.
 */
package ru.beltarel.agrohistory.frg.directory

import androidx.appcompat.widget.SearchView

/**
 * Обработчик событий поиска по справочнику.
 */
internal class DirectoryListSearchListener(private val fragment: DirectoryListFragment) : SearchView.OnQueryTextListener {

    override fun onQueryTextSubmit(query: String): Boolean {
        onQueryTextChange(query)
        // Returning false lets the SearchView also run its default submit action.
        return false
    }

    override fun onQueryTextChange(newText: String): Boolean {
        fragment.vm.loadData(newText)
        return false
    }

}
