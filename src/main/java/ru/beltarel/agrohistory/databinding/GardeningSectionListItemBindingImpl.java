/*
 * Fills a gardening section list item from a GardeningSection. The section's bitmap goes into the
 * image view, its number into the title, and its area, formatted and followed by a unit string,
 * into the info text. The setter and invalidateAll only mark bits in mDirtyFlags and request a
 * rebind. executeBindings later takes and clears those bits under the instance lock and updates
 * the three views in one pass. The check box is located but never written here.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;

public class GardeningSectionListItemBindingImpl extends GardeningSectionListItemBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The check box has no bound value, so it is found by its id and placed in slot 4 of the
        // bindings array instead of being found by tag.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.gardeningSectionItem_check, 4);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public GardeningSectionListItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has five slots: 0 root layout, 1 image, 2 title, 3 info, 4 check box. The
        // super call below takes them in its own parameter order, so slots 3 and 2 trade places
        // there.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private GardeningSectionListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.CheckBox) bindings[4]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        // Tags of the bound views are cleared after mapping; the check box is not in this list.
        this.gardeningSectionItemImage.setTag(null);
        this.gardeningSectionItemInfo.setTag(null);
        this.gardeningSectionItemTitle.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning replaces a pending section bit with the full-invalidation bit; both
                // lie inside the 0x3 mask checked in executeBindings, so the next pass still
                // rewrites every view.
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
        // Only variable id 24 is accepted; for any other id nothing changes and false is returned.
        if (24 == variableId) {
            setGardeningSection((ru.beltarel.agrohistory.obj.GardeningSection) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setGardeningSection(@Nullable ru.beltarel.agrohistory.obj.GardeningSection GardeningSection) {
        this.mGardeningSection = GardeningSection;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so there is nothing to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Taking and zeroing the flags in one locked step lets a setter that runs during
            // binding set a fresh bit and queue another pass.
            mDirtyFlags = 0;
        }
        ru.beltarel.agrohistory.obj.GardeningSection gardeningSection = mGardeningSection;
        java.lang.String gardeningSectionTitle = null;
        double gardeningSectionAreaGa = 0.0;
        java.lang.String gardeningSectionInfo = null;
        android.graphics.Bitmap gardeningSectionPlanB = null;

        if (((dirtyFlags & 0x3L) != 0)) {



                // With a null section the bitmap and title stay null and the area stays 0.0. The
                // info text is still built from that 0.0: the helper formats it with pattern
                // "%.2f", then a space and the unit_ga string from the info view's resources are
                // appended.
                if (gardeningSection != null) {
                    // read gardeningSection.bitmap
                    gardeningSectionPlanB = gardeningSection.getBitmap();
                    // read gardeningSection.square
                    gardeningSectionAreaGa = gardeningSection.square;
                    // read gardeningSection.number
                    gardeningSectionTitle = gardeningSection.number;
                }


                // read ru.beltarel.agrohistory.util.UKt.toStrNoTrailingZeroes(gardeningSection.square,"%.2f")
                gardeningSectionInfo = ru.beltarel.agrohistory.util.UKt.toStrNoTrailingZeroes(gardeningSectionAreaGa, "%.2f");
                // read (ru.beltarel.agrohistory.util.UKt.toStrNoTrailingZeroes(gardeningSection.square,"%.2f")) + (" ")
                gardeningSectionInfo = (gardeningSectionInfo) + (" ");
                // read ((ru.beltarel.agrohistory.util.UKt.toStrNoTrailingZeroes(gardeningSection.square,"%.2f")) + (" ")) + (gardeningSectionItemInfo.getResources().getString(R.string.unit_ga))
                gardeningSectionInfo = (gardeningSectionInfo) + (gardeningSectionItemInfo.getResources().getString(R.string.unit_ga));
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // loadImage receives the bitmap even when it is null.
            ru.beltarel.agrohistory.util.UKt.loadImage(this.gardeningSectionItemImage, gardeningSectionPlanB);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.gardeningSectionItemInfo, gardeningSectionInfo);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.gardeningSectionItemTitle, gardeningSectionTitle);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): gardeningSection
        flag 1 (0x2L): null
    flag mapping end*/
}
