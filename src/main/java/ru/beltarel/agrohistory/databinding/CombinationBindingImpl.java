/*
 * Fills the combination card's name and amount fields from a Combination and enables both fields
 * only while it is editing. setCombination or invalidateAll set bits in mDirtyFlags and request a
 * rebind. executeBindings takes and clears those bits under lock, reads name, amount and the
 * editing state, and then writes the text and enabled state of the two EditTextViews. An amount of
 * exactly -1.0 is shown as empty text; any other amount is formatted with the "%.2f" pattern.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.beltarel.agrohistory.R;

public class CombinationBindingImpl extends CombinationBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Seven views with no bound values are found by id in slots 3 to 9. Slots 0 to 2 hold the
        // root and the two edit fields, which are found by their tags.
        sViewsWithIds.put(R.id.cardView, 3);
        sViewsWithIds.put(R.id.combinationHeaderLayout, 4);
        sViewsWithIds.put(R.id.tvCombinationAmountUnit, 5);
        sViewsWithIds.put(R.id.imgCombinationEdit, 6);
        sViewsWithIds.put(R.id.imgCombinationMenu, 7);
        sViewsWithIds.put(R.id.viewCombinationHeaderSeparator, 8);
        sViewsWithIds.put(R.id.rvCombinationResources, 9);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public CombinationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten slots cover the root, the two bound edit fields and the seven id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private CombinationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast must match the view type at that slot: slot 2 is the amount field and slot 1
        // is the name field.
        super(bindingComponent, root, 0
            , (com.google.android.material.card.MaterialCardView) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (ru.beltarel.agrohistory.commons.EditTextView) bindings[2]
            , (ru.beltarel.agrohistory.commons.EditTextView) bindings[1]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[7]
            , (androidx.recyclerview.widget.RecyclerView) bindings[9]
            , (android.widget.TextView) bindings[5]
            , (android.view.View) bindings[8]
            );
        this.etvCombinationAmount.setTag(null);
        this.etvCombinationName.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 alone triggers a full rewrite, because executeBindings checks the mask
                // 0x3.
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
        // Any id other than 9 returns false and changes nothing.
        if (9 == variableId) {
            setCombination((ru.beltarel.agrohistory.obj.Combination) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCombination(@Nullable ru.beltarel.agrohistory.obj.Combination Combination) {
        this.mCombination = Combination;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers learn about property 9 at once, while the views change only on the next
        // executeBindings pass.
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copy-and-clear under the lock, so flags raised during the view updates below
            // schedule another pass instead of being dropped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ru.beltarel.agrohistory.obj.Combination combination = mCombination;
        double combinationAmount = 0.0;
        java.lang.String combinationAmountStr = null;
        java.lang.String combinationName = null;
        java.lang.String combinationAmountText = null;
        // These defaults apply when combination is null: amount 0.0 and editing false. Both fields
        // are then disabled, and the amount text is formatted from 0.0, because 0.0 is not -1.0.
        boolean combinationAmountCondition = false;
        boolean combinationEditing = false;

        if ((dirtyFlags & 0x3L) != 0) {

            if((dirtyFlags & 0x3L) != 0) {
                if(combination != null) {
                    // read combination.name
                    combinationName = combination.name;
                    // read combination.amount
                    combinationAmount = combination.amount;
                    // read combination.editing
                    combinationEditing = combination.isEditing();
                }


                // read combination.amount != -1.0
                combinationAmountCondition = (combinationAmount) != (-1.0);
                if((dirtyFlags & 0x3L) != 0) {
                    if(combinationAmountCondition) {
                            // Bits 0x8 and 0x4 are set only in the local copy. They steer this
                            // pass and are never stored back into mDirtyFlags.
                            dirtyFlags |= 0x8L;
                    }
                    else {
                            dirtyFlags |= 0x4L;
                    }
                }
            }
        }

        // Formatting runs only when bit 0x8 is set. For an amount of -1.0, combinationAmountStr
        // stays null and is not used below.
        if ((dirtyFlags & 0x8L) != 0) {

                // read (combination.amount)
                combinationAmountStr = ((ru.beltarel.agrohistory.util.UKt.toStrNoTrailingZeroes(combinationAmount, "%.2f")));
        }

        if ((dirtyFlags & 0x3L) != 0) {

                // read combination.amount != -1.0 ? (combination.amount) : ""
                combinationAmountText = combinationAmountCondition ? combinationAmountStr : "";
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // The enabled state follows isEditing, so outside editing mode the user sees the
            // values but cannot change them.
            this.etvCombinationAmount.setEnabled(combinationEditing);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.etvCombinationAmount, combinationAmountText);
            this.etvCombinationName.setEnabled(combinationEditing);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.etvCombinationName, combinationName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): combination
        flag 1 (0x2L): invalidateAll
        flag 2 (0x4L): combination.amount == -1.0
        flag 3 (0x8L): combination.amount != -1.0
    flag mapping end*/
}
