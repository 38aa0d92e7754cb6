/*
 * Implements the add-task binding: it finds the layout's views into an array by slot, keeps the
 * root ConstraintLayout and the deadline TextView, and shows the deadline variable as text.
 * setDeadline and invalidateAll set bits in mDirtyFlags and request a rebind. executeBindings
 * later takes and clears those bits under the same lock, converts the deadline with toDateString
 * and writes the result to tvTaskDeadline. Only the deadline variable is bindable, so setVariable
 * accepts one id and no field changes are observed.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;

public class FragmentFitanTaskAddBindingImpl extends FragmentFitanTaskAddBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Each entry pairs a view id with its slot in the bindings array; slots 0 and 1, the root
        // and tvTaskDeadline, are absent here because they are found through their binding tags,
        // which the constructor clears.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.panFitanTaskDeadline, 2);
        sViewsWithIds.put(R.id.ivTaskDeadline, 3);
        sViewsWithIds.put(R.id.panTaskPerformer, 4);
        sViewsWithIds.put(R.id.ivTaskPerformer, 5);
        sViewsWithIds.put(R.id.spnTaskPerformer, 6);
        sViewsWithIds.put(R.id.ivClearTaskPerformer, 7);
        sViewsWithIds.put(R.id.panTaskField, 8);
        sViewsWithIds.put(R.id.ivTaskField, 9);
        sViewsWithIds.put(R.id.spinTaskFields, 10);
        sViewsWithIds.put(R.id.ivClearTaskFields, 11);
        sViewsWithIds.put(R.id.panTaskDescription, 12);
        sViewsWithIds.put(R.id.ivTaskDescription, 13);
        sViewsWithIds.put(R.id.edtTaskDescription, 14);
        sViewsWithIds.put(R.id.panTaskTemplate, 15);
        sViewsWithIds.put(R.id.ivTaskTemplate, 16);
        sViewsWithIds.put(R.id.spinTaskTemplate, 17);
        sViewsWithIds.put(R.id.panTaskParams, 18);
        sViewsWithIds.put(R.id.ivTaskParams, 19);
        sViewsWithIds.put(R.id.gridTaskParams, 20);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentFitanTaskAddBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size 21 is one more than the highest slot, 20, so every slot listed in
        // sViewsWithIds fits.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    private FragmentFitanTaskAddBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 0 because no observable fields are tracked; each cast takes the slot
        // listed in sViewsWithIds, for example edtTaskDescription comes from slot 14 and
        // tvTaskDeadline from tagged slot 1.
        super(bindingComponent, root, 0
            , (android.widget.EditText) bindings[14]
            , (androidx.gridlayout.widget.GridLayout) bindings[20]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[16]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[12]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[18]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[15]
            , (gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner) bindings[10]
            , (gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner) bindings[17]
            , (gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner) bindings[6]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The binding tags are cleared once the tagged views have been found.
        this.mboundView0.setTag(null);
        this.tvTaskDeadline.setTag(null);
        setRootTag(root);
        // Sets the invalidate-all bit, so the first executeBindings writes the deadline text even
        // if setDeadline is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning instead of OR-ing drops a pending deadline bit, which does no harm
                // because bit 1 alone makes executeBindings write everything.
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
        // 19 is the binding id of the deadline variable
        if (19 == variableId) {
            // The cast throws ClassCastException for a value that is not a LocalDate; null passes
            // through as a cleared deadline.
            setDeadline((java.time.LocalDate) variable);
        }
        else {
            // False tells the caller that this binding has no variable with that id.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setDeadline(@Nullable java.time.LocalDate Deadline) {
        this.mDeadline = Deadline;
        synchronized(this) {
            // Sets bit 0 under the lock that executeBindings also takes when it reads and clears
            // the flags.
            mDirtyFlags |= 0x1L;
        }
        // Observers are notified with the same id 19 that setVariable matches, before the rebind
        // is requested.
        notifyPropertyChanged(19);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and then zeroing inside one lock means a setDeadline that arrives during
            // this pass sets a fresh bit and gets a pass of its own.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.time.LocalDate deadline = mDeadline;
        java.lang.String deadlineToDateString = null;

        // Mask 0x3 covers bit 0 (deadline) and bit 1 (invalidate all); after construction the
        // flags are 0x2, and 0x2 & 0x3 = 0x2 is nonzero, so the text is computed and written.
        if ((dirtyFlags & 0x3L) != 0) {



                // read deadline.toDateString()
                deadlineToDateString = ru.beltarel.agrohistory.util.UKt.toDateString(deadline);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // TextViewBindingAdapter.setText leaves the view untouched when the new text equals
            // what is already shown.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTaskDeadline, deadlineToDateString);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): deadline
        flag 1 (0x2L): invalidate all
    flag mapping end*/
}
