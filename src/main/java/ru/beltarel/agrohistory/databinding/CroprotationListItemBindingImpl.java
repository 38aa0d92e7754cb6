/*
 * Binds one crop rotation entry to a list row made of a colour swatch, a year text and a title
 * text. setCroprotation stores the item, sets dirty bit 0x1 and requests a rebind, while
 * invalidateAll sets bit 0x2. executeBindings later takes and clears the dirty flags under the
 * lock, reads the item's colour, name and year, and writes them to the views. It tests both bits
 * together through the mask 0x3, and when the name is null it shows the culture_unknown string.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.beltarel.agrohistory.R;

public class CroprotationListItemBindingImpl extends CroprotationListItemBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    private final android.widget.LinearLayout mboundView0;
    /**
     * Starts with every bit set, so hasPendingBindings reports pending work until the
     * constructor's invalidateAll replaces the value with 0x2.
     */
    private long mDirtyFlags = -1L;

    public CroprotationListItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects the 4 bound views of the layout into an array indexed by binding
        // slot; this layout uses no included layouts and no id-only views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private CroprotationListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 1 is the colour view, 3 the year text, 2 the title text and 0 the root
        // LinearLayout. A local field count of 0 means no observable fields are watched, which is
        // why onFieldChange always returns false.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        // The views are now held in fields, so the tags that located them during mapping are
        // cleared.
        this.cropRotationItemColor.setTag(null);
        this.cropRotationItemInfo.setTag(null);
        this.cropRotationItemTitle.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Forces the first executeBindings to write every view even if setCroprotation is never
        // called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The value is assigned rather than ORed, so it also replaces the initial -1.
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
        // 17 is the same id that setCroprotation passes to notifyPropertyChanged. Any other id
        // returns false, telling the caller that this layout has no such variable.
        if (17 == variableId) {
            setCroprotation((ru.beltarel.agrohistory.obj.CropRotationWithStyle) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCroprotation(@Nullable ru.beltarel.agrohistory.obj.CropRotationWithStyle Croprotation) {
        // The field is written before the flag and is read only when the rebind runs, so several
        // calls within one frame collapse to the last item.
        this.mCroprotation = Croprotation;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(17);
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
            // Copying and clearing under the lock means a setter that runs during binding sets a
            // fresh bit and schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ru.beltarel.agrohistory.obj.CropRotationWithStyle croprotation = mCroprotation;
        java.lang.String croprotationName = null;
        boolean croprotationNameJavaLangObjectNull = false;
        int croprotationColor = 0;
        java.lang.String stringValueOfCroprotationYear = null;
        int croprotationYear = 0;
        java.lang.String croprotationNameJavaLangObjectNullCroprotationNameCultureUnknown = null;

        if ((dirtyFlags & 0x3L) != 0) {

                // For a null item, colour stays 0, name stays null and year stays 0, so the info
                // text shows "0" and the title falls back to culture_unknown.
                if (croprotation != null) {
                    // read croprotation.color
                    croprotationColor = croprotation.getColor();
                    // read croprotation.name
                    croprotationName = croprotation.name;
                    // read croprotation.year
                    croprotationYear = croprotation.year;
                }

                // read croprotation.name != null
                croprotationNameJavaLangObjectNull = (croprotationName) != (null);
                // read String.valueOf(croprotation.year)
                stringValueOfCroprotationYear = java.lang.String.valueOf(croprotationYear);
            // Bits 0x8 and 0x4 record which branch of the name test was taken, but only in the
            // local copy; they are not tested again in this method.
            if((dirtyFlags & 0x3L) != 0) {
                if(croprotationNameJavaLangObjectNull) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
                // fall back to the "unknown culture" text when the name is missing
                croprotationNameJavaLangObjectNullCroprotationNameCultureUnknown = croprotationNameJavaLangObjectNull ? (croprotationName) : (this.cropRotationItemTitle.getResources().getString(R.string.culture_unknown));
        }
        // The raw colour int goes to setCultureColorToView in the app's util package, and both
        // texts go through the standard TextView binding adapter.
        if ((dirtyFlags & 0x3L) != 0) {
            ru.beltarel.agrohistory.util.UKt.setCultureColorToView(this.cropRotationItemColor, croprotationColor);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.cropRotationItemInfo, stringValueOfCroprotationYear);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.cropRotationItemTitle, croprotationNameJavaLangObjectNullCroprotationNameCultureUnknown);
        }
    }
}
