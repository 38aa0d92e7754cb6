/*
 * Shows a ResourceItem's name in a spinner row. The public constructor maps the row's views, gives
 * the checkbox and name text to the parent and calls invalidateAll, so the first rebind fills the
 * text. setResource, or setVariable with the matching id, stores the item, sets a dirty bit and
 * requests a rebind. executeBindings then takes and clears the bits under the lock, and writes the
 * name only when a bit it watches is set.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.beltarel.agrohistory.R;

/**
 * Fills the spinner row with the resource name.
 */
public class ResourceSpinnerItemBindingImpl extends ResourceSpinnerItemBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the checkbox is found by id, into slot 1. The root and tvResourceName reach slots 0
        // and 2 through their binding tags, which the constructor later clears with setTag(null).
        sViewsWithIds.put(R.id.cbResourceItem, 1);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * Bit 0x1 marks a new resource and 0x2 a full refresh. The starting value -1 keeps
     * hasPendingBindings true until the constructor's invalidateAll sets it to 0x2.
     */
    private long mDirtyFlags = -1L;

    public ResourceSpinnerItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 is the size of the bindings array: root, checkbox and name text.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ResourceSpinnerItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.CheckBox) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvResourceName.setTag(null);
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
        if (43 == variableId) {
            setResource((ru.beltarel.agrohistory.obj.ResourceItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setResource(@Nullable ru.beltarel.agrohistory.obj.ResourceItem Resource) {
        this.mResource = Resource;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(43);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false: with no observed fields, a name changed inside the same ResourceItem shows
        // only after setResource or invalidateAll runs again.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ru.beltarel.agrohistory.obj.ResourceItem resource = mResource;
        java.lang.CharSequence resourceResourceName = null;

        // Both bits count. After invalidateAll (0x2) and setResource (0x1) the snapshot is 0x3 and
        // the name is written once. A null resource writes null and empties the text.
        if ((dirtyFlags & 0x3L) != 0) {

                if (resource != null) {
                    resourceResourceName = resource.getResourceName();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvResourceName, resourceResourceName);
        }
    }
}
