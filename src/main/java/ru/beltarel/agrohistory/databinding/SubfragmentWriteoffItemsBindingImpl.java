/*
 * Implements the items binding as one-way binding from the view model to the approval checkbox.
 * setVm and whole-object change notifications from the registered model set bit 0x1 in
 * mDirtyFlags, invalidateAll sets bit 0x2, and each path requests a rebind. executeBindings later
 * takes and clears the flags under the lock and, if either bit is set, copies vm.isApproved() into
 * the checkbox. No listener here writes checkbox changes back to the model.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;

public class SubfragmentWriteoffItemsBindingImpl extends SubfragmentWriteoffItemsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the list view is located by id; mapBindings fills slot 0 with the root layout and
        // slot 1 with the checkbox, giving the three slots requested below.
        sViewsWithIds.put(R.id.lvWriteoffItems, 2);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public SubfragmentWriteoffItemsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private SubfragmentWriteoffItemsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 1: the view model is the only observable, registered in slot 0 by
        // setVm.
        super(bindingComponent, root, 1
            , (android.widget.CheckBox) bindings[1]
            , (android.widget.ExpandableListView) bindings[2]
            );
        // Clears the tags mapBindings used to find these views, so no binding tags remain on them.
        this.cbWriteoffApproved.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Forces a first pass so the checkbox reflects the model, unchecked while vm is null, on
        // the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of OR-ing, replacing the all-ones initial value; 0x2 alone still
                // passes the 0x3 mask in executeBindings.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any bit is set, that is, between a change or invalidateAll and the next
            // executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only variable id 53 is accepted; any other id leaves the binding unchanged and returns
        // false.
        boolean variableSet = true;
        // 53 is the generated id of the "vm" variable
        if (53 == variableId) {
            setVm((ru.beltarel.agrohistory.frg.inventory.WriteoffAddFragment.WriteoffAddFragmentViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setVm(@Nullable ru.beltarel.agrohistory.frg.inventory.WriteoffAddFragment.WriteoffAddFragmentViewModel Vm) {
        // Moves the change listener from any previous model to this one under local id 0, which is
        // why onFieldChange routes id 0 to onChangeVm.
        updateRegistration(0, Vm);
        this.mVm = Vm;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that its vm property changed.
        notifyPropertyChanged(53);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeVm((ru.beltarel.agrohistory.frg.inventory.WriteoffAddFragment.WriteoffAddFragmentViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVm(ru.beltarel.agrohistory.frg.inventory.WriteoffAddFragment.WriteoffAddFragmentViewModel Vm, int fieldId) {
        // Field id 0 means the whole object changed; any other single-property id returns false
        // and schedules nothing, so the checkbox updates only on a whole-object notification or a
        // new setVm.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing under the lock means a change arriving during this pass sets
            // fresh bits and triggers another rebind instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean vmApproved = false;
        ru.beltarel.agrohistory.frg.inventory.WriteoffAddFragment.WriteoffAddFragmentViewModel vm = mVm;

        if ((dirtyFlags & 0x3L) != 0) {
                // A null model leaves vmApproved false, so the checkbox is unchecked.
                if (vm != null) {
                    // read vm.approved
                    vmApproved = vm.isApproved();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // Runs for either bit: 0x1 after a model change, 0x2 after invalidateAll.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.cbWriteoffApproved, vmApproved);
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
