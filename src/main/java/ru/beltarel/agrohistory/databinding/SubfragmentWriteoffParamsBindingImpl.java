/*
 * Binds the write-off parameters layout to a WriteoffAddFragmentViewModel. It copies the view
 * model's date, type, field, area, executor, machine, operation type, responsible person and note
 * into the views. The constructor locates the views, clears their tags and schedules a first full
 * bind. setVm registers the view model as the single observed object in slot 0, so its change
 * notifications arrive in onFieldChange. Setters and notifications only raise bits in mDirtyFlags
 * and request a rebind; executeBindings later takes and clears those bits under the object lock
 * and refreshes only the views the bits cover. Values flow one way only: nothing here writes edits
 * from the views back into the view model.
 */
package ru.beltarel.agrohistory.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;

/**
 * In mDirtyFlags, bit 0x1 means the view model was replaced or reported a change to all its
 * properties (field id 0). Bit 0x2 means it reported property id 50, and 0x4 means a full
 * invalidation. Higher bits are only set on the local copy inside executeBindings.
 */
public class SubfragmentWriteoffParamsBindingImpl extends SubfragmentWriteoffParamsBinding {

    /**
     * Null means mapBindings has no included sub-layouts to resolve for this layout.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps the resource ids of views that are located but receive no bound values to slots 16–43
     * of the bindings array. Slots 0–15 hold the views that do receive values, and the constructor
     * clears their tags after mapping.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.panWriteoffDate, 16);
        sViewsWithIds.put(R.id.layoutWithoutCombination, 17);
        sViewsWithIds.put(R.id.cbWithoutCombination, 18);
        sViewsWithIds.put(R.id.tvWithoutCombination, 19);
        sViewsWithIds.put(R.id.ivWriteoffDate, 20);
        sViewsWithIds.put(R.id.panWriteoffType, 21);
        sViewsWithIds.put(R.id.ivWriteoffType, 22);
        sViewsWithIds.put(R.id.spnWriteoffType, 23);
        sViewsWithIds.put(R.id.ivWriteoffField, 24);
        sViewsWithIds.put(R.id.spnWriteoffField, 25);
        sViewsWithIds.put(R.id.ivWriteoffFieldPick, 26);
        sViewsWithIds.put(R.id.panWriteoffSquare, 27);
        sViewsWithIds.put(R.id.ivWriteoffSquare, 28);
        sViewsWithIds.put(R.id.panWriteoffSquarePercent, 29);
        sViewsWithIds.put(R.id.ivWriteoffSquarePercent, 30);
        sViewsWithIds.put(R.id.panWriteoffExecutor, 31);
        sViewsWithIds.put(R.id.ivWriteoffExecutor, 32);
        sViewsWithIds.put(R.id.spnWriteoffExecutor, 33);
        sViewsWithIds.put(R.id.panWriteoffMachine, 34);
        sViewsWithIds.put(R.id.ivWriteoffMachine, 35);
        sViewsWithIds.put(R.id.spnWriteoffMachine, 36);
        sViewsWithIds.put(R.id.ivWriteoffOperationType, 37);
        sViewsWithIds.put(R.id.spnWriteoffOperationType, 38);
        sViewsWithIds.put(R.id.panWriteoffFinanciallyResponsible, 39);
        sViewsWithIds.put(R.id.ivWriteoffFinanciallyResponsible, 40);
        sViewsWithIds.put(R.id.spnWriteoffFinanciallyResponsible, 41);
        sViewsWithIds.put(R.id.panWriteoffNote, 42);
        sViewsWithIds.put(R.id.ivWriteoffNote, 43);
    }
    /**
     * Root ConstraintLayout from slot 0; it is kept here only so its tag can be cleared.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public SubfragmentWriteoffParamsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Maps the view tree into a 44-slot array, indices 0 to 43, which matches the highest id
        // slot 43, and hands it to the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 44, sIncludes, sViewsWithIds));
    }
    private SubfragmentWriteoffParamsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The literal 1 is the number of observable slots this binding can register; setVm uses
        // slot 0 for the view model. Each cast assumes the layout places that widget type at that
        // index, and a mismatch fails here with ClassCastException.
        super(bindingComponent, root, 1
            , (android.widget.CheckBox) bindings[18]
            , (android.widget.EditText) bindings[15]
            , (android.widget.EditText) bindings[6]
            , (android.widget.EditText) bindings[8]
            , (android.widget.ImageView) bindings[20]
            , (android.widget.ImageView) bindings[32]
            , (android.widget.ImageView) bindings[24]
            , (android.widget.ImageView) bindings[26]
            , (android.widget.ImageView) bindings[40]
            , (android.widget.ImageView) bindings[35]
            , (android.widget.ImageView) bindings[43]
            , (android.widget.ImageView) bindings[37]
            , (android.widget.ImageView) bindings[28]
            , (android.widget.ImageView) bindings[30]
            , (android.widget.ImageView) bindings[22]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[17]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[16]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[31]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[39]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[34]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[42]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[27]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[29]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[21]
            , (gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner) bindings[33]
            , (gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner) bindings[25]
            , (gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner) bindings[41]
            , (gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner) bindings[36]
            , (android.widget.Spinner) bindings[38]
            , (android.widget.Spinner) bindings[23]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[2]
            );
        // Clears the tags of the sixteen bound views (slots 0–15), the same set that is absent
        // from sViewsWithIds.
        this.edtWriteoffNote.setTag(null);
        this.edtWriteoffSquare.setTag(null);
        this.edtWriteoffSquarePercent.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.panWriteoffField.setTag(null);
        this.panWriteoffOperationType.setTag(null);
        this.tvWriteoffDateView.setTag(null);
        this.tvWriteoffExecutor.setTag(null);
        this.tvWriteoffField.setTag(null);
        this.tvWriteoffFinanciallyResponsible.setTag(null);
        this.tvWriteoffMachine.setTag(null);
        this.tvWriteoffNote.setTag(null);
        this.tvWriteoffOperationType.setTag(null);
        this.tvWriteoffSquare.setTag(null);
        this.tvWriteoffSquarePercent.setTag(null);
        this.tvWriteoffType.setTag(null);
        // Tags the root view with this binding object.
        setRootTag(root);
        // Schedules the first pass even if setVm is never called; in that case every text is set
        // to null and both type-dependent panels become GONE.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: 0x4 alone makes both the 0x5 and 0x7 checks in
                // executeBindings true, so every view is refreshed and finer bits are redundant.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending work exists while any dirty bit remains; executeBindings clears them all at
            // the start of a pass.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Accepts only variable id 53, the same id setVm passes to notifyPropertyChanged. Any
        // other id returns false so the caller knows the variable does not belong to this layout,
        // and a value of the wrong type fails with ClassCastException.
        if (53 == variableId) {
            setVm((ru.beltarel.agrohistory.frg.inventory.WriteoffAddFragment.WriteoffAddFragmentViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setVm(@Nullable ru.beltarel.agrohistory.frg.inventory.WriteoffAddFragment.WriteoffAddFragmentViewModel Vm) {
        // Registration comes before the field is stored, so listeners move from the previous view
        // model to the new one, or are dropped when it is null, before the next pass reads mVm.
        updateRegistration(0, Vm);
        this.mVm = Vm;
        synchronized(this) {
            // Bit 0x1 falls inside the 0x5 mask, so the next pass re-reads every getter of the
            // view model.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(53);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local slot 0 is ever registered, so notifications for any other slot are ignored
        // and reported as unhandled.
        switch (localFieldId) {
            case 0 :
                return onChangeVm((ru.beltarel.agrohistory.frg.inventory.WriteoffAddFragment.WriteoffAddFragmentViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Field id 0 means all properties changed and sets 0x1, which refreshes every view. Id 50 sets
     * only 0x2, which falls under the 0x7 mask but not 0x5, so only tvWriteoffType is refreshed
     * through getTypeString. Returning true requests a rebind; other property ids are ignored.
     */
    private boolean onChangeVm(ru.beltarel.agrohistory.frg.inventory.WriteoffAddFragment.WriteoffAddFragmentViewModel Vm, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 50) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock: flags raised while views are being updated land in
        // mDirtyFlags again and are handled by a later pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Integer vmType7Int0Int1 = null;
        java.lang.String vmSquarePercentToLocalizedString = null;
        java.lang.String vmSquareToLocalizedString = null;
        java.lang.String edtWriteoffSquarePercentText = null;
        java.lang.String edtWriteoffSquareText = null;
        java.lang.CharSequence vmMachineName = null;
        java.lang.Double vmSquare = null;
        double vmSquarePercentJavaLangDoubleDouble4 = 0;
        java.lang.Double vmSquarePercent = null;
        int vmTypeInt0 = 0;
        double vmSquareJavaLangDoubleDouble3 = 0;
        // mVm is read once, so every value in this pass comes from the same instance even if setVm
        // runs meanwhile.
        ru.beltarel.agrohistory.frg.inventory.WriteoffAddFragment.WriteoffAddFragmentViewModel vm = mVm;
        java.lang.String vmNote = null;
        java.lang.String vmTypeString = null;
        java.lang.CharSequence vmFrpName = null;
        java.lang.String vmCropfieldName = null;
        java.time.OffsetDateTime vmDate = null;
        java.lang.String vmOperationType = null;
        java.lang.CharSequence vmExecutorName = null;
        boolean vmTypeInt1 = false;
        boolean vmSquarePercentJavaLangObjectNull5 = false;
        boolean vmSquareJavaLangObjectNull6 = false;
        java.lang.String vmDateToDateString = null;

        // The outer check covers any of the three bits. The inner 0x5 block reads every getter
        // except getTypeString, which is also read when only 0x2 is set.
        if ((dirtyFlags & 0x7L) != 0) {


            if ((dirtyFlags & 0x5L) != 0) {

                    // With a null view model the locals keep their defaults: null texts, type 0
                    // and null area values.
                    if (vm != null) {
                        // read vm.machineName
                        vmMachineName = vm.getMachineName();
                        // read vm.note
                        vmNote = vm.getNote();
                        // read vm.type
                        vmTypeInt0 = vm.getType();
                        // read vm.frpName
                        vmFrpName = vm.getFrpName();
                        // read vm.square
                        vmSquare = vm.getSquare();
                        // read vm.cropfieldName
                        vmCropfieldName = vm.getCropfieldName();
                        // read vm.date
                        vmDate = vm.getDate();
                        // read vm.operationType
                        vmOperationType = vm.getOperationType();
                        // read vm.executorName
                        vmExecutorName = vm.getExecutorName();
                        // read vm.squarePercent
                        vmSquarePercent = vm.getSquarePercent();
                    }


                    // read vm.type == 1
                    vmTypeInt1 = (vmTypeInt0) == (1);
                    // read vm.square == null
                    vmSquareJavaLangObjectNull6 = (vmSquare) == (null);
                    // read vm.square ?: 0.0
                    vmSquareJavaLangDoubleDouble3 = androidx.databinding.ViewDataBinding.safeUnbox(vmSquare);
                    // read vm.date.toDateString()
                    vmDateToDateString = ru.beltarel.agrohistory.util.UKt.toDateString(vmDate);
                    // read vm.squarePercent ?: 0.0
                    vmSquarePercentJavaLangDoubleDouble4 = androidx.databinding.ViewDataBinding.safeUnbox(vmSquarePercent);
                    // read vm.squarePercent == null
                    vmSquarePercentJavaLangObjectNull5 = (vmSquarePercent) == (null);
                if((dirtyFlags & 0x5L) != 0) {
                    if(vmTypeInt1) {
                            dirtyFlags |= 0x10L;
                    }
                    else {
                            dirtyFlags |= 0x8L;
                    }
                }
                if((dirtyFlags & 0x5L) != 0) {
                    if(vmSquareJavaLangObjectNull6) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }
                if((dirtyFlags & 0x5L) != 0) {
                    if(vmSquarePercentJavaLangObjectNull5) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }
                    // read (vm.type == 1) ? View.VISIBLE : View.GONE
                    vmType7Int0Int1 = ((vmTypeInt1) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                    // read vm.square ?: 0.0 toLocalizedString()
                    vmSquareToLocalizedString = ru.beltarel.agrohistory.util.UKt.toLocalizedString(vmSquareJavaLangDoubleDouble3);
                    // read vm.squarePercent ?: 0.0 toLocalizedString()
                    vmSquarePercentToLocalizedString = ru.beltarel.agrohistory.util.UKt.toLocalizedString(vmSquarePercentJavaLangDoubleDouble4);
            }
            // The type text is read under the wider 0x7 mask so that a change of property 50 alone
            // still updates it.
            if (vm != null) {
                // read vm.typeString
                vmTypeString = vm.getTypeString();
            }
        }
        // Example: square null gives edtWriteoffSquare an empty string, but tvWriteoffSquare gets
        // the localized form of 0.0 because safeUnbox turns null into 0.0. Square 12.5 gives both
        // views the localized form of 12.5. squarePercent follows the same rule.
        if ((dirtyFlags & 0x5L) != 0) {
            // read (vm.square == null) ? "" : (vm.square ?: 0.0 toLocalizedString())
            edtWriteoffSquareText = ((vmSquareJavaLangObjectNull6) ? ("") : (vmSquareToLocalizedString));
            // read (vm.squarePercent == null) ? "" : (vm.squarePercent ?: 0.0 toLocalizedString())
            edtWriteoffSquarePercentText = ((vmSquarePercentJavaLangObjectNull5) ? ("") : (vmSquarePercentToLocalizedString));

            // The note is shown twice: in the editable edtWriteoffNote and in tvWriteoffNote.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.edtWriteoffNote, vmNote);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.edtWriteoffSquare, edtWriteoffSquareText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.edtWriteoffSquarePercent, edtWriteoffSquarePercentText);
            // The field and operation-type panels are VISIBLE only when type equals 1. Type 2, or
            // a null view model where type stays 0, gives GONE, so the panels take no space.
            this.panWriteoffField.setVisibility(vmType7Int0Int1);
            this.panWriteoffOperationType.setVisibility(vmType7Int0Int1);
            // vmDate reaches toDateString as null when the view model is null or returns no date.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvWriteoffDateView, vmDateToDateString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvWriteoffExecutor, vmExecutorName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvWriteoffField, vmCropfieldName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvWriteoffFinanciallyResponsible, vmFrpName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvWriteoffMachine, vmMachineName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvWriteoffNote, vmNote);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvWriteoffOperationType, vmOperationType);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvWriteoffSquare, vmSquareToLocalizedString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvWriteoffSquarePercent, vmSquarePercentToLocalizedString);
        }
        // The type label is refreshed on any of the three bits, so a change of property 50 alone
        // updates it without touching the other views.
        if ((dirtyFlags & 0x7L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvWriteoffType, vmTypeString);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
