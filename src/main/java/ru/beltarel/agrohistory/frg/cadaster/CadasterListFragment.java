/*
 * Shows the cadaster list from the app's objects cache in a RecyclerView and filters it through a
 * search box that lives in the main activity's view hierarchy. The inflated view is kept in a
 * field, so later onCreateView calls return it with its adapter intact and only reset the activity
 * title. Options-menu setup hides the search box, routes its text changes to the adapter's filter,
 * and replaces the menu with a single search item that reveals the box. refreshCadasters swaps in
 * a new adapter built from the cache's current list.
 */
package ru.beltarel.agrohistory.frg.cadaster;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import ru.beltarel.agrohistory.AgrohistoryApp;
import ru.beltarel.agrohistory.MainActivity;
import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.commons.CachedViewFragment;

public class CadasterListFragment extends CachedViewFragment {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework never calls onCreateOptionsMenu, so neither the search item
        // nor the filter wiring would be set up.
        setHasOptionsMenu(true);

    }

    /**
     * Replaced on each refreshCadasters; the query listener reads this field when it fires, so it
     * always filters the current adapter.
     */
    private CadasterListAdapter cadasterListAdapter;

    private View view;
    private RecyclerView listView;
    private SearchView svSearch = null;
    private MainActivity ma;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The title is set on every call, including when the cached view is returned below.
        ma = AgrohistoryApp.getMainActivity();
        ma.setTitle(ma.getString(R.string.menuCadasterList));
        if (view != null)
            return view;
        view = inflater.inflate(R.layout.fragment_cadaster_list, container, false);

        // Looked up in the activity rather than in this fragment's layout, so the search box is
        // shared with the activity.
        svSearch = ma.findViewById(R.id.search);

        listView = view.findViewById(R.id.lvCadasters);

        listView.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));

        refreshCadasters();

        return view;
    }

    /**
     * Uses listView, so it may only be called after the first onCreateView has inflated the
     * layout.
     */
    public void refreshCadasters() {
        cadasterListAdapter = new CadasterListAdapter(AgrohistoryApp.getObjectsCache().getCadasterList());
        listView.setAdapter(cadasterListAdapter);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Relies on svSearch having been found in onCreateView; the box stays hidden until the
        // menu item is clicked.
        svSearch.setQueryHint(AgrohistoryApp.getStringRes(R.string.search_cadaster));
        svSearch.setVisibility(View.GONE);
        svSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting reapplies the current text through the change handler; returning
                // false leaves SearchView's default submit handling in place.
                onQueryTextChange(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                cadasterListAdapter.getFilter().filter(s);
                return false;
            }
        });
        // Clearing removes any items added earlier, so this screen's menu holds only the search
        // item.
        menu.clear();
        MenuItem addAction = menu.add(ma.getString(R.string.search));
        addAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        addAction.setIcon(R.mipmap.action_search);
        addAction.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Shows the hidden box and expands it out of its icon form so it is ready for
                // typing.
                svSearch.setVisibility(View.VISIBLE);
                svSearch.setIconified(false);
                return true;
            }
        });
    }

}
