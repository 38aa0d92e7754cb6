/*
 * Binds one GardeningRow to a list-item layout whose only bound view is a text view showing the
 * row's number. Setting the row or calling invalidateAll only marks a bit in mDirtyFlags and asks
 * for a rebind. executeBindings later takes and clears those bits under the instance lock and
 * writes the number into tvRowNumber. Bit 0 tracks the row and bit 1 a full invalidation, and
 * either bit causes the same single update.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class GardeningRowListItemBindingImpl extends GardeningRowListItemBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public GardeningRowListItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a two-slot array from the inflated views; the casts below show that
        // slot 0 is the root layout and slot 1 the row-number text view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private GardeningRowListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Tags are cleared after mapping, so these views carry a null tag once bound.
        this.mboundView0.setTag(null);
        this.tvRowNumber.setTag(null);
        setRootTag(root);
        // This runs last, so the first rebind is queued only after every view field is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning instead of OR-ing replaces a pending row bit with the
                // full-invalidation bit, and nothing is lost because both bits fall inside the 0x3
                // mask.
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
        // Only variable id 23 is handled; any other id returns false and leaves the binding
        // untouched.
        if (23 == variableId) {
            setGardeningRow((ru.beltarel.agrohistory.obj.GardeningRow) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setGardeningRow(@Nullable ru.beltarel.agrohistory.obj.GardeningRow GardeningRow) {
        this.mGardeningRow = GardeningRow;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With a local field count of 0 no observable fields are registered, so there is no field
        // change to act on.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing the flags in one locked step means a setter that runs during
            // binding sets a fresh bit and schedules another pass instead of being dropped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String gardeningRowNumber = null;
        ru.beltarel.agrohistory.obj.GardeningRow gardeningRow = mGardeningRow;

        if (((dirtyFlags & 0x3L) != 0)) {



                // A null row leaves the number null, and that null is passed to setText.
                if (gardeningRow != null) {
                    // read gardeningRow.number
                    gardeningRowNumber = gardeningRow.number;
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvRowNumber, gardeningRowNumber);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): gardeningRow
        flag 1 (0x2L): null
    flag mapping end*/
}
