/*
 * Wraps a spinner adapter so the spinner opens on a hint row instead of a real item. The hint is
 * set by string resource or text before drawing, and every other call goes to the wrapped adapter
 * with the position lowered by one.
 */
package ru.beltarel.agrohistory.util

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.SpinnerAdapter
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes

object SpinnerUtil {
    /**
     * Puts a hint row, drawn with [layoutRes] (a TextView), before the items of [adapter]: position 0 is the
     * hint (no item), position n is the wrapped adapter's item n - 1.
     */
    class NothingSelectedSpinnerAdapter(
        private val adapter: SpinnerAdapter,
        @LayoutRes private val layoutRes: Int,
        private val context: Context?
    ) : BaseAdapter() {
        private var hint: CharSequence = ""

        fun setHint(@StringRes hintRes: Int) {
            // Without a context the hint stays empty rather than failing.
            hint = context?.getString(hintRes) ?: ""
        }

        fun setHint(hint: CharSequence) {
            this.hint = hint
        }

        override fun getCount(): Int = adapter.count + 1

        override fun getItem(position: Int): Any? = if (position == 0) null else adapter.getItem(position - 1)

        /**
         * The hint row reports id -1, and position 3 returns the wrapped adapter's id at 2.
         */
        override fun getItemId(position: Int): Long = if (position == 0) -1 else adapter.getItemId(position - 1)

        /**
         * The hint row cannot be picked from the list.
         */
        override fun isEnabled(position: Int): Boolean = position != 0

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
            if (position == 0) (LayoutInflater.from(parent.context).inflate(layoutRes, parent, false) as TextView).apply { text = hint }
            else adapter.getView(position - 1, null, parent)

        /**
         * The wrapped adapter gets null instead of convertView, so it never reuses the hint's
         * view.
         */
        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
            if (position == 0) View(parent.context) else adapter.getDropDownView(position - 1, null, parent)
    }
}
