/*
 * Implements the editable title-and-value binding by recording which variables changed in a bit
 * mask and applying only those changes to the views. Each setter stores its variable, sets its bit
 * (title 0x1, editMode 0x2, value 0x4, hint 0x8), notifies observers and requests a rebind;
 * invalidateAll sets 0x10, which every view update also tests. executeBindings takes and clears
 * the mask under the lock, then writes the title text, the field's text, its enabled state, and a
 * hint that depends on both editMode and hint.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * ValueEditWithTitleLayoutType2BindingImpl
 */
public class ValueEditWithTitleLayoutType2BindingImpl extends ValueEditWithTitleLayoutType2Binding {

    /**
     * Both are null, so mapBindings has no included layouts and no extra id-based views to look
     * up.
     */
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * Pending-change mask shared by the setters and executeBindings; every read and write happens
     * under synchronized(this).
     */
    private long mDirtyFlags;

    public ValueEditWithTitleLayoutType2BindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a 3-slot array: index 0 is the root ConstraintLayout, 1 the title and
        // 2 the value field, matching the casts in the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3
                , sIncludes, sViewsWithIds));
    }

    private ValueEditWithTitleLayoutType2BindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (ru.beltarel.agrohistory.commons.EditTextView) bindings[2]
                , (android.widget.TextView) bindings[1]
        );
        // Provisional all-ones mask; invalidateAll below replaces it with 0x10, which still
        // selects every view update in executeBindings.
        this.mDirtyFlags = -1L;
        // Clears each bound view's tag once mapBindings has located it.
        this.etvValueLayoutValue.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvValueLayoutTitle.setTag(null);
        // Records this binding on the root view so later bind or lookup calls on that view find it
        // instead of creating another.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Replaces the mask with the full-refresh bit and schedules a rebind; every mask tested in
     * executeBindings includes 0x10, so all four views are rewritten.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Routes a numeric variable id to its setter (49 title, 20 editMode, 51 value, 27 hint); any
     * other id returns false and changes nothing. A wrong object type for a known id fails at the
     * cast with ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (49 == variableId) {
            setTitle((CharSequence) variable);
        } else if (20 == variableId) {
            setEditMode((Boolean) variable);
        } else if (51 == variableId) {
            setValue((CharSequence) variable);
        } else if (27 == variableId) {
            setHint((CharSequence) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setTitle(@Nullable CharSequence Title) {
        this.mTitle = Title;
        synchronized (this) {
            // The lock keeps this OR from racing with executeBindings reading and clearing the
            // mask.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(49);
        super.requestRebind();
    }

    @Override
    public void setEditMode(@Nullable Boolean EditMode) {
        this.mEditMode = EditMode;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Override
    public void setValue(@Nullable CharSequence Value) {
        this.mValue = Value;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(51);
        super.requestRebind();
    }

    @Override
    public void setHint(@Nullable CharSequence Hint) {
        this.mHint = Hint;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(27);
        super.requestRebind();
    }

    /**
     * No observable objects are tracked (local field count 0), so no field change ever triggers a
     * rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing the mask together means a setter called during the view updates sets
        // a fresh bit and is handled on the next pass rather than lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.CharSequence titleValue = mTitle;
        java.lang.Boolean editModeValue = mEditMode;
        java.lang.CharSequence valueValue = mValue;
        java.lang.CharSequence hintValue = mHint;
        boolean editMode = false;
        java.lang.CharSequence etvValueLayoutValueHint = null;

        // 0x1a is editMode (0x2), hint (0x8) or full refresh (0x10); a null editMode unboxes to
        // false. Example: after only setHint the mask is 0x8, which enters this branch so the
        // current editMode is read too.
        if ((dirtyFlags & 0x1aL) != 0) {
            editMode = androidx.databinding.ViewDataBinding.safeUnbox(editModeValue);
            if ((dirtyFlags & 0x1aL) != 0) {
                if (editMode) {
                    dirtyFlags |= 0x40L;
                } else {
                    dirtyFlags |= 0x20L;
                }
            }
        }
        // Example: editMode true with hint "Enter value" gives that hint; editMode null unboxes to
        // false, so the field gets empty text even though a hint was set.
        if ((dirtyFlags & 0x1a) != 0) {
            // the hint is shown only in edit mode
            etvValueLayoutValueHint = editMode ? hintValue : "";
        }

        // 0x12 is editMode or full refresh, so the enabled state is untouched when only the hint,
        // title or value changed.
        if ((dirtyFlags & 0x12L) != 0) {
            etvValueLayoutValue.setEnabled(editMode);
        }
        if ((dirtyFlags & 0x1a) != 0) {
            etvValueLayoutValue.setHint(etvValueLayoutValueHint);
        }
        // 0x14 is value or full refresh.
        if ((dirtyFlags & 0x14L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.etvValueLayoutValue, valueValue);
        }
        // 0x11 is title or full refresh.
        if ((dirtyFlags & 0x11L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvValueLayoutTitle, titleValue);
        }
    }
}
