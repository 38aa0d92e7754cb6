/*
 * Binds the landscape variant of fragment_consignment_add. It matches the default variant except
 * that the guideline is mapped into a sixth slot and passed to the base class. The constructor
 * maps the view tree into an indexed array, hands the includes, buttons and guideline to the base
 * constructor, and registers the two includes as contained bindings. Dirty bits in mDirtyFlags are
 * changed only under synchronized(this). Include changes set bits 0x1 or 0x2, invalidateAll sets
 * 0x4, and executeBindings clears them before running both includes.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.BR;

public class FragmentConsignmentAddBindingLandImpl extends FragmentConsignmentAddBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Six slots: 0 is the root, 1 and 2 are the includes, 3 and 4 are the buttons, and 5 is
        // the guideline. The include arrays pair name, slot and layout id by position.
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(0, 
            new String[] {"subfragment_consignment_params", "subfragment_consignment_items"},
            new int[] {1, 2},
            new int[] {ru.beltarel.agrohistory.R.layout.subfragment_consignment_params,
                ru.beltarel.agrohistory.R.layout.subfragment_consignment_items});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(ru.beltarel.agrohistory.R.id.fabAddConsignmentItem, 3);
        sViewsWithIds.put(ru.beltarel.agrohistory.R.id.fabShowConsignmentWriteoffs, 4);
        // Mapping the guideline id to slot 5 is what makes guideline2 non-null in this variant.
        sViewsWithIds.put(ru.beltarel.agrohistory.R.id.guideline2, 5);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentConsignmentAddBindingLandImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 6 passed to mapBindings must equal the sIncludes size, or slot 5 would not exist.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentConsignmentAddBindingLandImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two local fields are tracked, one per include; slot 2 (items) comes before slot 1
        // (params) to follow the base constructor's parameter order.
        super(bindingComponent, root, 2
            , (ru.beltarel.agrohistory.databinding.SubfragmentConsignmentItemsBinding) bindings[2]
            , (ru.beltarel.agrohistory.databinding.SubfragmentConsignmentParamsBinding) bindings[1]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[3]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[4]
            , (androidx.constraintlayout.widget.Guideline) bindings[5]
            );
        // Registers each include with this parent so its full changes call onFieldChange.
        setContainedBinding(this.consignmentItems);
        setContainedBinding(this.consignmentParams);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root view's tag, then setRootTag stores this binding on root for later
        // lookups.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Forces an initial pass so the includes bind their data the first time.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites any pending bits with 0x4, a bit tied to no field, so a rebind is
                // always seen as needed.
                mDirtyFlags = 0x4L;
        }
        // The includes track dirtiness themselves and are invalidated directly before
        // requestRebind schedules the pass.
        consignmentParams.invalidateAll();
        consignmentItems.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit left in mDirtyFlags, or pending work in either include, means bindings are
            // still due.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (consignmentParams.hasPendingBindings()) {
            return true;
        }
        if (consignmentItems.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables exist in this layout; the arguments are not read and true is returned for
        // any id.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // Passes the owner down so both includes observe with the parent's lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        consignmentParams.setLifecycleOwner(lifecycleOwner);
        consignmentItems.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Ids 0 and 1 map to params and items as in the flag mapping below; other ids are not
        // handled and return false.
        switch (localFieldId) {
            case 0 :
                return onChangeConsignmentParams((ru.beltarel.agrohistory.databinding.SubfragmentConsignmentParamsBinding) object, fieldId);
            case 1 :
                return onChangeConsignmentItems((ru.beltarel.agrohistory.databinding.SubfragmentConsignmentItemsBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeConsignmentParams(ru.beltarel.agrohistory.databinding.SubfragmentConsignmentParamsBinding ConsignmentParams, int fieldId) {
        // Reacts only to BR._all. Example: with mDirtyFlags at 0x4, a full change in params ORs in
        // 0x1 and gives 0x5.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeConsignmentItems(ru.beltarel.agrohistory.databinding.SubfragmentConsignmentItemsBinding ConsignmentItems, int fieldId) {
        if (fieldId == BR._all) {
            // Same rule for items: BR._all ORs in 0x2, and any other field id is ignored and
            // returns false.
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The flags are reset in one step since no view reads them; execution is then
            // delegated to params and items, in that order.
            mDirtyFlags = 0;
        }
        executeBindingsOn(consignmentParams);
        executeBindingsOn(consignmentItems);
    }
    /**
     * All ones initially, so the binding reports pending work until invalidateAll in the
     * constructor sets it to 0x4.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): consignmentParams
        flag 1 (0x2L): consignmentItems
        flag 2 (0x4L): null
    flag mapping end*/
}
