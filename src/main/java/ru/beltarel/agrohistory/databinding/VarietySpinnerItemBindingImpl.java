/*
 * Binds a Variety to a spinner row so that the row's text view shows the variety's formatted name.
 * The check box is only looked up and handed to the base class, with no expression bound to it.
 * setVariety marks dirty bit 0x1 and asks for a rebind. executeBindings later copies and clears
 * the bits under the object's lock and writes the text only when bit 0x1 or 0x2 is set.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;

public class VarietySpinnerItemBindingImpl extends VarietySpinnerItemBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // The check box carries no binding expression, so it is found by its ID and stored in slot
        // 2 of the bindings array; slot 0 holds the root and slot 1 the name text view.
        sViewsWithIds.put(R.id.cbVarietyItem, 2);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public VarietySpinnerItemBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects the layout's views into a 3-slot array, which the private
        // constructor then casts into the typed view fields.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private VarietySpinnerItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.CheckBox) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvVarietyName.setTag(null);
        setRootTag(root);
        // Forces a first bind, so the text view is written even if setVariety is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, so any pending bits are replaced by the
                // full-rebind bit 0x2, which still falls inside the 0x3 mask that executeBindings
                // tests.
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
        // Only id 52 is accepted, and its value must be a Variety or null or the cast throws
        // ClassCastException; any other id returns false and changes nothing.
        if (52 == variableId) {
            setVariety((ru.beltarel.agrohistory.obj.Variety) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVariety(@Nullable ru.beltarel.agrohistory.obj.Variety Variety) {
        this.mVariety = Variety;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers are told about the same id 52 that setVariable matches, before the rebind is
        // scheduled.
        notifyPropertyChanged(52);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No field inside Variety is observed, so changes within the object do not refresh the row
        // until setVariety is called again.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing the flags under the lock means a setter that runs during the
            // pass sets bits for the next pass instead of losing them.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ru.beltarel.agrohistory.obj.Variety variety = mVariety;
        java.lang.CharSequence varietyFormattedName = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // A null variety leaves the name null, so the text is cleared. For example, after
                // the first bind the flags are 0; setVariety(v) makes them 0x1, and 0x1 & 0x3 is
                // nonzero, so v.getFormattedName() is written.
                if (variety != null) {
                    // read variety.formattedName
                    varietyFormattedName = variety.getFormattedName();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvVarietyName, varietyFormattedName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): variety
        flag 1 (0x2L): null
    flag mapping end*/
}
