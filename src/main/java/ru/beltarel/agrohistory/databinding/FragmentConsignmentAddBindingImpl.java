/*
 * Binds the default fragment_consignment_add layout. It declares no variables; its work is to wire
 * two included sub-layout bindings into the parent and to forward lifecycle, invalidation and
 * execution to them. The constructor flattens the view tree through mapBindings into an array
 * indexed by the slots in sIncludes and sViewsWithIds, hands those slots to the base constructor,
 * and registers both includes as contained bindings. mDirtyFlags is only touched under
 * synchronized(this). onFieldChange sets a bit when an include reports a full change,
 * invalidateAll sets bit 0x4, and executeBindings clears the flags and then runs each include's
 * pending bindings.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.BR;

public class FragmentConsignmentAddBindingImpl extends FragmentConsignmentAddBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Five slots: 0 is the root, 1 and 2 are the includes, and 3 and 4 are the buttons. The
        // parallel arrays list both includes under parent slot 0 in the same order: name, slot,
        // layout id.
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(0, 
            new String[] {"subfragment_consignment_params", "subfragment_consignment_items"},
            new int[] {1, 2},
            new int[] {ru.beltarel.agrohistory.R.layout.subfragment_consignment_params,
                ru.beltarel.agrohistory.R.layout.subfragment_consignment_items});
        // Only the two buttons are mapped by id; the guideline has no slot, so the base class
        // receives null for it.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(ru.beltarel.agrohistory.R.id.fabAddConsignmentItem, 3);
        sViewsWithIds.put(ru.beltarel.agrohistory.R.id.fabShowConsignmentWriteoffs, 4);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentConsignmentAddBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root and fills a 5-element array; the count must cover the highest
        // slot index plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentConsignmentAddBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 is the number of local fields used as ids in onFieldChange. Slot 2 (items) and slot 1
        // (params) are passed in the order the base constructor expects, not in slot order.
        super(bindingComponent, root, 2
            , (ru.beltarel.agrohistory.databinding.SubfragmentConsignmentItemsBinding) bindings[2]
            , (ru.beltarel.agrohistory.databinding.SubfragmentConsignmentParamsBinding) bindings[1]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[3]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[4]
            , (androidx.constraintlayout.widget.Guideline) null
            );
        // Links each include to this parent so its changes arrive through onFieldChange.
        setContainedBinding(this.consignmentItems);
        setContainedBinding(this.consignmentParams);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the tag on the root layout view; setRootTag then stores this binding on root so a
        // later bind on the same view can find it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first executeBindings pass runs for the includes too.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment rather than OR replaces any pending bits with 0x4. That bit belongs
                // to no field but makes hasPendingBindings true.
                mDirtyFlags = 0x4L;
        }
        // The includes keep their own flags, so they must be invalidated separately before the
        // rebind is requested.
        consignmentParams.invalidateAll();
        consignmentItems.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Pending if this binding has any dirty bit or either include still has work of its own.
        synchronized(this) {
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
        // No variables are declared; the arguments are ignored and true is returned for every id.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // Forwards the same owner to both includes so their observers follow the same lifecycle as
        // the parent.
        super.setLifecycleOwner(lifecycleOwner);
        consignmentParams.setLifecycleOwner(lifecycleOwner);
        consignmentItems.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is consignmentParams and 1 is consignmentItems, matching the flag mapping
        // below; any other id returns false and requests nothing.
        switch (localFieldId) {
            case 0 :
                return onChangeConsignmentParams((ru.beltarel.agrohistory.databinding.SubfragmentConsignmentParamsBinding) object, fieldId);
            case 1 :
                return onChangeConsignmentItems((ru.beltarel.agrohistory.databinding.SubfragmentConsignmentItemsBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeConsignmentParams(ru.beltarel.agrohistory.databinding.SubfragmentConsignmentParamsBinding ConsignmentParams, int fieldId) {
        // Only BR._all counts as a change; any other field id returns false. Example: a full
        // change in params turns mDirtyFlags from 0 into 0x1.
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
            // All bits are cleared together because no view here reads them; the remaining work
            // runs params first, then items.
            mDirtyFlags = 0;
        }
        executeBindingsOn(consignmentParams);
        executeBindingsOn(consignmentItems);
    }
    /**
     * Starts with every bit set so the binding counts as pending until the constructor's
     * invalidateAll narrows it to 0x4.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): consignmentParams
        flag 1 (0x2L): consignmentItems
        flag 2 (0x4L): null
    flag mapping end*/
}
