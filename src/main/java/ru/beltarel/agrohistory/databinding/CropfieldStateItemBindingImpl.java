/*
 * Concrete binding for the state list item: setState stores the string and flags it dirty.
 * executeBindings later copies it into the stateName text view; the check box is only located by
 * id and is not written by any binding. mDirtyFlags, guarded by this object's lock, is the
 * hand-off between setter and binding pass.
 */
package ru.beltarel.agrohistory.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;

public class CropfieldStateItemBindingImpl extends CropfieldStateItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The check box has an id but no bound expression, so it is found by id and placed in slot
        // 2.
        sViewsWithIds.put(R.id.cbStateItem, 2);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public CropfieldStateItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: root at 0, stateName at 1 (a tagged view), check box at 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private CropfieldStateItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.CheckBox) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the mapping tags from bound views after lookup.
        this.mboundView0.setTag(null);
        this.stateName.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 forces a full rebind; it lies within the 0x3 mask executeBindings checks.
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
        // 46 is the id this binding accepts for its state variable, matching the one passed to
        // notifyPropertyChanged; other ids return false.
        if (46 == variableId) {
            setState((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setState(@Nullable java.lang.String State) {
        this.mState = State;
        synchronized(this) {
            // Bit 0x1 marks the state as changed; it is set under the lock so a concurrent bind
            // cannot clear it unseen.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(46);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reads and resets the flags in one locked step; a setState arriving afterwards
            // triggers another bind.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String state = mState;

        if ((dirtyFlags & 0x3L) != 0) {
            // A null state is passed through to the text view as is.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.stateName, state);
        }
    }
    /**
     * All bits set initially, so the first pass always writes the text.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
