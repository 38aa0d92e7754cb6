/*
 * Implements the cropfield card binding: a ScrollView root holding a ConstraintLayout with the
 * actions list, a separator view and two included bindings, layoutFieldImage and cropfieldInfo.
 * Four variables (section, mode, editMode and cropfield) are stored by setters that set a dirty
 * bit and schedule a rebind. section and cropfield are also observed as LiveData, so new values
 * posted to them rebind as well. executeBindings copies and clears the bits, forwards each changed
 * variable to the includes, and hides the list and separator in edit mode. It then runs the
 * includes' own bindings.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class FragmentCropfieldCardBindingImpl extends FragmentCropfieldCardBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // There are six slots. The two layouts included inside the ConstraintLayout at index 1 get
        // their bindings in slots 4 and 5.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(1, 
            new String[] {"subfragment_field_image", "subfragment_cropfield_info"},
            new int[] {4, 5},
            new int[] {ru.beltarel.agrohistory.R.layout.subfragment_field_image, ru.beltarel.agrohistory.R.layout.subfragment_cropfield_info});
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;

    public FragmentCropfieldCardBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentCropfieldCardBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There are four observed local fields, matching the cases in onFieldChange: 0 is the
        // section LiveData, 1 layoutFieldImage, 2 the cropfield LiveData and 3 cropfieldInfo.
        // fieldTopLayout is passed as null.
        super(bindingComponent, root, 4
            , (ru.beltarel.agrohistory.databinding.SubfragmentCropfieldInfoBinding) bindings[5]
            , null
            , (ru.beltarel.agrohistory.databinding.SubfragmentFieldImageBinding) bindings[4]
            , (ru.beltarel.agrohistory.commons.ListViewAutoHeight) bindings[3]
            , (android.view.View) bindings[2]
            );
        // Both includes are registered as children, so their changes reach this binding.
        setContainedBinding(this.cropfieldInfo);
        setContainedBinding(this.layoutFieldImage);
        this.lvCropfieldActions.setTag(null);
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.viewCropfieldCardSeparator.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 is the full-rebind bit. Every test in executeBindings includes it (0x41,
                // 0x44, 0x50, 0x60), and it alone triggers setColumnCount(2).
                mDirtyFlags = 0x40L;
        }
        layoutFieldImage.invalidateAll();
        cropfieldInfo.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (layoutFieldImage.hasPendingBindings()) {
            return true;
        }
        if (cropfieldInfo.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Routes variable ids 44, 36, 20 and 16 to the section, mode, editMode and cropfield
        // setters. Any other id returns false and changes nothing.
        boolean variableSet = true;
        if (44 == variableId) {
            setSection((androidx.lifecycle.MutableLiveData<ru.beltarel.agrohistory.obj.GardeningSection>) variable);
        }
        else if (36 == variableId) {
            setMode((java.lang.Integer) variable);
        }
        else if (20 == variableId) {
            setEditMode((java.lang.Boolean) variable);
        }
        else if (16 == variableId) {
            setCropfield((androidx.lifecycle.MutableLiveData<ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple>) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSection(@Nullable androidx.lifecycle.MutableLiveData<ru.beltarel.agrohistory.obj.GardeningSection> Section) {
        // Swaps the LiveData observed as local field 0: the previous one is dropped and the new
        // one is watched. A later value change on it then calls onFieldChange(0) and sets bit 0x1.
        // This observation requires a lifecycle owner.
        updateLiveDataRegistration(0, (androidx.lifecycle.MutableLiveData<ru.beltarel.agrohistory.obj.GardeningSection>) Section);
        this.mSection = Section;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(44);
        super.requestRebind();
    }
    @Override
    public void setMode(@Nullable java.lang.Integer Mode) {
        // mode and editMode are plain values, so only calling their setters again (bits 0x10 and
        // 0x20) triggers an update.
        this.mMode = Mode;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(36);
        super.requestRebind();
    }
    @Override
    public void setEditMode(@Nullable java.lang.Boolean EditMode) {
        this.mEditMode = EditMode;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }
    @Override
    public void setCropfield(@Nullable androidx.lifecycle.MutableLiveData<ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple> Cropfield) {
        // Uses the same registration as setSection, but with local field 2 and bit 0x4.
        updateLiveDataRegistration(2, (androidx.lifecycle.MutableLiveData<ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple>) Cropfield);
        this.mCropfield = Cropfield;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // Passes the owner on to both includes, so their LiveData observation follows the same
        // lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        layoutFieldImage.setLifecycleOwner(lifecycleOwner);
        cropfieldInfo.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Dispatches by local field id to a handler that sets the matching bit (0x1, 0x2, 0x4 or
        // 0x8). Each handler acts only for fieldId 0 and returns true to request a rebind. Any
        // other local id returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeSection((androidx.lifecycle.MutableLiveData<ru.beltarel.agrohistory.obj.GardeningSection>) object, fieldId);
            case 1 :
                return onChangeLayoutFieldImage((ru.beltarel.agrohistory.databinding.SubfragmentFieldImageBinding) object, fieldId);
            case 2 :
                return onChangeCropfield((androidx.lifecycle.MutableLiveData<ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple>) object, fieldId);
            case 3 :
                return onChangeCropfieldInfo((ru.beltarel.agrohistory.databinding.SubfragmentCropfieldInfoBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeSection(androidx.lifecycle.MutableLiveData<ru.beltarel.agrohistory.obj.GardeningSection> Section, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLayoutFieldImage(ru.beltarel.agrohistory.databinding.SubfragmentFieldImageBinding LayoutFieldImage, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeCropfield(androidx.lifecycle.MutableLiveData<ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple> Cropfield, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeCropfieldInfo(ru.beltarel.agrohistory.databinding.SubfragmentCropfieldInfoBinding CropfieldInfo, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes a snapshot of the bits and clears them under the lock. Bits set by a setter during
        // this pass therefore start another rebind instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.MutableLiveData<ru.beltarel.agrohistory.obj.GardeningSection> section = mSection;
        java.lang.Integer mode = mMode;
        java.lang.Boolean editMode = mEditMode;
        androidx.lifecycle.MutableLiveData<ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple> cropfield = mCropfield;
        int editModeViewGONE = 0;
        boolean editModeBoolean = false;
        java.lang.Boolean editModeBoolean1 = null;
        ru.beltarel.agrohistory.obj.GardeningSection sectionGetValue = null;
        ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple cropfieldGetValue = null;

        if ((dirtyFlags & 0x41L) != 0) {


                if (section != null) {
                    // read section.getValue()
                    sectionGetValue = section.getValue();
                }
        }
        // This block runs on an editMode change or a full rebind. safeUnbox makes null false, so
        // true gives GONE, and false or null gives VISIBLE. For example, setEditMode(true) sets
        // 0x20, which makes 0x20 & 0x60 non-zero and hides the list and separator.
        if ((dirtyFlags & 0x60L) != 0) {

                    // read editMode
                    editModeBoolean1 = editMode;

                if((dirtyFlags & 0x60L) != 0) {
                    if(ViewDataBinding.safeUnbox(editModeBoolean1)) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }
                // read editMode ? View.GONE : View.VISIBLE
                editModeBoolean = ViewDataBinding.safeUnbox(editModeBoolean1);
                editModeViewGONE = ((editModeBoolean) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        if ((dirtyFlags & 0x44L) != 0) {


                if (cropfield != null) {
                    // read cropfield.getValue()
                    cropfieldGetValue = cropfield.getValue();
                }
        }
            if ((dirtyFlags & 0x40L) != 0) {

                // The column count is a constant, so it is set only on a full rebind.
                this.cropfieldInfo.setColumnCount(2);
            }
            if ((dirtyFlags & 0x44L) != 0) {

                // The includes receive the LiveData object itself rather than its current value,
                // so they can observe it on their own.
                this.cropfieldInfo.setCropfield(cropfield);
                this.layoutFieldImage.setCropfield(cropfield);
            }
            // cropfieldInfo receives the raw Boolean, null included, while the list and separator
            // use the unboxed visibility.
            if ((dirtyFlags & 0x60L) != 0) {

                this.cropfieldInfo.setEditMode(editMode);
                this.lvCropfieldActions.setVisibility(editModeViewGONE);
                this.viewCropfieldCardSeparator.setVisibility(editModeViewGONE);
            }
            if ((dirtyFlags & 0x50L) != 0) {

                this.cropfieldInfo.setMode(mode);
                this.layoutFieldImage.setMode(mode);
            }
            if ((dirtyFlags & 0x41L) != 0) {

                this.cropfieldInfo.setSection(section);
                this.layoutFieldImage.setSection(section);
            }
        // Runs the includes after their variables are set above, image first and then info, so all
        // three layouts update in one pass.
        executeBindingsOn(layoutFieldImage);
        executeBindingsOn(cropfieldInfo);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
