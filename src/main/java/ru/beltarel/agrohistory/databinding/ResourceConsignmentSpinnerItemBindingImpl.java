/*
 * Concrete binding for a consignment spinner row that writes the item name and consignment name of
 * a ConsignmentItem into two texts. The constructor maps the views into a four-slot array, keeps
 * the root layout privately and invalidates everything, so the first pass runs. setResource stores
 * the item, sets dirty bit 0x1 and requests a rebind. executeBindings then takes and clears
 * mDirtyFlags under the lock and writes both texts; the checkbox is never written here.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.beltarel.agrohistory.R;

public class ResourceConsignmentSpinnerItemBindingImpl extends ResourceConsignmentSpinnerItemBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The checkbox has no bound expression, so it is located by id into slot 3 rather than by
        // tag.
        sViewsWithIds.put(R.id.cbResourceItem, 3);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public ResourceConsignmentSpinnerItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Slots 0 to 3: 0 the root layout, 1 the resource name, 2 the consignment name, 3 the
        // checkbox.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ResourceConsignmentSpinnerItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.CheckBox) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            );
        // The root layout is not exposed by the base class, so it is kept here only to clear its
        // tag.
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tvResourceConsignmentName.setTag(null);
        this.tvResourceName.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs; any pending 0x1 bit is covered anyway by the 0x3 mask
                // in executeBindings.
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
        // 43 is the same id that setResource passes to notifyPropertyChanged; any other id returns
        // false.
        if (43 == variableId) {
            setResource((ru.beltarel.agrohistory.obj.ConsignmentItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setResource(@Nullable ru.beltarel.agrohistory.obj.ConsignmentItem Resource) {
        // The field is written outside the lock, and only the dirty bit is set under it.
        this.mResource = Resource;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(43);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked (local field count 0), so field changes never trigger a
        // rebind.
        return false;
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void executeBindings() {
        // Copying and clearing the bits in one locked step means a setResource during the pass
        // sets a new bit and triggers another pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ru.beltarel.agrohistory.obj.ConsignmentItem resource = mResource;
        java.lang.CharSequence resourceItemName = null;
        java.lang.String resourceConsignmentName = null;

        // With a null item, both names stay null and both texts are cleared.
        if ((dirtyFlags & 0x3L) != 0) {



                if (resource != null) {
                    // read resource.itemName
                    resourceItemName = resource.getItemName();
                    // read resource.consignmentName
                    resourceConsignmentName = resource.getConsignmentName();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvResourceConsignmentName, resourceConsignmentName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvResourceName, resourceItemName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): resource
        flag 1 (0x2L): null
    flag mapping end*/
}
