/*
 * Binds a ConsignmentAddFragmentViewModel to the consignment parameters layout, showing the
 * consignment date, the source and destination stock names, and a from-QR icon. setVm, or a
 * whole-object change reported by the observed view model, sets a dirty bit and asks for a rebind.
 * executeBindings later reads the view model once and writes the values into the four bound views.
 * mDirtyFlags is the state every method shares, and it is read and written under the object's lock
 * so no bit set from another thread is lost.
 */
package ru.beltarel.agrohistory.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.util.UKt;

@SuppressWarnings("unchecked")
public class SubfragmentConsignmentParamsBindingImpl extends SubfragmentConsignmentParamsBinding {

    /**
     * There are no included layouts, so mapBindings receives null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps ids of views without binding expressions to their slot in the bindings array. Slots 0
     * to 4 hold the root and the four bound views, so these ids take slots 5 to 15.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.spnStockFrom, 5);
        sViewsWithIds.put(R.id.imageView31, 6);
        sViewsWithIds.put(R.id.barrier7, 7);
        sViewsWithIds.put(R.id.view10, 8);
        sViewsWithIds.put(R.id.view11, 9);
        sViewsWithIds.put(R.id.view12, 10);
        sViewsWithIds.put(R.id.imageView32, 11);
        sViewsWithIds.put(R.id.imageView33, 12);
        sViewsWithIds.put(R.id.spnStockTo, 13);
        sViewsWithIds.put(R.id.imageView34, 14);
        sViewsWithIds.put(R.id.imageView35, 15);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public SubfragmentConsignmentParamsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 16 is the bindings array size: the five bound views plus the eleven ids above, which
        // covers the highest index, 15.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private SubfragmentConsignmentParamsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields, and slot 0 is used for the view model. The
        // order of the casts must match the parameter order of the superclass constructor.
        super(bindingComponent, root, 1
            , (androidx.constraintlayout.widget.Barrier) bindings[7]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.Spinner) bindings[5]
            , (android.widget.Spinner) bindings[13]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.view.View) bindings[8]
            , (android.view.View) bindings[9]
            , (android.view.View) bindings[10]
            );
        // The bound views are found by their layout tags, and clearing each tag once the view is
        // mapped leaves setTag free for other uses.
        this.ivConsignmentFromQr.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvConsignmentDate.setTag(null);
        this.tvStockFrom.setTag(null);
        this.tvStockTo.setTag(null);
        setRootTag(root);
        // Forces a first bind, so the views are filled even if setVm is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. executeBindings tests the mask 0x3, so this bit alone
                // triggers the same full pass as a view model change.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The flags start with all bits set, so a binding counts as pending from construction
            // until the first executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 53 is the id of the vm variable, the same id setVm announces. Any other id leaves the
        // binding untouched and returns false, telling the caller the variable was not accepted.
        if (53 == variableId) {
            setVm((ru.beltarel.agrohistory.frg.inventory.ConsignmentAddFragment.ConsignmentAddFragmentViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVm(@Nullable ru.beltarel.agrohistory.frg.inventory.ConsignmentAddFragment.ConsignmentAddFragmentViewModel Vm) {
        // Registers the new view model in local field slot 0 and drops the listener on the
        // previous one. Its later change notifications then arrive at onFieldChange with
        // localFieldId 0.
        updateRegistration(0, Vm);
        this.mVm = Vm;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Announces the vm property change to this binding's own listeners before the rebind is
        // requested.
        notifyPropertyChanged(53);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeVm((ru.beltarel.agrohistory.frg.inventory.ConsignmentAddFragment.ConsignmentAddFragmentViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVm(ru.beltarel.agrohistory.frg.inventory.ConsignmentAddFragment.ConsignmentAddFragmentViewModel Vm, int fieldId) {
        // Only field id 0, a change of the whole object, marks the binding dirty. A notification
        // for any single property returns false and does not refresh the views.
        switch (fieldId) {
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
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and clears the flags in one locked step. A change arriving during this pass
            // sets new bits and requests another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean consignmentIsFromQr = false;
        java.lang.String tvStockFromJavaLangStringStockFrom = null;
        java.lang.String tvStockToJavaLangStringStockTo = null;
        java.lang.String tvConsignmentDateUKtToDateStringDate = null;
        ru.beltarel.agrohistory.obj.ConsignmentVisualData consignment = null;
        java.sql.Timestamp date = null;
        ru.beltarel.agrohistory.frg.inventory.ConsignmentAddFragment.ConsignmentAddFragmentViewModel vm = mVm;

        // Example: after setVm the flags are 0x1, and after invalidateAll they are 0x2. Either
        // value ANDed with 0x3 is non-zero, so all four views are recomputed together.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null view model, consignment and date both stay null.
                if (vm != null) {
                    // read vm.consignment
                    consignment = vm.getConsignment();
                    // read vm.date
                    date = vm.getDate();
                }


                // With a null consignment, both stock texts stay null and consignmentIsFromQr
                // stays false, so the QR icon ends up hidden.
                if (consignment != null) {
                    // read vm.consignment.stockTo
                    tvStockToJavaLangStringStockTo = consignment.stockTo;
                    // read vm.consignment.stockFrom
                    tvStockFromJavaLangStringStockFrom = consignment.stockFrom;
                    // read vm.consignment.isFromQr
                    consignmentIsFromQr = consignment.isFromQr;
                }
            if((dirtyFlags & 0x3L) != 0) {
                if(consignmentIsFromQr) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }


                // read UKt.toDateString(vm.date)
                tvConsignmentDateUKtToDateStringDate = UKt.toDateString(date);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Uses GONE rather than INVISIBLE, so the icon takes no space when isFromQr is false.
            this.ivConsignmentFromQr.setVisibility(consignmentIsFromQr ? android.view.View.VISIBLE : android.view.View.GONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvConsignmentDate, tvConsignmentDateUKtToDateStringDate);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvStockFrom, tvStockFromJavaLangStringStockFrom);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvStockTo, tvStockToJavaLangStringStockTo);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): vm
        flag 1 (0x2L): null
        flag 2 (0x4L): vm.consignment.isFromQr ? View.VISIBLE : View.GONE
        flag 3 (0x8L): vm.consignment.isFromQr ? View.VISIBLE : View.GONE
    flag mapping end*/
}
