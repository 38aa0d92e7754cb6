/*
 * An EditText without a background that underlines its text when enabled and unfocused and drops
 * the underline while focused. Focus changes are applied on a later handler pass. Changing paint
 * flags makes the TextView lay out again, and the isInFocusingProcess marker lets the layout
 * listener request focus back if it was lost meanwhile. The view also records its own text
 * watchers, so clearTextChangedListeners can detach all that were added through it.
 */
package ru.beltarel.agrohistory.commons

import android.content.Context
import android.graphics.Paint.UNDERLINE_TEXT_FLAG
import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText

import ru.beltarel.agrohistory.R

class EditTextView : AppCompatEditText {
    private var mListeners: ArrayList<TextWatcher>? = null
    /**
     * This flag is set by an underline removal or by an edit made while focused. The next layout
     * pass clears it, and while it is set, focus events leave the underline alone.
     */
    private var isInFocusingProcess: Boolean = false

    constructor(context: Context) : super(context) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        initialize()
    }

    private fun initialize() {
        // With no default background, the underline paint flag is the only line drawn under the
        // text.
        background = null

        context.mainLooper

        setHintTextColor(context.getColor(R.color.colorAccent))

        // The starting underline follows the enabled state, as setEnabled does later.
        paintFlags = if (isEnabled) paintFlags or UNDERLINE_TEXT_FLAG
        else paintFlags and UNDERLINE_TEXT_FLAG.inv()

        // After each layout, focus is returned once if a marked change made the view lose it, and
        // the marker is cleared either way.
        addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            if (isInFocusingProcess && !isFocused)
                requestFocus()
            isInFocusingProcess = false
        }

        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // An edit made while focused sets the marker, so the following layout restores focus.
                if (isFocused)
                    isInFocusingProcess = true
            }
        })
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)

        // Focus events caused by a pending marked change do not touch the underline.
        if (isInFocusingProcess)
            return

        // A disabled view keeps the missing underline that setEnabled gave it.
        if (!isEnabled)
            return

        // Posting runs the change after the current focus handling finishes. handler is null while
        // the view is detached, and then nothing changes.
        handler?.post {
            if (isInFocusingProcess)
                return@post
            if (focused) {
                // Only an actual removal sets the marker. If the underline bit is already clear,
                // masking it out gives the same flags and nothing happens.
                if (paintFlags != paintFlags and UNDERLINE_TEXT_FLAG.inv()) {
                    isInFocusingProcess = true
                    paintFlags = paintFlags and UNDERLINE_TEXT_FLAG.inv()
                }
            } else {
                // Restores the underline when focus leaves, and this path never sets the marker.
                if (paintFlags != paintFlags or UNDERLINE_TEXT_FLAG)
                    paintFlags = paintFlags or UNDERLINE_TEXT_FLAG
            }
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        paintFlags = if (enabled) paintFlags or UNDERLINE_TEXT_FLAG
        else paintFlags and UNDERLINE_TEXT_FLAG.inv()
    }

    override fun addTextChangedListener(watcher: TextWatcher) {
        if (mListeners == null)
            mListeners = ArrayList()
        mListeners?.add(watcher)
        // The watcher is recorded before being passed on, so clearTextChangedListeners can find it
        // later.
        super.addTextChangedListener(watcher)
    }

    override fun removeTextChangedListener(watcher: TextWatcher) {
        mListeners?.remove(watcher)
        super.removeTextChangedListener(watcher)
    }

    @Suppress("unused")
    fun clearTextChangedListeners() {
        mListeners?.forEach {
            super.removeTextChangedListener(it)
        }
        mListeners = null
    }
}
