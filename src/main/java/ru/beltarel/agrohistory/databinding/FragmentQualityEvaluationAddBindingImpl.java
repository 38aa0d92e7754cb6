/*
 * Wires the quality-evaluation add layout to its views and to one included layout. The constructor
 * fills a four-slot array from the root. It wraps slot 2 as an included
 * SubfragmentQualityEvaluationBinding and slot 1 as a SubfragmentCropfieldSelectBinding, then
 * passes them with the ScrollView in slot 3 to the base class. Only the slot-2 binding is
 * observed: its changes set dirty bit 0x1, and executeBindings clears the flags and then runs that
 * child's pending bindings. Invalidation, pending checks and the lifecycle owner are all forwarded
 * to the same child.
 */
package ru.beltarel.agrohistory.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;

public class FragmentQualityEvaluationAddBindingImpl extends FragmentQualityEvaluationAddBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The size 4 matches the binding slots 0..3. setIncludes(0, ...) says the include tagged
        // "subfragment_quality_evaluation" sits under the view in slot 0 and its binding is stored
        // in slot 2.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0, 
            new String[] {"subfragment_quality_evaluation"},
            new int[] {2},
            new int[] {R.layout.subfragment_quality_evaluation});
        // These views carry ids but no expressions. Each value is the view's slot, so
        // svQualityEvaluationAdd lands in bindings[3] and is cast to ScrollView below.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layoutQualityEvaluationSelectField, 1);
        sViewsWithIds.put(R.id.svQualityEvaluationAdd, 3);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentQualityEvaluationAddBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentQualityEvaluationAddBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 counts the observed local fields, the included binding at local id 0. Slot 1 is
        // bound on the spot and null-guarded, so a missing view gives a null field instead of a
        // failure.
        super(bindingComponent, root, 1
            , (ru.beltarel.agrohistory.databinding.SubfragmentQualityEvaluationBinding) bindings[2]
            , (bindings[1] != null) ? ru.beltarel.agrohistory.databinding.SubfragmentCropfieldSelectBinding.bind((android.view.View) bindings[1]) : null
            , (android.widget.ScrollView) bindings[3]
            );
        // Registers the included binding as a child, so it takes part in this binding's rebinding.
        setContainedBinding(this.layoutQualityEvaluationParams);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's tag before setRootTag stores this binding on the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2L lies above the only mapped flag 0x1. Any nonzero value makes
                // hasPendingBindings report work.
                mDirtyFlags = 0x2L;
        }
        // The child is invalidated too, because its views are not covered by this binding's own
        // flags.
        layoutQualityEvaluationParams.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Checked outside the lock; a child with pending work counts even when this binding's
        // flags are clear.
        if (layoutQualityEvaluationParams.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables are declared, so every id is ignored but still reported as handled.
        return true;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        layoutQualityEvaluationParams.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeLayoutQualityEvaluationParams((ru.beltarel.agrohistory.databinding.SubfragmentQualityEvaluationBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeLayoutQualityEvaluationParams(ru.beltarel.agrohistory.databinding.SubfragmentQualityEvaluationBinding LayoutQualityEvaluationParams, int fieldId) {
        switch (fieldId) {
            // Only fieldId 0 marks bit 0x1 and asks for a rebind; any other change returns false.
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Cleared before the child runs, so a change that arrives during execution sets the
            // flag again and is not lost.
            mDirtyFlags = 0;
        }
        executeBindingsOn(layoutQualityEvaluationParams);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): layoutQualityEvaluationParams
    flag mapping end*/
}
