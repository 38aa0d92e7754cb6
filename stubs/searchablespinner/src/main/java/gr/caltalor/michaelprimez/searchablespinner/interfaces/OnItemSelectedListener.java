// Stand-in for the searchablespinner library (no registry serves it), written from the app's calls.
package gr.caltalor.michaelprimez.searchablespinner.interfaces;

import android.view.View;

/** Told when the user picks an item of a SearchableSpinner, or clears the selection. */
public interface OnItemSelectedListener {
    void onItemSelected(View view, int position, long id);

    void onNothingSelected();
}
