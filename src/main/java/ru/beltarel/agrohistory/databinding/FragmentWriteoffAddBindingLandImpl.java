/*
 * Fills the write-off add fields for the layout variant that splits the includes into separate
 * containers and adds a guideline, a divider view and an items scroll view. The structure matches
 * FragmentWriteoffAddBindingImpl: 11 slots are mapped, slot views go to the base constructor, both
 * includes are registered as contained, and invalidateAll triggers the first bind. Dirty flags
 * only record invalidation and the two includes' change reports. executeBindings clears them and
 * rebinds params, then items. scrollView2 is null in this variant.
 */
package ru.beltarel.agrohistory.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;

public class FragmentWriteoffAddBindingLandImpl extends FragmentWriteoffAddBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The size 11 matches the mapBindings count. Params is included inside slot 1 and bound
        // into slot 4; items is included inside slot 2 and bound into slot 5.
        sIncludes = new ViewDataBinding.IncludedLayouts(11);
        sIncludes.setIncludes(1, 
            new String[] {"subfragment_writeoff_params"},
            new int[] {4},
            new int[] {R.layout.subfragment_writeoff_params});
        sIncludes.setIncludes(2, 
            new String[] {"subfragment_writeoff_items"},
            new int[] {5},
            new int[] {R.layout.subfragment_writeoff_items});
        // Slots looked up by id: consignments 3, scan button 6, tab strip 7, items scroll view 8,
        // view13 9, guideline 10.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.writeoffConsignments, 3);
        sViewsWithIds.put(R.id.fabScanConsignmentQrForWriteoff, 6);
        sViewsWithIds.put(R.id.tabWriteoffInfoTypes, 7);
        sViewsWithIds.put(R.id.svWriteoffItems, 8);
        sViewsWithIds.put(R.id.view13, 9);
        sViewsWithIds.put(R.id.guideline3, 10);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView2;

    public FragmentWriteoffAddBindingLandImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // A single tree walk fills all 11 slots; any slot whose view is absent stays null.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private FragmentWriteoffAddBindingLandImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // svWriteoffParams is taken from slot 1, the container of the params include, rather than
        // from the id map. scrollView2 has no slot and is null.
        super(bindingComponent, root, 2
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[6]
            , (androidx.constraintlayout.widget.Guideline) bindings[10]
            , (android.widget.ScrollView) null
            , (android.widget.ScrollView) bindings[8]
            , (android.widget.ScrollView) bindings[1]
            , (com.google.android.material.tabs.TabLayout) bindings[7]
            , (android.view.View) bindings[9]
            , bindings[3] != null ? SubfragmentWriteoffConsignmentsBinding.bind((android.view.View) bindings[3]) : null
            , (ru.beltarel.agrohistory.databinding.SubfragmentWriteoffItemsBinding) bindings[5]
            , (ru.beltarel.agrohistory.databinding.SubfragmentWriteoffParamsBinding) bindings[4]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[2];
        this.mboundView2.setTag(null);
        // Slot 1 carried a mapping tag too, so it is cleared like the two ConstraintLayouts.
        this.svWriteoffParams.setTag(null);
        setContainedBinding(this.writeoffItems);
        // Only items and params become contained; the consignments binding stays outside this
        // binding's rebind cycle.
        setContainedBinding(this.writeoffParams);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites all flags with 0x4, which keeps hasPendingBindings true until the
                // scheduled pass clears it.
                mDirtyFlags = 0x4L;
        }
        writeoffParams.invalidateAll();
        writeoffItems.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // This binding's flags are checked first, then each include in turn; the first
            // non-empty source returns true.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (writeoffParams.hasPendingBindings()) {
            return true;
        }
        if (writeoffItems.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Both includes receive the owner; consignments does not.
        writeoffParams.setLifecycleOwner(lifecycleOwner);
        writeoffItems.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Ids 0 and 1 follow the local field count of 2 passed to the base constructor; unknown
        // ids return false.
        switch (localFieldId) {
            case 0 :
                return onChangeWriteoffItems((ru.beltarel.agrohistory.databinding.SubfragmentWriteoffItemsBinding) object, fieldId);
            case 1 :
                return onChangeWriteoffParams((ru.beltarel.agrohistory.databinding.SubfragmentWriteoffParamsBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeWriteoffItems(ru.beltarel.agrohistory.databinding.SubfragmentWriteoffItemsBinding WriteoffItems, int fieldId) {
        // A change with field id 0 marks 0x1 and requests a rebind; other ids return false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeWriteoffParams(ru.beltarel.agrohistory.databinding.SubfragmentWriteoffParamsBinding WriteoffParams, int fieldId) {
        // Same rule for params, using bit 0x2.
        if (fieldId == 0) {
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
            // Flags are cleared before the includes run, so a change reported during their rebind
            // sets fresh flags instead of being lost.
            mDirtyFlags = 0;
        }
        executeBindingsOn(writeoffParams);
        executeBindingsOn(writeoffItems);
    }

    // Every variable id is reported as set.
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): writeoffItems
        flag 1 (0x2L): writeoffParams
        flag 2 (0x4L): invalidateAll
    flag mapping end*/
}
