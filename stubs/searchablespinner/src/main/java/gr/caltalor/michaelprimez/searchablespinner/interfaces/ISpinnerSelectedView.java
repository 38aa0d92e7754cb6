// Stand-in for the searchablespinner library (no registry serves it), written from the app's calls.
package gr.caltalor.michaelprimez.searchablespinner.interfaces;

import android.view.View;

/** Implemented by a SearchableSpinner's adapter: the views the closed spinner shows. */
public interface ISpinnerSelectedView {
    View getNoSelectionView();

    View getSelectedView(int position);
}
