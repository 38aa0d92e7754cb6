/*
 * Fills the write-off add fields for the layout variant that places both includes in one inner
 * ConstraintLayout. The public constructor maps 8 slots in one pass, passes the slot views to the
 * base constructor, registers the items and params includes as contained bindings and then calls
 * invalidateAll. This binding has no expressions of its own: its dirty flags only record
 * invalidation and change reports from the two includes. executeBindings just clears the flags and
 * rebinds the includes, params first, then items. guideline3, svWriteoffItems, svWriteoffParams
 * and view13 are passed as null here.
 */
package ru.beltarel.agrohistory.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;

public class FragmentWriteoffAddBindingImpl extends FragmentWriteoffAddBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The size 8 matches the slot count given to mapBindings. Slot 1 hosts both include tags:
        // params is bound into slot 3 and items into slot 4.
        sIncludes = new ViewDataBinding.IncludedLayouts(8);
        sIncludes.setIncludes(1, 
            new String[] {"subfragment_writeoff_params", "subfragment_writeoff_items"},
            new int[] {3, 4},
            new int[] {R.layout.subfragment_writeoff_params, R.layout.subfragment_writeoff_items});
        // Views are found by id rather than by binding tag, each with its slot: consignments 2,
        // scan button 5, tab strip 6, scroll view 7. Slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.writeoffConsignments, 2);
        sViewsWithIds.put(R.id.fabScanConsignmentQrForWriteoff, 5);
        sViewsWithIds.put(R.id.tabWriteoffInfoTypes, 6);
        sViewsWithIds.put(R.id.scrollView2, 7);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;

    public FragmentWriteoffAddBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree once and returns an array indexed by slot. Unmatched
        // slots stay null, which the consignments check relies on.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private FragmentWriteoffAddBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 2 covers the two observed includes: id 0 is items and id 1 is
        // params in onFieldChange. Slots with no view in this layout are passed as explicit nulls.
        super(bindingComponent, root, 2
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[5]
            , (androidx.constraintlayout.widget.Guideline) null
            , (android.widget.ScrollView) bindings[7]
            , (android.widget.ScrollView) null
            , (android.widget.ScrollView) null
            , (com.google.android.material.tabs.TabLayout) bindings[6]
            , (View) null
            , bindings[2] != null ? SubfragmentWriteoffConsignmentsBinding.bind((android.view.View) bindings[2]) : null
            , (ru.beltarel.agrohistory.databinding.SubfragmentWriteoffItemsBinding) bindings[4]
            , (ru.beltarel.agrohistory.databinding.SubfragmentWriteoffParamsBinding) bindings[3]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the tags that marked these two containers for mapBindings, so their tags read
        // null afterwards.
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        // Marks each include as contained in this binding; consignments is not registered.
        setContainedBinding(this.writeoffItems);
        setContainedBinding(this.writeoffParams);
        setRootTag(root);
        // Sets flag 2 and schedules the first bind, which ends in executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs the flag. Whatever was pending, including the initial
                // all-ones value, collapses to flag 2. The result is still non-zero, so
                // hasPendingBindings stays true until executeBindings runs.
                mDirtyFlags = 0x4L;
        }
        // Each include is invalidated as well, so its own views are recomputed on the next pass.
        writeoffParams.invalidateAll();
        writeoffItems.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending if this binding has any flag set or if either include has work of its own.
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
        // Hands the same owner to both includes so their observers follow one lifecycle;
        // consignments is not given the owner here.
        writeoffParams.setLifecycleOwner(lifecycleOwner);
        writeoffItems.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId 0 is items and 1 is params, matching flags 0x1 and 0x2. Any other id
        // returns false, so no rebind is requested.
        switch (localFieldId) {
            case 0 :
                return onChangeWriteoffItems((ru.beltarel.agrohistory.databinding.SubfragmentWriteoffItemsBinding) object, fieldId);
            case 1 :
                return onChangeWriteoffParams((ru.beltarel.agrohistory.databinding.SubfragmentWriteoffParamsBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeWriteoffItems(ru.beltarel.agrohistory.databinding.SubfragmentWriteoffItemsBinding WriteoffItems, int fieldId) {
        // Only field id 0 from the include counts as a change: it sets 0x1 and returns true. Every
        // other field id is ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeWriteoffParams(ru.beltarel.agrohistory.databinding.SubfragmentWriteoffParamsBinding WriteoffParams, int fieldId) {
        // Same rule for params, setting 0x2.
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
            // Clears every flag at once, because no flag here selects any work. Each include then
            // evaluates its own pending changes.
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
