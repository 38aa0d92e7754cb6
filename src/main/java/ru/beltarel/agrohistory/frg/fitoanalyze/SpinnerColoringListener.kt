/*
 * Colors a spinner's text red while position 0 is selected and in the primary color for any other
 * position.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import android.view.View
import android.widget.AdapterView
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.util.deepChangeTextColor

class SpinnerColoringListener : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // parent is asserted non-null, so a null parent throws.
        if (position == 0) {
            deepChangeTextColor(
                parent!!, AgrohistoryApp.getColorRes(android.R.color.holo_red_light)
            )
        } else {
            deepChangeTextColor(parent!!, AgrohistoryApp.getColorRes(R.color.colorPrimary))
        }
    }

    /**
     * Clearing the selection leaves the current color unchanged.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
