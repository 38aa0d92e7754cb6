/*
 * Binds the fitan-add layout variant that has no picture list, floating buttons or guidelines; the
 * constructor passes those fields as null. The one observed field is the included data binding. A
 * full refresh, which the constructor triggers, sets inline pictures on that binding to true, and
 * then its own bindings are run.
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

public class FragmentCropfieldFitanAddBindingImpl extends FragmentCropfieldFitanAddBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Four slots: 0 is the root, 1 is the container, 2 is the template-select view and 3 is
        // the included data layout.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        // The subfragment_fitan_add include sits inside the view in slot 1 and is stored in slot
        // 3.
        sIncludes.setIncludes(1,
            new String[] {"subfragment_fitan_add"},
            new int[] {3},
            new int[] {R.layout.subfragment_fitan_add});
        sViewsWithIds = new SparseIntArray();
        // The template-select view is found by its id instead of by a tag and is stored in slot 2.
        sViewsWithIds.put(R.id.viewSelectTemplate, 2);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public FragmentCropfieldFitanAddBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentCropfieldFitanAddBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The six nulls fill the two floating buttons, three guidelines and picture list, which
        // this variant does not map.
        super(bindingComponent, root, 1
            , (SubfragmentFitanAddBinding) bindings[3]
            , null
            , null
            , null
            , null
            , null
            , null
            , (ConstraintLayout) bindings[1]
            , bindings[2] != null ? SubfragmentTemplateSelectBinding.bind((View) bindings[2]) : null
            );
        setContainedBinding(this.data);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.viewFitan.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 marks a full refresh; 0x1 is used for changes in the data binding.
                mDirtyFlags = 0x2L;
        }
        data.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work inside the included data layout also counts as pending here.
        if (data.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables are declared here, so any id returns true and the value is not stored.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the owner to the included layout so that its LiveData expressions are observed.
        data.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeData((SubfragmentFitanAddBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeData(SubfragmentFitanAddBinding Data, int fieldId) {
        // Only field id 0 from the data binding sets bit 0x1, which executeBindings does not test.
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
        // The flags are taken and reset under the lock, so changes made during the pass are kept
        // for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x2L) != 0) {
            // Inline pictures are turned on only on a full refresh; later changes to the data
            // binding do not set this again.
            this.data.setInlinePictures(true);
        }
        // Runs the included binding after its input has been set, so it uses the new value in the
        // same pass.
        executeBindingsOn(data);
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
