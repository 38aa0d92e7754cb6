/*
 * Implements the checkbox row. setTemplate, setChecked and setParam each store their value, set
 * one dirty bit (0x1, 0x2 or 0x4) and request a rebind. executeBindings then applies only the
 * checkbox properties whose inputs changed: the template sets the enabled state, checked sets the
 * check mark and param sets the label. No observable fields are watched, so the view updates only
 * through these setters or invalidateAll.
 */
package ru.beltarel.agrohistory.databinding;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FitanTaskParamLayoutBindingImpl extends FitanTaskParamLayoutBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    /**
     * The root FrameLayout at binding index 0 is kept only so its tag can be cleared; no property
     * is bound to it.
     */
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public FitanTaskParamLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings returns 2 views: index 0 is the root and index 1 the checkbox.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    @SuppressLint({"UnsafeOptInUsageError", "RestrictedApi"})
    private FitanTaskParamLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count is 0 because none of the three variables is observed for changes.
        super(bindingComponent, root, 0
            , (android.widget.CheckBox) bindings[1]
            );
        this.cbFitanParam.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 lies in every mask used in executeBindings (0x9, 0xa, 0xc), so a full rebind
                // sets all three checkbox properties.
                mDirtyFlags = 0x8L;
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
        // 47 goes to setTemplate, 6 to setChecked and 38 to setParam; any other id returns false.
        if (47 == variableId) {
            setTemplate((ru.beltarel.agrohistory.obj.FitanTemplate) variable);
        }
        else if (6 == variableId) {
            setChecked((java.lang.Boolean) variable);
        }
        else if (38 == variableId) {
            setParam((ru.beltarel.agrohistory.obj.FitanParamWithValue) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTemplate(@Nullable ru.beltarel.agrohistory.obj.FitanTemplate Template) {
        this.mTemplate = Template;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(47);
        super.requestRebind();
    }
    @Override
    public void setChecked(@Nullable java.lang.Boolean Checked) {
        this.mChecked = Checked;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    @Override
    public void setParam(@Nullable ru.beltarel.agrohistory.obj.FitanParamWithValue Param) {
        this.mParam = Param;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(38);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always returns false because no local field is ever registered.
        return false;
    }

    @Override
    @SuppressLint("RestrictedApi")
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock makes setter calls during the bind schedule another
        // pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ru.beltarel.agrohistory.obj.FitanTemplate template = mTemplate;
        boolean checkedUnboxChecked = false;
        java.lang.Boolean checked = mChecked;
        java.lang.CharSequence paramFormattedName = null;
        ru.beltarel.agrohistory.obj.FitanParamWithValue param = mParam;
        boolean templateNull = false;

        // Mask 0x9 reruns on a template change or a full rebind. For example, a non-null template
        // makes templateNull false, which disables the checkbox further down.
        if ((dirtyFlags & 0x9L) != 0) {
                    // the checkbox is editable only without a template
                    templateNull = (template) == (null);
        }
        if ((dirtyFlags & 0xaL) != 0) {
                // safeUnbox turns null into false, so setChecked(null) leaves the box unchecked.
                checkedUnboxChecked = androidx.databinding.ViewDataBinding.safeUnbox(checked);
        }
        if ((dirtyFlags & 0xcL) != 0) {
                // A null param leaves the label null, which clears the checkbox text.
                if (param != null) {
                    paramFormattedName = param.getFormattedName();
                }
        }
        if ((dirtyFlags & 0xaL) != 0) {
            // All values are computed first; the checkbox is then written only for the masks whose
            // inputs changed.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.cbFitanParam, checkedUnboxChecked);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            this.cbFitanParam.setEnabled(templateNull);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.cbFitanParam, paramFormattedName);
        }
    }
    // dirty bits: 0x1 template, 0x2 checked, 0x4 param, 0x8 full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
