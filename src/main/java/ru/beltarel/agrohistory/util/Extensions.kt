/*
 * Adds a collapsible-text extension to TextView. On the first call it saves the full text in the
 * view's tag. After the next layout pass it rewrites the visible text with a clickable "read more"
 * or "read less" link. A ResizableSpan on that link flips the state by calling this function
 * again.
 */
package ru.beltarel.agrohistory.util

import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.ViewTreeObserver
import android.widget.TextView
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R

fun TextView.makeResizable(maxLine: Int, viewMore: Boolean) {
  val span = ResizableSpan(viewMore, this, maxLine, context)
  // The tag keeps the full text across calls, so later calls trim or restore from the original
  // rather than from already shortened text.
  if (this.tag == null) {
    this.tag = this.text
  }
  val expandText = AgrohistoryApp.getStringRes(if (viewMore) R.string.resizable_text_read_more else R.string.resizable_text_read_less)
  this.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
      // The listener removes itself so the rewrite runs once per call, and setText below does not
      // start it again.
      this@makeResizable.viewTreeObserver.removeGlobalOnLayoutListener(this)
      if (this@makeResizable.lineCount > maxLine && viewMore) {
        val lineEndIndex = this@makeResizable.layout.getLineEnd(maxLine - 1)
        // Cuts the text so that "… " plus the link fits where the last allowed line ended. With
        // lineEndIndex 50 and a 9-char link, this keeps 37 chars, adds "…" at 37 and a space at
        // 38, and the link fills 39..47.
        val text = (this@makeResizable.tag as CharSequence).subSequence(0, lineEndIndex - (expandText.length + 4)).toString() + "… $expandText"
        this@makeResizable.movementMethod = LinkMovementMethod.getInstance()
        val sb = SpannableStringBuilder(text)
        // The range from p+2 to lineEndIndex-2, where p is the cut length, covers exactly the
        // link. In the example that is 39 to 48.
        sb.setSpan(span, lineEndIndex - (expandText.length + 4) + 2, lineEndIndex - 4 + 2, 0)
        this@makeResizable.setText(sb, TextView.BufferType.SPANNABLE)
        return
      }

      if (!viewMore) {
        val lineEndIndex = this@makeResizable.layout.getLineEnd(this@makeResizable.layout.lineCount - 1)
        val text = (this@makeResizable.tag as CharSequence).subSequence(0, lineEndIndex).toString() + " " + expandText
        this@makeResizable.movementMethod = LinkMovementMethod.getInstance()
        val sb = SpannableStringBuilder(text)
        // The span skips the single space and covers exactly the appended link text.
        sb.setSpan(span, lineEndIndex + 1, lineEndIndex + expandText.length + 1, 0)
        this@makeResizable.setText(sb, TextView.BufferType.SPANNABLE)
      }
    }
  })
}
