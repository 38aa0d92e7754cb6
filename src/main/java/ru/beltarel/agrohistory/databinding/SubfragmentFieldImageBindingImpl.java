/*
 * Implements the field image binding by loading one bitmap into ivFieldImage. When the mode
 * unboxes to 0, the bitmap comes from the cropfield LiveData; otherwise it comes from the section
 * LiveData. Setters and LiveData change callbacks OR bits into mDirtyFlags under the object lock
 * and request a rebind. executeBindings later takes and clears those bits, chooses a source, reads
 * its current value and calls UKt.loadImage. setHeight only stores its value, so height never
 * reaches a view.
 */
package ru.beltarel.agrohistory.databinding;

import android.graphics.Bitmap;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.commons.SquareImageViewHorizontal;
import ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple;
import ru.beltarel.agrohistory.obj.GardeningSection;
import ru.beltarel.agrohistory.util.UKt;

public class SubfragmentFieldImageBindingImpl extends SubfragmentFieldImageBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views found by id go to binding slots 2 to 4. Slots 0 and 1, the root layout and
        // ivFieldImage, come from the tags mapBindings reads, and the constructor clears those
        // tags afterwards.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ivFieldMap, 2);
        sViewsWithIds.put(R.id.tvEditFieldShape, 3);
        sViewsWithIds.put(R.id.tvNavigateToField, 4);
    }

    public SubfragmentFieldImageBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private SubfragmentFieldImageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The count of 2 reserves observable slot 0 for section and slot 1 for cropfield, matching
        // updateLiveDataRegistration and onFieldChange.
        super(bindingComponent, root, 2
            , (SquareImageViewHorizontal) bindings[1]
            , (SquareImageViewHorizontal) bindings[2]
            , (ConstraintLayout) bindings[0]
            , (TextView) bindings[3]
            , (TextView) bindings[4]
            );
        this.ivFieldImage.setTag(null);
        this.layoutFieldImage.setTag(null);
        setRootTag(root);
        // Forces a first executeBindings pass so the image is loaded even if no variable is ever
        // set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, which is enough because 0x10 alone passes the 0x17 test
                // in executeBindings.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // mDirtyFlags starts with every bit set and is 0x10 after the constructor, so this
            // reports true until the first executeBindings clears it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 44, 36 and 16 are the ones setSection, setMode and setCropfield pass to
        // notifyPropertyChanged; 26 goes to setHeight, and any other id returns false.
        if (44 == variableId) {
            setSection((LiveData<GardeningSection>) variable);
        }
        else if (36 == variableId) {
            setMode((Integer) variable);
        }
        else if (16 == variableId) {
            setCropfield((LiveData<CropfieldWithStyleSimple>) variable);
        }
        else if (26 == variableId) {
            setHeight((Integer) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSection(@Nullable LiveData<GardeningSection> Section) {
        // Observing through slot 0 makes later value changes arrive in onFieldChange with
        // localFieldId 0, so the image refreshes without setSection being called again.
        updateLiveDataRegistration(0, (LiveData<GardeningSection>) Section);
        this.mSection = Section;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(44);
        super.requestRebind();
    }
    @Override
    public void setMode(@Nullable Integer Mode) {
        this.mMode = Mode;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(36);
        super.requestRebind();
    }
    @Override
    public void setCropfield(@Nullable LiveData<CropfieldWithStyleSimple> Cropfield) {
        updateLiveDataRegistration(1, (LiveData<CropfieldWithStyleSimple>) Cropfield);
        this.mCropfield = Cropfield;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }
    @Override
    public void setHeight(@Nullable Integer Height) {
        // Sets no dirty bit and requests no rebind, and executeBindings never reads mHeight.
        this.mHeight = Height;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeSection((LiveData<GardeningSection>) object, fieldId);
            case 1 :
                return onChangeCropfield((LiveData<CropfieldWithStyleSimple>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeSection(LiveData<GardeningSection> Section, int fieldId) {
        // Only fieldId 0, the id a LiveData change is reported with, marks section dirty;
        // returning true tells the base class to rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeCropfield(LiveData<CropfieldWithStyleSimple> Cropfield, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Taking and clearing the flags in one locked step means a change that arrives during this
        // pass sets fresh bits for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        GardeningSection sectionValue = null;
        Bitmap sectionValueGetBitmap = null;
        // Fields are read once into locals so the whole pass works on one consistent set of
        // inputs.
        Integer mode = mMode;
        int modeSafeUnbox = 0;
        LiveData<GardeningSection> section = mSection;
        boolean modeIsZero = false;
        CropfieldWithStyleSimple cropfieldCropfield = null;
        Bitmap cropfieldCropfieldGetBitmap = null;
        LiveData<CropfieldWithStyleSimple> cropfield = mCropfield;

        // Mode 0 shows the cropfield bitmap, any other mode the section bitmap.
        if ((dirtyFlags & 0x17L) != 0) {



                // read ViewDataBinding.safeUnbox(mode)
                modeSafeUnbox = ViewDataBinding.safeUnbox(mode);
                // read ViewDataBinding.safeUnbox(mode) == 0
                modeIsZero = (modeSafeUnbox) == (0);
            // 0x17 covers section, cropfield, mode and invalidate-all. safeUnbox turns a null mode
            // into 0, so null also picks the cropfield, while mode 3 gives modeIsZero false and
            // sets 0x20, the section branch.
            if((dirtyFlags & 0x17L) != 0) {
                if(modeIsZero) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
        }

        // A null LiveData or a null current value leaves the bitmap null.
        if ((dirtyFlags & 0x20L) != 0) {

                if (section != null) {
                    // read section.getValue()
                    sectionValue = section.getValue();
                }


                if (sectionValue != null) {
                    // read section.getValue().getBitmap()
                    sectionValueGetBitmap = sectionValue.getBitmap();
                }
        }
        // Only the selected branch runs, so the other bitmap local stays null and is not used
        // below.
        if ((dirtyFlags & 0x40L) != 0) {

                if (cropfield != null) {
                    // read cropfield.getValue()
                    cropfieldCropfield = cropfield.getValue();
                }


                if (cropfieldCropfield != null) {
                    // read cropfield.getValue().getBitmap()
                    cropfieldCropfieldGetBitmap = cropfieldCropfield.getBitmap();
                }
        }
        if ((dirtyFlags & 0x17L) != 0) {

            // loadImage can receive null when the chosen source has no value yet; once the
            // observed LiveData changes, its callback marks it dirty and another pass runs.
            UKt.loadImage(this.ivFieldImage, (modeIsZero) ? cropfieldCropfieldGetBitmap : sectionValueGetBitmap);
        }
    }
    /* dirty flags
        0x1L: section
        0x2L: cropfield
        0x4L: mode
        0x10L: invalidate all
        0x20L: section bitmap selected
        0x40L: cropfield bitmap selected
    */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
