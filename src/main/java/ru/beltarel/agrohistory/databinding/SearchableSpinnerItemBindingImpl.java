/*
 * Shows any object in a spinner row as the text of its toString(). The public constructor maps
 * four views, passes the checkbox, padding view and text view to the parent, and calls
 * invalidateAll so the first rebind fills the text. setItemData, or setVariable with id 34, stores
 * the value, sets dirty bit 0x1 and requests a rebind. executeBindings snapshots and clears the
 * bits under the lock before it touches the view.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.beltarel.agrohistory.R;

/**
 * Shows itemData as text; the adapters show the same toString() text on the closed spinner.
 */
public class SearchableSpinnerItemBindingImpl extends SearchableSpinnerItemBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.spinnerItemCheckBox, 1);
        // viewPadding takes slot 3 by id while the text view, found by its binding tag, keeps slot
        // 2. The constructor's casts depend on this order.
        sViewsWithIds.put(R.id.viewPadding, 3);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * 0x1 marks a new value and 0x2 a full refresh. The starting value -1 keeps bindings pending
     * until invalidateAll narrows it to 0x2.
     */
    private long mDirtyFlags = -1L;

    public SearchableSpinnerItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 is the array size: root, checkbox, text and padding view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private SearchableSpinnerItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.CheckBox) bindings[1]
            , (android.view.View) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.spinnerItemText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (34 == variableId) {
            setItemData((java.lang.Object) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItemData(@Nullable java.lang.Object ItemData) {
        this.mItemData = ItemData;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(34);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false: a value whose toString() changes later is shown anew only after
        // setItemData or invalidateAll.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Object itemData = mItemData;
        java.lang.CharSequence itemDataToString = null;

        // For an item whose toString() returns "Wheat", flags 0x1 or 0x2 write "Wheat". A null
        // item writes null and empties the text.
        if ((dirtyFlags & 0x3L) != 0) {

                if (itemData != null) {
                    itemDataToString = itemData.toString();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.spinnerItemText, itemDataToString);
        }
    }
}
