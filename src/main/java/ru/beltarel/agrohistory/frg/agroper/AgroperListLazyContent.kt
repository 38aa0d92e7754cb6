/*
 * Fills a lazy column with one row per paged Agroper, with an indented divider after each row.
 * Tapping a row opens that operation's card through MainActivity.
 */
package ru.beltarel.agrohistory.frg.agroper

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Divider
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import ru.beltarel.agrohistory.MainActivity
import ru.beltarel.agrohistory.obj.Agroper

internal class AgroperListLazyContent(
    private val lazyAgropers: LazyPagingItems<Agroper>?,
    private val agroperListFragment: AgroperListFragment
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // A null paging source leaves the column empty.
        lazyAgropers?.let {
            // Reading it[item] also tells the paging library to fetch nearby pages. A slot that is
            // not loaded yet returns null and draws nothing, not even a divider.
            lazyColumn.items(it.itemCount) { item ->
                it[item]?.let { agroper ->
                    agroperListFragment.AgroperListItem(agroper) {
                        val frg = AgroperCardFragment.newInstance(
                            1,
                            agroper.agroperId, null
                        )
                        (agroperListFragment.activity as MainActivity).setCurrentFragment(
                            frg, true, null
                        )
                    }
                    Divider(startIndent = 48.dp)
                }
            }
        }
    }
}
