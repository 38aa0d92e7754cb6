/*
 * Binds one Cadaster object to a list-item layout by writing its title, layer names and formatted
 * area into three text views. Setting the cadaster or calling invalidateAll marks bits in
 * mDirtyFlags and requests a rebind. executeBindings later takes and clears those bits under the
 * object's lock and pushes the values into the views. The constructor maps the inflated view tree
 * into a five-slot array, passes the typed views to the superclass and forces a first full bind.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.beltarel.agrohistory.R;

public class CadasterListItemBindingImpl extends CadasterListItemBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Only the square-title view is looked up by id, into slot 4. Slots 0 to 3 are the root
        // and the three text views whose tags the constructor clears after mapping.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tvCadasterSquareTitle, 4);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public CadasterListItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree and fills an array of five entries. The indexes it uses
        // must match the casts in the private constructor, or those casts fail.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private CadasterListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observable local fields are tracked, which is why onFieldChange always returns
        // false. The text views are taken from slots 3 (layers), 1 (name), 4 (square title) and 2
        // (square value).
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Tags on the bound views are cleared once mapping has used them, and setRootTag then ties
        // this binding to the root view.
        this.mboundView0.setTag(null);
        this.tvCadasterLayers.setTag(null);
        this.tvCadasterName.setTag(null);
        this.tvCadasterSquareValue.setTag(null);
        setRootTag(root);
        // Marks everything dirty, so the first executeBindings writes all three texts even if
        // setCadaster is never called; they then get null texts and a square of 0.0.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning instead of OR-ing is enough here because executeBindings tests bits
                // 0x1 and 0x2 together as the mask 0x3, so either bit causes a full rewrite.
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
        // Any id other than 5 leaves the state untouched and returns false, telling the caller
        // this layout has no such variable.
        if (5 == variableId) {
            setCadaster((ru.beltarel.agrohistory.obj.Cadaster) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCadaster(@Nullable ru.beltarel.agrohistory.obj.Cadaster Cadaster) {
        this.mCadaster = Cadaster;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers of this binding are told about property 5 before the rebind is requested; the
        // views themselves change only on the next executeBindings.
        notifyPropertyChanged(5);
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
            // The flags are copied and cleared in one locked step, so a setter that runs during
            // the view updates below sets fresh bits and schedules another pass instead of being
            // lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String cadasterName = null;
        java.lang.String cadasterSquareStr = null;
        java.lang.String cadasterLayers = null;
        double cadasterSquare = 0.0;
        ru.beltarel.agrohistory.obj.Cadaster cadaster = mCadaster;

        if ((dirtyFlags & 0x3L) != 0) {



                if (cadaster != null) {
                    // read cadaster.title
                    cadasterName = cadaster.getTitle();
                    // read cadaster.layersNames
                    cadasterLayers = cadaster.getLayersNames();
                    // read cadaster.square
                    cadasterSquare = cadaster.square;
                }


                // read cadasterSquareStr
                cadasterSquareStr = ((ru.beltarel.agrohistory.util.UKt.toStrNoTrailingZeroes(cadasterSquare, "%.3f")));
        }
        // Uses the same 0x3 mask as the read step, so views are written exactly when the values
        // above were recomputed.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvCadasterLayers, cadasterLayers);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvCadasterName, cadasterName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvCadasterSquareValue, cadasterSquareStr);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): cadaster
        flag 1 (0x2L): invalidateAll
    flag mapping end*/
}
