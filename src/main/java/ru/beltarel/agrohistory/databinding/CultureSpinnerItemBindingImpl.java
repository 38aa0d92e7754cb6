/*
 * Fills a spinner row with a colour swatch and a name, taken from a culture or, failing that, from
 * a gardening variety. setGardeningVariety sets dirty bit 0x1, setCulture sets 0x2 and
 * invalidateAll sets 0x4, and executeBindings checks all three through 0x7. While evaluating, it
 * adds branch bits: 0x40 for a present culture, 0x20 for a null culture, 0x8 for a present
 * formatted name and 0x10 for a null one. These bits decide which of the variety's fields are
 * read. The checkbox is captured but no value is bound to it.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.beltarel.agrohistory.R;

public class CultureSpinnerItemBindingImpl extends CultureSpinnerItemBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The checkbox has no binding expression, so it is found by its id rather than by a
        // binding tag, and it is stored in slot 3.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.cbCultureItem, 3);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    private long mDirtyFlags = -1L;

    public CultureSpinnerItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private CultureSpinnerItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 3 is the checkbox, 1 the colour view, 2 the name text and 0 the root
        // ConstraintLayout.
        super(bindingComponent, root, 0
            , (android.widget.CheckBox) bindings[3]
            , (android.view.View) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            );
        this.cultureColor.setTag(null);
        this.cultureName.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the full-invalidation bit and sits above the two variable bits.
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
        // Ids 25 and 18 match those the two setters pass to notifyPropertyChanged; any other id
        // returns false.
        if (25 == variableId) {
            setGardeningVariety((ru.beltarel.agrohistory.obj.GardeningVarietyWithColor) variable);
        }
        else if (18 == variableId) {
            setCulture((ru.beltarel.agrohistory.obj.CultureWithColor) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setGardeningVariety(@Nullable ru.beltarel.agrohistory.obj.GardeningVarietyWithColor GardeningVariety) {
        // Stores the variety and sets bit 0x1. Because bit 0x1 falls inside 0x7, a variety change
        // alone re-evaluates the culture branches too.
        this.mGardeningVariety = GardeningVariety;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }
    @Override
    public void setCulture(@Nullable ru.beltarel.agrohistory.obj.CultureWithColor Culture) {
        this.mCulture = Culture;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(18);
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
            dirtyFlags = mDirtyFlags;
            // Copying and clearing under the lock lets a concurrent setter set a new bit and
            // schedule another pass.
            mDirtyFlags = 0;
        }
        ru.beltarel.agrohistory.obj.GardeningVarietyWithColor gardeningVariety = mGardeningVariety;
        java.lang.String gardeningVarietyName = null;
        int gardeningVarietyColorWithAlpha = 0;
        ru.beltarel.agrohistory.obj.CultureWithColor culture = mCulture;
        java.lang.CharSequence cultureFormattedName = null;
        int cultureColorWithAlpha = 0;
        boolean cultureJavaLangObjectNull = false;
        boolean cultureFormattedNameJavaLangObjectNull = false;
        java.lang.CharSequence cultureFormattedNameJavaLangObjectNullGardeningVarietyNameCultureFormattedName = null;
        int cultureJavaLangObjectNullCultureColorWithAlphaGardeningVarietyColorWithAlpha = 0;

        if ((dirtyFlags & 0x7L) != 0) {

                // read culture != null
                cultureJavaLangObjectNull = (culture) != (null);
            if((dirtyFlags & 0x7L) != 0) {
                if(cultureJavaLangObjectNull) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }

                // When culture is null, formattedName stays null, so bit 0x10 is set as well as
                // 0x20, and the variety then supplies both name and colour.
                if (culture != null) {
                    // read culture.formattedName
                    cultureFormattedName = culture.getFormattedName();
                }

                // read culture.formattedName == null
                cultureFormattedNameJavaLangObjectNull = (cultureFormattedName) == (null);
            if((dirtyFlags & 0x7L) != 0) {
                if(cultureFormattedNameJavaLangObjectNull) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
        }
        // the gardening variety is read only as a fallback for a missing culture or culture name
        if ((dirtyFlags & 0x30L) != 0) {

                // Bit 0x10 is set only when the culture's formatted name is null; if the variety
                // is also null, the name stays null.
                if ((dirtyFlags & 0x10L) != 0 && gardeningVariety != null) {
                    // read gardeningVariety.name
                    gardeningVarietyName = gardeningVariety.name;
                }
                // Bit 0x20 is set only when the culture is null, so the variety's colour is read
                // only then.
                if ((dirtyFlags & 0x20L) != 0 && gardeningVariety != null) {
                    // read gardeningVariety.colorWithAlpha
                    gardeningVarietyColorWithAlpha = gardeningVariety.getColorWithAlpha();
                }
        }
        // Bit 0x40 is set only when the culture exists.
        if ((dirtyFlags & 0x40L) != 0 && culture != null) {
                // read culture.colorWithAlpha
                cultureColorWithAlpha = culture.getColorWithAlpha();
        }
        if ((dirtyFlags & 0x7L) != 0) {

                // If the culture exists but its formattedName is null, the name comes from the
                // variety and the colour from the culture. If both are null, the name is null and
                // the colour is 0.
                cultureFormattedNameJavaLangObjectNullGardeningVarietyNameCultureFormattedName = cultureFormattedNameJavaLangObjectNull ? gardeningVarietyName : cultureFormattedName;
                cultureJavaLangObjectNullCultureColorWithAlphaGardeningVarietyColorWithAlpha = cultureJavaLangObjectNull ? cultureColorWithAlpha : gardeningVarietyColorWithAlpha;
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // setCultureColorToView from the app's util package receives the chosen colour with
            // alpha.
            ru.beltarel.agrohistory.util.UKt.setCultureColorToView(this.cultureColor, cultureJavaLangObjectNullCultureColorWithAlphaGardeningVarietyColorWithAlpha);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.cultureName, cultureFormattedNameJavaLangObjectNullGardeningVarietyNameCultureFormattedName);
        }
    }
}
