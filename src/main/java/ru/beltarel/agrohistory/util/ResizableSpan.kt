/*
 * Clickable link span that toggles a TextView made collapsible by makeResizable. On click it
 * restores the full text saved in the tag and calls makeResizable again with the opposite mode, so
 * the text collapses or expands on the next layout.
 */
package ru.beltarel.agrohistory.util

import android.content.Context
import android.view.View
import android.widget.TextView

internal class ResizableSpan(private val viewMore: Boolean, private val textView: TextView, private val maxLine: Int, context: Context) : UnderlineClickSpan(context) {
  override fun onClick(widget: View) {
    if (viewMore) {
      // Reassigning the same layout params requests a new layout, which makeResizable's layout
      // listener needs in order to fire.
      textView.layoutParams = textView.layoutParams
      textView.setText(textView.tag.toString(), TextView.BufferType.SPANNABLE)
      textView.invalidate()
      textView.makeResizable(maxLine, false)
    } else {
      textView.layoutParams = textView.layoutParams
      textView.setText(textView.tag.toString(), TextView.BufferType.SPANNABLE)
      textView.invalidate()
      textView.makeResizable(maxLine, true)
    }
  }
}
