/*
 * Binds the fitan-add layout variant that has a picture list, photo and video buttons and three
 * guidelines, all found by their ids. The constructor hands every view to the base class, and the
 * included data binding is the one observed field. A full refresh, which the constructor triggers,
 * sets inline pictures on the data binding to false, and then its bindings are run.
 * FragmentCropfieldFitanAddBindingImpl sets the same flag to true.
 */
package ru.beltarel.agrohistory.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;

public class FragmentCropfieldFitanAddBindingLandImpl extends FragmentCropfieldFitanAddBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Ten slots: 0 to 3 hold the root, container, template-select view and data include, and 4
        // to 9 hold the views found by id.
        sIncludes = new ViewDataBinding.IncludedLayouts(10);
        // As in the other variant, the data include sits inside the view in slot 1 and is stored
        // in slot 3.
        sIncludes.setIncludes(1,
            new String[] {"subfragment_fitan_add"},
            new int[] {3},
            new int[] {R.layout.subfragment_fitan_add});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.viewSelectTemplate, 2);
        // Each id maps to a slot that the private constructor reads, for example guideline10 to
        // slot 4 and rvFitanPics to slot 5; the two must stay in step.
        sViewsWithIds.put(R.id.guideline10, 4);
        sViewsWithIds.put(R.id.rvFitanPics, 5);
        sViewsWithIds.put(R.id.floatButtonPhoto, 6);
        sViewsWithIds.put(R.id.floatButtonVideo, 7);
        sViewsWithIds.put(R.id.guideline11, 8);
        sViewsWithIds.put(R.id.guideline12, 9);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public FragmentCropfieldFitanAddBindingLandImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills all ten slots in one walk of the view tree.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private FragmentCropfieldFitanAddBindingLandImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are unpacked in the base constructor's parameter order, not in slot order: 6 and 7
        // are the buttons, 4, 8 and 9 are the guidelines, and 5 is the list.
        super(bindingComponent, root, 1
            , (ru.beltarel.agrohistory.databinding.SubfragmentFitanAddBinding) bindings[3]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[6]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[7]
            , (androidx.constraintlayout.widget.Guideline) bindings[4]
            , (androidx.constraintlayout.widget.Guideline) bindings[8]
            , (androidx.constraintlayout.widget.Guideline) bindings[9]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , bindings[2] != null ? SubfragmentTemplateSelectBinding.bind((View) bindings[2]) : null
            );
        // Registers the included layout as contained so that its pending work runs through this
        // binding.
        setContainedBinding(this.data);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.viewFitan.setTag(null);
        setRootTag(root);
        // Replaces the all-ones start value with the full-refresh bit 0x2 and schedules the first
        // bind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 is full refresh; bit 0x1 records changes from the data binding.
                mDirtyFlags = 0x2L;
        }
        data.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Checked under the same lock that executeBindings uses to clear the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (data.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables are declared, so every id returns true and the value is dropped.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The lifecycle owner is passed down so that the included layout's LiveData bindings are
        // observed.
        data.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeData((ru.beltarel.agrohistory.databinding.SubfragmentFitanAddBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeData(ru.beltarel.agrohistory.databinding.SubfragmentFitanAddBinding Data, int fieldId) {
        // Only field id 0 from the data binding sets bit 0x1; other ids return false.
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
            // Taking and clearing the flags together means a change that arrives mid-pass
            // schedules a new pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x2L) != 0) {
            // False here because this variant shows pictures in its own list instead of inline in
            // the data subform; it is set only on a full refresh.
            this.data.setInlinePictures(false);
        }
        // Runs the data binding after its flag is set so that it binds with the new value.
        executeBindingsOn(data);
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
