/*
 * Fills the criterion layout from a QualityCriterion and a QualityCriterionValue and writes user
 * edits back. The name goes to tvCriterionName, the value's text goes to etCriterionValue, and the
 * criterion's dataType picks the keyboard input type. Setters only record dirty bits (0x1
 * criterion, 0x2 value, 0x4 full invalidation) and request a rebind; executeBindings takes and
 * clears the bits under the lock and updates only the affected views. On a full pass a text
 * watcher is attached to etCriterionValue, and from then on each text change is copied into the
 * current QualityCriterionValue through setValue. Neither object is registered for change
 * notifications, so changes made inside them appear only after a setter or invalidateAll runs
 * again.
 */
package ru.beltarel.agrohistory.databinding;

import android.text.InputType;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;

public class ValueCriterionLayoutBindingImpl extends ValueCriterionLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the guideline is found by id, at slot 3; slots 0–2 are the root, the name label and
        // the value field.
        sViewsWithIds.put(R.id.guideline5, 3);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener etCriterionValueandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of mCriterionValue.value
            //         is mCriterionValue.setValue((java.lang.String) textString)
            java.lang.String textString = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(etCriterionValue);
            // mCriterionValue
            ru.beltarel.agrohistory.obj.QualityCriterionValue mCriterionValue = ValueCriterionLayoutBindingImpl.this.mCriterionValue;
            // mCriterionValue != null
            boolean mCriterionValueJavaLangObjectNull = false;



            // The text goes to whichever QualityCriterionValue is set at the moment of the change;
            // with none set, the edit is dropped.
            mCriterionValueJavaLangObjectNull = (mCriterionValue) != (null);
            if (mCriterionValueJavaLangObjectNull) {




                mCriterionValue.setValue(((java.lang.String) (textString)));
            }
        }
    };

    public ValueCriterionLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: root, name, value field and guideline.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ValueCriterionLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observable slots: nothing is ever registered, which is why onFieldChange handles no
        // slot.
        super(bindingComponent, root, 0
            , (android.widget.EditText) bindings[2]
            , (androidx.constraintlayout.widget.Guideline) bindings[3]
            , (android.widget.TextView) bindings[1]
            );
        this.etCriterionValue.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvCriterionName.setTag(null);
        setRootTag(root);
        // The first full pass also attaches the text watcher, which happens only on bit 0x4.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 satisfies the 0x4, 0x5 and 0x6 checks, so texts, input type and watcher are
                // all applied.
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
        // Ids 14 and 15 match those the setters pass to notifyPropertyChanged; any other id
        // returns false.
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
    public void setCriterion(@Nullable ru.beltarel.agrohistory.obj.QualityCriterion Criterion) {
        this.mCriterion = Criterion;
        synchronized(this) {
            // Only 0x1 is set, so the next pass refreshes the name and input type but does not
            // overwrite the typed text.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }
    @Override
    public void setCriterionValue(@Nullable ru.beltarel.agrohistory.obj.QualityCriterionValue CriterionValue) {
        this.mCriterionValue = CriterionValue;
        synchronized(this) {
            // 0x2 alone refreshes only the text of etCriterionValue.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observables are registered, so there is never a field change to handle.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock, so flags raised during the pass trigger a later pass
        // instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ru.beltarel.agrohistory.obj.QualityCriterion criterion = mCriterion;
        java.lang.String criterionValueValue = null;
        ru.beltarel.agrohistory.obj.QualityCriterionValue criterionValue = mCriterionValue;
        java.lang.String criterionName = null;
        int criterionDataType = 0;
        boolean criterionDataTypeInt1 = false;
        boolean criterionDataTypeInt2 = false;
        int inputTypeInt2In8194 = 0;
        int criterionInputType = 0;

        // With a null criterion, dataType stays 0 and the name stays null, which gives plain text
        // input and an empty label.
        if ((dirtyFlags & 0x5L) != 0) {



            if (criterion != null) {
                // read criterion.dataType
                criterionDataType = criterion.dataType;
                // read criterion.name
                criterionName = criterion.name;
            }


            // read criterion.dataType == 1
            criterionDataTypeInt1 = (criterionDataType) == (1);
                if((dirtyFlags & 0x5L) != 0) {
                    if(criterionDataTypeInt1) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }
        }
        // A null criterionValue leaves the text null, which empties the field.
        if ((dirtyFlags & 0x6L) != 0) {



                if (criterionValue != null) {
                    // read criterionValue.value
                    criterionValueValue = criterionValue.getValue();
                }
        }
        // Bit 0x20 is set above only when dataType is not 1 in this same pass, so the second
        // comparison runs only then. Example: dataType 2 gives numeric input with decimals, while
        // dataType 0 or 3 gives plain text.
        if ((dirtyFlags & 0x20L) != 0) {

                // read criterion.dataType == 2
                criterionDataTypeInt2 = (criterionDataType) == (2);
            if((dirtyFlags & 0x20L) != 0) {
                if(criterionDataTypeInt2) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
                // read criterion.dataType == 2 ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_TEXT
                inputTypeInt2In8194 = criterionDataTypeInt2 ? (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL) : InputType.TYPE_CLASS_TEXT;
        }
        // dataType 1 selects numeric input without the decimal flag, taking precedence over the
        // 0x20 result.
        if ((dirtyFlags & 0x5L) != 0) {
                // read criterion.dataType == 1 ? InputType.TYPE_CLASS_NUMBER : ...
                criterionInputType = criterionDataTypeInt1 ? InputType.TYPE_CLASS_NUMBER : inputTypeInt2In8194;
        }
        // Only a new value or a full invalidation resets the text, so replacing the criterion
        // leaves typed text in place.
        if ((dirtyFlags & 0x6L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.etCriterionValue, criterionValueValue);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            // setInputType is applied only when the build SDK level is 3 or above.
            if (getBuildSdkInt() >= 3) {
                this.etCriterionValue.setInputType(criterionInputType);
            }
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvCriterionName, criterionName);
        }
        if ((dirtyFlags & 0x4L) != 0) {
            // Attached only on full invalidation, which the constructor triggers, so the watcher
            // is not reinstalled on every pass. The three per-phase callbacks are null; only the
            // change listener that feeds setValue is used.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.etCriterionValue, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, etCriterionValueandroidTextAttrChanged);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
