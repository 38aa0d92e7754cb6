/*
 * Updates a parameter row from a FitanParamWithValue and an isEdit flag: title and value text, the
 * photo list, the add-photo button and the options spinner. setParam and setIsEdit store their
 * variable, set dirty bit 0x1 or 0x2 and request a rebind; invalidateAll sets 0x4, which stands
 * for everything. executeBindings takes and clears those bits under the lock, derives each
 * visibility from the two variables, and writes only the view properties whose inputs changed.
 * Bits from 0x8 upward are set only on the local copy, to choose which sub-expressions still need
 * evaluating.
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

public class FitanListParamLayoutBindingImpl extends FitanListParamLayoutBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // fitanParamLayout and guideline14 have IDs but no expressions, so they take fixed slots 6
        // and 7. Slots 0 to 5 go to the root and the five views with bound expressions.
        sViewsWithIds.put(R.id.fitanParamLayout, 6);
        sViewsWithIds.put(R.id.guideline14, 7);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public FitanListParamLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 is the array size covering slots 0 to 7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private FitanListParamLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the superclass constructor's parameter order. The 0 means no observed
        // fields, matching onFieldChange.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
            , (androidx.constraintlayout.widget.Guideline) bindings[7]
            , (android.widget.ImageView) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            , (gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            );
        this.ivFitanParamAddPhoto.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.rvFitanParamPhotos.setTag(null);
        this.spnFitanParamOptions.setTag(null);
        this.tvFitanParamTitle.setTag(null);
        this.tvFitanParamValue.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 falls inside every mask tested in executeBindings (0x5, 0x6, 0x7), so a full
                // invalidate recomputes everything.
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
        // 38 and 30 are the IDs the two setters pass to notifyPropertyChanged. Any other ID
        // returns false and changes nothing.
        if (38 == variableId) {
            setParam((ru.beltarel.agrohistory.obj.FitanParamWithValue) variable);
        }
        else if (30 == variableId) {
            setIsEdit((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setParam(@Nullable ru.beltarel.agrohistory.obj.FitanParamWithValue Param) {
        this.mParam = Param;
        synchronized(this) {
            // Bit 0x1 makes the param-only block (mask 0x5) and the shared block (mask 0x7) run.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(38);
        super.requestRebind();
    }
    @Override
    public void setIsEdit(@Nullable java.lang.Boolean IsEdit) {
        this.mIsEdit = IsEdit;
        synchronized(this) {
            // Bit 0x2 makes the isEdit-only block (mask 0x6) and the shared block (mask 0x7) run.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock means a setter called during this pass sets a new
        // bit and triggers another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ru.beltarel.agrohistory.obj.FitanParamWithValue param = mParam;
        java.lang.Boolean isEdit = mIsEdit;
        java.lang.CharSequence paramGetFormattedName = null;
        java.lang.CharSequence paramGetValueToDisplay = null;
        java.util.ArrayList<ru.beltarel.agrohistory.util.ImageInfo> paramImages = null;
        int paramGetOptionValueWithOffset = 0;
        int paramImagesVisibility = 0;
        int paramPhotoAvailability = 0;
        boolean paramPhotoAvailability0 = false;
        boolean safeUnboxIsEdit = false;
        int isEditVisibility = 0;
        int paramFlatType = 0;
        boolean paramFlatTypeIs3 = false;
        boolean addPhotoHidden = false;
        int addPhotoVisibility = 0;
        boolean paramFlatTypeIs3Or6 = false;
        boolean paramFlatTypeIs7 = false;
        boolean optionsShown = false;
        int optionsVisibility = 0;

        // Any of the three bits being set means at least one view property must be recomputed.
        if ((dirtyFlags & 0x7L) != 0) {


                // Text, images and spinner offset depend only on param, so they are read only when
                // param changed or everything was invalidated.
                if((dirtyFlags & 0x5L) != 0) {

                        // With a null param the texts stay null and the spinner offset stays 0.
                        if (param != null) {
                            // read param.formattedName
                            paramGetFormattedName = param.getFormattedName();
                            // read param.valueToDisplay
                            paramGetValueToDisplay = param.getValueToDisplay();
                            // read param.images
                            paramImages = param.getImages();
                            // read param.optionValueWithOffset
                            paramGetOptionValueWithOffset = param.getOptionValueWithOffset();
                        }

                        // read param.images != null ? param.images.empty : false
                        boolean paramImagesEmpty = (paramImages) != null ? paramImages.isEmpty() : false;
                    // Example: a list of 3 images gives VISIBLE for the photo list, and an empty
                    // list gives GONE.
                    if((dirtyFlags & 0x5L) != 0) {
                        if(paramImagesEmpty) {
                                dirtyFlags |= 0x100L;
                        }
                        else {
                                dirtyFlags |= 0x80L;
                        }
                    }

                        // read param.images.empty ? View.GONE : View.VISIBLE
                        paramImagesVisibility = (paramImagesEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE);
                }

                // photoAvailability is read whenever either variable changed, because the
                // add-photo visibility depends on both. A null param leaves it at 0.
                if (param != null) {
                    // read param.photoAvailability
                    paramPhotoAvailability = param.getPhotoAvailability();
                }
                // read safeUnbox(isEdit)
                safeUnboxIsEdit = ViewDataBinding.safeUnbox(isEdit);
            // These bits record which isEdit branch was taken. Only 0x40000 (isEdit true) is used
            // later, to decide whether flatType is read.
            if((dirtyFlags & 0x6L) != 0) {
                if(safeUnboxIsEdit) {
                        dirtyFlags |= 0x4000L;
                }
                else {
                        dirtyFlags |= 0x2000L;
                }
            }
            if((dirtyFlags & 0x7L) != 0) {
                if(safeUnboxIsEdit) {
                        dirtyFlags |= 0x40000L;
                }
                else {
                        dirtyFlags |= 0x20000L;
                }
            }

                // read param.photoAvailability == 0
                paramPhotoAvailability0 = (paramPhotoAvailability) == (0);
            // Bit 0x800 (availability non-zero) is the only case where !isEdit needs evaluating at
            // all.
            if((dirtyFlags & 0x7L) != 0) {
                if(paramPhotoAvailability0) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            }
            // Edit mode hides the plain value text: isEdit true gives GONE, while false or null
            // gives VISIBLE.
            if((dirtyFlags & 0x6L) != 0) {
                    // read isEdit ? View.GONE : View.VISIBLE
                    isEditVisibility = (safeUnboxIsEdit) ? (android.view.View.GONE) : (android.view.View.VISIBLE);
            }
        }
        // flatType is read only in edit mode, because outside it the spinner is hidden whatever
        // the type.
        if ((dirtyFlags & 0x40000L) != 0) {
                if (param != null) {
                    // read param.flatType
                    paramFlatType = param.getFlatType();
                }
                // read param.flatType == 3
                paramFlatTypeIs3 = (paramFlatType) == (3);
            if((dirtyFlags & 0x40000L) != 0) {
                if(paramFlatTypeIs3) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
        }
        if ((dirtyFlags & 0x800L) != 0) {
                // read !isEdit
                addPhotoHidden = !safeUnboxIsEdit;
        }
        // Hidden when availability is 0 or editing is off. Example: availability 2 with isEdit
        // true gives VISIBLE; availability 0 gives GONE even in edit mode.
        if ((dirtyFlags & 0x7L) != 0) {
                // read param.photoAvailability == 0 ? true : !isEdit
                addPhotoHidden = (paramPhotoAvailability0) ? (true) : (addPhotoHidden);
            if((dirtyFlags & 0x7L) != 0) {
                if(addPhotoHidden) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }
                // read (param.photoAvailability == 0 || !isEdit) ? View.GONE : View.VISIBLE
                addPhotoVisibility = (addPhotoHidden) ? (android.view.View.GONE) : (android.view.View.VISIBLE);
        }
        // Bit 0x20 means flatType was not 3, so only then is 6 tested.
        if ((dirtyFlags & 0x20L) != 0) {
                // read param.flatType == 6
                paramFlatTypeIs3Or6 = (paramFlatType) == (6);
        }
        // Outside edit mode the 3-or-6 test is forced to false, since flatType was never read.
        if ((dirtyFlags & 0x40000L) != 0) {
                // read param.flatType == 3 ? true : param.flatType == 6
                paramFlatTypeIs3Or6 = (paramFlatTypeIs3) ? (true) : (paramFlatTypeIs3Or6);
            if((dirtyFlags & 0x40000L) != 0) {
                if(paramFlatTypeIs3Or6) {
                        dirtyFlags |= 0x10000L;
                }
                else {
                        dirtyFlags |= 0x8000L;
                }
            }
        }
        else {
                paramFlatTypeIs3Or6 = false;
        }
        // Bit 0x8000 means the type is neither 3 nor 6, so 7 is tested last.
        if ((dirtyFlags & 0x8000L) != 0) {
                // read param.flatType == 7
                paramFlatTypeIs7 = (paramFlatType) == (7);
        }
        if ((dirtyFlags & 0x40000L) != 0) {
                // read (param.flatType == 3 || param.flatType == 6) ? true : param.flatType == 7
                optionsShown = (paramFlatTypeIs3Or6) ? (true) : (paramFlatTypeIs7);
        }
        // Example: isEdit true with flatType 6 shows the spinner; flatType 5, or isEdit false,
        // hides it.
        if ((dirtyFlags & 0x7L) != 0) {
                // read isEdit ? (param.flatType is 3, 6 or 7) : false
                optionsShown = (safeUnboxIsEdit) ? (optionsShown) : (false);
            if((dirtyFlags & 0x7L) != 0) {
                if(optionsShown) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
                optionsVisibility = (optionsShown) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
        }

        // The add-photo button and the spinner's visibility depend on both variables, so they are
        // written on any change.
        if ((dirtyFlags & 0x7L) != 0) {

                this.ivFitanParamAddPhoto.setVisibility(addPhotoVisibility);
                this.spnFitanParamOptions.setVisibility(optionsVisibility);
        }
        // These properties depend only on param. The spinner's selection is set from
        // optionValueWithOffset, which is 0 when param is null.
        if ((dirtyFlags & 0x5L) != 0) {

                this.rvFitanParamPhotos.setVisibility(paramImagesVisibility);
                this.spnFitanParamOptions.setSelectedItem(paramGetOptionValueWithOffset);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvFitanParamTitle, paramGetFormattedName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvFitanParamValue, paramGetValueToDisplay);
        }
        // The value text depends only on isEdit. In edit mode with flatType 5, both this text and
        // the spinner end up GONE.
        if ((dirtyFlags & 0x6L) != 0) {

                this.tvFitanParamValue.setVisibility(isEditVisibility);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): param
        flag 1 (0x2L): isEdit
        flag 2 (0x4L): null
        flag 3 (0x8L): isEdit && param.flatType in (3, 6, 7) ? View.VISIBLE : View.GONE
        flag 4 (0x10L): isEdit && param.flatType in (3, 6, 7) ? View.VISIBLE : View.GONE
        flag 5 (0x20L): param.flatType == 3
        flag 6 (0x40L): param.flatType == 3
        flag 7 (0x80L): param.images.empty ? View.GONE : View.VISIBLE
        flag 8 (0x100L): param.images.empty ? View.GONE : View.VISIBLE
        flag 9 (0x200L): (param.photoAvailability == 0 || !isEdit) ? View.GONE : View.VISIBLE
        flag 10 (0x400L): (param.photoAvailability == 0 || !isEdit) ? View.GONE : View.VISIBLE
        flag 11 (0x800L): param.photoAvailability == 0
        flag 12 (0x1000L): param.photoAvailability == 0
        flag 13 (0x2000L): isEdit ? View.GONE : View.VISIBLE
        flag 14 (0x4000L): isEdit ? View.GONE : View.VISIBLE
        flag 15 (0x8000L): param.flatType == 3 || param.flatType == 6
        flag 16 (0x10000L): param.flatType == 3 || param.flatType == 6
        flag 17 (0x20000L): isEdit
        flag 18 (0x40000L): isEdit
    flag mapping end*/
}
