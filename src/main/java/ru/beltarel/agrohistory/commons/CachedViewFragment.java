/*
 * Fragment base class that hands each new instance to AgrohistoryApp.addFragment when it is
 * constructed. It holds a protected view field that resetCachedView sets back to null.
 */
package ru.beltarel.agrohistory.commons;

import android.view.View;

import androidx.fragment.app.Fragment;

import ru.beltarel.agrohistory.AgrohistoryApp;

@SuppressWarnings("ConstantConditions")
public class CachedViewFragment extends Fragment {

    protected View view = null;

    public CachedViewFragment() {
        AgrohistoryApp.addFragment(this);
    }

    public void resetCachedView() {
        view = null;
    }

}
