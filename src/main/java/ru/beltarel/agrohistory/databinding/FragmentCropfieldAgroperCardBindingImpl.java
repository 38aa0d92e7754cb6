/*
 * Binds a card layout whose root ConstraintLayout holds a LinearLayout, which contains an included
 * subfragment_agroper_info binding and a suboperations button. Each setter stores its value, sets
 * a bit in mDirtyFlags and requests a rebind. executeBindings later takes and clears those bits
 * under the lock and updates only the views whose inputs changed. It passes agroper and readOnly
 * on to the included binding before running that binding's own pass. The button text depends on
 * whether the Agroper's suboperations list is empty, and its visibility depends on readOnly.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;

public class FragmentCropfieldAgroperCardBindingImpl extends FragmentCropfieldAgroperCardBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // There are four binding slots in total. The subfragment_agroper_info layout is included
        // inside the view at index 1, and its binding goes into slot 3.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(1, 
            new String[] {"subfragment_agroper_info"},
            new int[] {3},
            new int[] {ru.beltarel.agrohistory.R.layout.subfragment_agroper_info});
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final android.widget.LinearLayout mboundView1;

    public FragmentCropfieldAgroperCardBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated view tree and returns four slots: 0 is the root
        // ConstraintLayout, 1 the LinearLayout, 2 the button and 3 the included binding. The
        // private constructor casts each slot by its index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentCropfieldAgroperCardBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields. Local field 0 is the included agroperInfo
        // binding, which onFieldChange handles.
        super(bindingComponent, root, 1
            , (ru.beltarel.agrohistory.databinding.SubfragmentAgroperInfoBinding) bindings[3]
            , (android.widget.Button) bindings[2]
            );
        // Registers the included binding as a child, so its changes and rebinds pass through this
        // binding.
        setContainedBinding(this.agroperInfo);
        // Clears the lookup tags that mapBindings relied on, now that each view is held in a
        // field.
        this.butAgroperSuboperations.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // Forces a first full bind, so the views reflect the initial null variables.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is the full-rebind bit. executeBindings tests it together with each variable
                // bit (0xa and 0xc), so every view block runs.
                mDirtyFlags = 0x8L;
        }
        // The include keeps its own dirty state, so it has to be invalidated separately.
        agroperInfo.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Bindings are pending if this binding has any dirty bit set or the included binding still
        // has work to do.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (agroperInfo.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Routes variable id 1 to setAgroper and id 41 to setReadOnly. Any other id changes
        // nothing and returns false.
        boolean variableSet = true;
        if (1 == variableId) {
            setAgroper((ru.beltarel.agrohistory.obj.Agroper) variable);
        }
        else if (41 == variableId) {
            setReadOnly((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setAgroper(@Nullable ru.beltarel.agrohistory.obj.Agroper Agroper) {
        // Stores the reference, sets bit 0x2, notifies property id 1 and schedules a rebind. The
        // views change only later, in executeBindings.
        this.mAgroper = Agroper;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setReadOnly(@Nullable java.lang.Boolean ReadOnly) {
        // Follows the same pattern as setAgroper, using bit 0x4 and property id 41.
        this.mReadOnly = ReadOnly;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(41);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // The included binding gets the same owner, so anything it observes follows the same
        // lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        agroperInfo.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the included agroperInfo binding. Any other id reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeAgroperInfo((ru.beltarel.agrohistory.databinding.SubfragmentAgroperInfoBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeAgroperInfo(ru.beltarel.agrohistory.databinding.SubfragmentAgroperInfoBinding AgroperInfo, int fieldId) {
        // Only field id 0 sets bit 0x1 and returns true to request a rebind. Every other id is
        // ignored.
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
        // Copies and clears the bits under the lock. A setter called during this pass therefore
        // sets fresh bits and starts another rebind, instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String agroperSuboperationsText = null;
        ru.beltarel.agrohistory.obj.Agroper agroper = mAgroper;
        int readOnlyViewVISIBLEViewGONE = 0;
        java.util.ArrayList<ru.beltarel.agrohistory.obj.SubOperation> agroperGetSuboperations = null;
        int agroperSuboperations = 0;
        boolean sizeInt0;
        java.lang.Boolean readOnly = mReadOnly;
        boolean readOnlyBoolean = false;

        // This block runs when agroper changed (0x2) or on a full rebind (0x8). A null agroper or
        // a null list counts as size 0. For example, three suboperations make sizeInt0 true and
        // select the suboperations string, while none selects add_suboperation.
        if ((dirtyFlags & 0xaL) != 0) {



                if (agroper != null) {
                    // read agroper.suboperations
                    agroperGetSuboperations = agroper.getSuboperations();
                }


                if (agroperGetSuboperations != null) {
                    // read agroper.suboperations.size()
                    agroperSuboperations = agroperGetSuboperations.size();
                }


                // read agroper.suboperations.size() > 0
                sizeInt0 = (agroperSuboperations > 0);


                if((dirtyFlags & 0xaL) != 0) {
                    if(sizeInt0) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }


                // read agroper.suboperations.size() > 0 ? "@string/suboperations" : "@string/add_suboperation"
                agroperSuboperationsText = this.butAgroperSuboperations.getResources().getString((sizeInt0) ? (R.string.suboperations) : (R.string.add_suboperation));
        }
        // This block runs when readOnly changed (0x4) or on a full rebind. safeUnbox turns a null
        // Boolean into false, so null or false gives GONE, and only true makes the button VISIBLE.
        if ((dirtyFlags & 0xcL) != 0) {


                // read readOnly
                readOnlyBoolean = ViewDataBinding.safeUnbox(readOnly);

                if((dirtyFlags & 0xcL) != 0) {
                    if(readOnlyBoolean) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }
                // read readOnly ? View.VISIBLE : View.GONE
                readOnlyViewVISIBLEViewGONE = ((readOnlyBoolean) ? (View.VISIBLE) : (View.GONE));
        }
        // The included binding's agroper and the button text are updated only when their inputs
        // changed. Otherwise the text is left as it was.
        if ((dirtyFlags & 0xaL) != 0) {

            this.agroperInfo.setAgroper(agroper);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.butAgroperSuboperations, agroperSuboperationsText);
        }
        if ((dirtyFlags & 0xcL) != 0) {

            this.agroperInfo.setReadOnly(readOnly);
            this.butAgroperSuboperations.setVisibility(readOnlyViewVISIBLEViewGONE);
        }
        // Runs the include's pending bindings now that its variables are set above, so both
        // layouts update in the same pass.
        executeBindingsOn(agroperInfo);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
