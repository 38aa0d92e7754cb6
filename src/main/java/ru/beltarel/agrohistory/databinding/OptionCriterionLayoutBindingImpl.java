/*
 * Implements the criterion row binding with a dirty-flag scheme. Each setter stores its model,
 * sets one bit, notifies listeners and requests a rebind; executeBindings later reads and clears
 * the bits under the lock and pushes only the affected values into the views. The criterion feeds
 * both the name label and the spinner, while the criterion value affects only the spinner. The
 * constructor maps the inflated views into slots, clears their tags and calls invalidateAll so the
 * first pass fills every view.
 */
package ru.beltarel.agrohistory.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.obj.QualityCriterion;
import ru.beltarel.agrohistory.obj.QualityCriterionValue;

public class OptionCriterionLayoutBindingImpl extends OptionCriterionLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have an ID but no binding expression get fixed slots 3 to 5. Slots 0 to 2
        // hold the root, the name label and the spinner, matching the casts in the private
        // constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.criterionLayout, 3);
        sViewsWithIds.put(R.id.guideline5, 4);
        sViewsWithIds.put(R.id.subCriterionLayout, 5);
    }

    public OptionCriterionLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The slot count 6 must equal the highest index used in the constructor casts plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private OptionCriterionLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (androidx.constraintlayout.widget.Guideline) bindings[4]
            , (android.widget.Spinner) bindings[2]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.TextView) bindings[1]
            );
        // The tags that mapBindings used to find the bound views are cleared once the views are
        // captured.
        this.criterionContainerLayout.setTag(null);
        this.spnCriterionOptions.setTag(null);
        this.tvCriterionName.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs. Bit 0x4 alone satisfies both the 0x7 and 0x5 masks
                // in executeBindings, so every view is refreshed.
                mDirtyFlags = 0x4L;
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
        // An unrecognised ID leaves variableSet false, telling the caller the variable does not
        // belong to this layout.
        if (14 == variableId) {
            setCriterion((ru.beltarel.agrohistory.obj.QualityCriterion) variable);
        }
        else if (15 == variableId) {
            setCriterionValue((ru.beltarel.agrohistory.obj.QualityCriterionValue) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCriterion(@Nullable QualityCriterion Criterion) {
        this.mCriterion = Criterion;
        synchronized(this) {
            // Bit 0x1 marks a criterion change, which refreshes both the label and the spinner.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }
    @Override
    public void setCriterionValue(@Nullable QualityCriterionValue CriterionValue) {
        this.mCriterionValue = CriterionValue;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and zeroing the flags under the lock means a setter that runs during this pass
        // leaves its bit for the next pass instead of losing it.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ru.beltarel.agrohistory.obj.QualityCriterion criterion = mCriterion;
        ru.beltarel.agrohistory.obj.QualityCriterionValue criterionValue = mCriterionValue;
        java.lang.String criterionName = null;
        java.lang.Integer[] criterionOptions = null;
        java.lang.String[] criterionOptionsNames = null;
        java.lang.Integer[] criterionOptionsAcceptability = null;

        // Mask 0x7 matches any change. For example, setCriterionValue alone sets 0x2: 0x2 & 0x7 is
        // non-zero, so the spinner is refreshed, while 0x2 & 0x5 is zero, so the name label is
        // left alone.
        if ((dirtyFlags & 0x7L) != 0) {



                // With a null criterion the three option arrays stay null and reach the spinner
                // helper as null.
                if (criterion != null) {
                    // read criterion.optionsAcceptability
                    criterionOptionsAcceptability = criterion.optionsAcceptability;
                    // read criterion.optionsNames
                    criterionOptionsNames = criterion.optionsNames;
                    // read criterion.options
                    criterionOptions = criterion.options;
                }
        }
        if ((dirtyFlags & 0x5L) != 0) {



                if (criterion != null) {
                    // read criterion.name
                    criterionName = criterion.name;
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // The hint text is read from resources on every spinner refresh and passed along with
            // the three option arrays and the selected value.
            ru.beltarel.agrohistory.frg.quality.QualityEvaluationAddFragmentKt.criterionOptionsToSpinner(this.spnCriterionOptions, criterionOptions, criterionOptionsNames, criterionOptionsAcceptability, this.spnCriterionOptions.getResources().getString(R.string.qe_option_criterion_hint), criterionValue);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            // A null criterion leaves criterionName null, and that null goes on to the text
            // adapter.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvCriterionName, criterionName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): criterion
        flag 1 (0x2L): criterionValue
        flag 2 (0x4L): invalidateAll
    flag mapping end*/
}
