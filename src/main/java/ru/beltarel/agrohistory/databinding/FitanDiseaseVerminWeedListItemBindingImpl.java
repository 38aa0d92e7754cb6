/*
 * Binds one list row to a FitoanalyzeResultItem. The item's dirName becomes the name text, and the
 * image view, image count and image title are shown only when the item's image list is non-empty.
 * setItem, or setVariable with ID 33, stores the item, sets dirty bit 0x1 and asks for a rebind.
 * executeBindings later takes and clears the dirty bits under the object's lock and applies the
 * view changes. The constructor finds the row's views through mapBindings, clears their tags and
 * calls invalidateAll, so the first binding pass runs even before an item is set.
 */
package ru.beltarel.agrohistory.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;

public class FitanDiseaseVerminWeedListItemBindingImpl extends FitanDiseaseVerminWeedListItemBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Views that have an ID but no bound expression get fixed slots 5 to 12 in the bindings
        // array. Slots 0 to 4 belong to the views whose tags the constructor clears below.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.linearLayout2, 5);
        sViewsWithIds.put(R.id.tvDiseaseVerminWeedValue1, 6);
        sViewsWithIds.put(R.id.imgDanger, 7);
        sViewsWithIds.put(R.id.tvDiseaseVerminWeedValue2, 8);
        sViewsWithIds.put(R.id.tvDiseaseVerminWeedValue3, 9);
        sViewsWithIds.put(R.id.tvDiseaseVerminWeedValue4, 10);
        sViewsWithIds.put(R.id.imgDiseaseVerminWeedMenu, 11);
        sViewsWithIds.put(R.id.guideline4, 12);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public FitanDiseaseVerminWeedListItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 13 is the size of the bindings array, which is the highest slot, 12, plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private FitanDiseaseVerminWeedListItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the number of observed local fields, which is why onFieldChange has nothing to
        // handle. The casts must follow the superclass constructor's parameter order, or a view
        // lands in the wrong field.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.Guideline) bindings[12]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.LinearLayout) bindings[5]
            , (ru.beltarel.agrohistory.commons.OutlineTextView) bindings[3]
            , (ru.beltarel.agrohistory.commons.OutlineTextView) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            );
        // Clears the tag through which mapBindings found this view.
        this.ivDiseaseVerminWeedImage.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvDiseaseVerminWeedImageCount.setTag(null);
        this.tvDiseaseVerminWeedImageTitle.setTag(null);
        this.tvDiseaseVerminWeedName.setTag(null);
        setRootTag(root);
        // Forces a full first pass: with no item the name text is set to null and the three image
        // views become GONE.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so a pending 0x1 bit is dropped. Nothing is lost,
                // because 0x2 alone passes the 0x3 mask in executeBindings.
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
        // 33 is the same ID that setItem passes to notifyPropertyChanged. Any other ID leaves the
        // binding untouched and returns false.
        if (33 == variableId) {
            setItem((ru.beltarel.agrohistory.obj.FitoanalyzeResultItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable ru.beltarel.agrohistory.obj.FitoanalyzeResultItem Item) {
        // The field is written before the dirty bit is set, so any rebind that sees the bit also
        // sees the new item.
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Only listeners are notified and a rebind is scheduled here; the views change later, in
        // executeBindings.
        notifyPropertyChanged(33);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no field change ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing the flags under the lock means a setItem call during this pass sets
        // a fresh bit and causes another pass, instead of being cleared unseen.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ru.beltarel.agrohistory.obj.FitoanalyzeResultItem item = mItem;
        int itemImagesSize = 0;
        java.lang.CharSequence itemDirName = null;
        java.util.ArrayList<ru.beltarel.agrohistory.util.ImageInfo> itemImages = null;
        boolean boolItemImagesSizeInt0 = false;

        // 0x3 is true when the item changed (0x1) or everything was invalidated (0x2).
        if ((dirtyFlags & 0x3L) != 0) {


                // A null item leaves images and dirName null, which gives a size of 0, hidden
                // image views and a cleared name.
                if (item != null) {
                    // read item.images
                    itemImages = item.getImages();
                    // read item.dirName
                    itemDirName = item.getDirName();
                }

                // read item.images.size()
                itemImagesSize = (itemImages) != null ? itemImages.size() : 0;
                // read item.images.size()  > 0
                boolItemImagesSizeInt0 = (itemImagesSize > 0);
            // Bits 0x4 and 0x8 record which visibility branch was taken. They live only in the
            // local copy and are not read again in this method.
            if((dirtyFlags & 0x3L) != 0) {
                if(boolItemImagesSizeInt0) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
        }

        if ((dirtyFlags & 0x3L) != 0) {

                // Example: an item with 2 images makes all three views VISIBLE; an empty or null
                // list makes them GONE, so they take no layout space.
                this.ivDiseaseVerminWeedImage.setVisibility((boolItemImagesSizeInt0) ? android.view.View.VISIBLE : android.view.View.GONE);
                this.tvDiseaseVerminWeedImageCount.setVisibility((boolItemImagesSizeInt0) ? android.view.View.VISIBLE : android.view.View.GONE);
                this.tvDiseaseVerminWeedImageTitle.setVisibility((boolItemImagesSizeInt0) ? android.view.View.VISIBLE : android.view.View.GONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDiseaseVerminWeedName, itemDirName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): null
        flag 2 (0x4L): item.images.size() > 0 ? android.view.View.VISIBLE : android.view.View.GONE
        flag 3 (0x8L): item.images.size() > 0 ? android.view.View.VISIBLE : android.view.View.GONE
    flag mapping end*/
}
