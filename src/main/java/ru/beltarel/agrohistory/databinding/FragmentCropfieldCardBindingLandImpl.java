/*
 * Binds the landscape cropfield card layout to four values: a gardening section, a display mode,
 * an edit-mode flag and a cropfield. Each setter records the value, sets a bit in mDirtyFlags and
 * requests a rebind. The section and cropfield LiveData are also observed, so that their changes
 * come back through onFieldChange. executeBindings takes and clears the dirty bits, forwards only
 * the values whose bits are set to the two included bindings (the field image and the cropfield
 * info), switches the visibility of the actions list and the separator, and then runs the included
 * bindings.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.beltarel.agrohistory.R;

public class FragmentCropfieldCardBindingLandImpl extends FragmentCropfieldCardBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Six binding slots: 0 is the root, 1 to 3 are the views in the layout, and 4 and 5 are
        // the two included layouts.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(6);
        // The two includes live inside the view in slot 1; slot 4 gets the field-image binding and
        // slot 5 gets the cropfield-info binding.
        sIncludes.setIncludes(1, 
            new String[] {"subfragment_field_image", "subfragment_cropfield_info"},
            new int[] {4, 5},
            new int[] {R.layout.subfragment_field_image,
                R.layout.subfragment_cropfield_info});
        // No views are found by id alone, so every bound view comes from layout tags.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentCropfieldCardBindingLandImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree once and fills the six-slot array that the private
        // constructor then unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentCropfieldCardBindingLandImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the number of observed local fields: slot 0 is section, 1 is layoutFieldImage,
        // 2 is cropfield and 3 is cropfieldInfo. onFieldChange switches on these same slot
        // numbers.
        super(bindingComponent, root, 4
            , (ru.beltarel.agrohistory.databinding.SubfragmentCropfieldInfoBinding) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (ru.beltarel.agrohistory.databinding.SubfragmentFieldImageBinding) bindings[4]
            , (ru.beltarel.agrohistory.commons.ListViewAutoHeight) bindings[3]
            , (android.view.View) bindings[2]
            );
        // Links the included binding to this one so that its pending work is run from here.
        setContainedBinding(this.cropfieldInfo);
        // The binding tags are cleared once their views have been mapped, so later lookups do not
        // see them.
        this.fieldTopLayout.setTag(null);
        setContainedBinding(this.layoutFieldImage);
        this.lvCropfieldActions.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.viewCropfieldCardSeparator.setTag(null);
        setRootTag(root);
        // Turns the all-ones starting value of mDirtyFlags into the single full-refresh bit and
        // schedules the first bind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 marks a full refresh; every mask tested in executeBindings includes it, so
                // every block runs on the next pass.
                mDirtyFlags = 0x40L;
        }
        // The included bindings are invalidated as well, so they also redraw completely.
        layoutFieldImage.invalidateAll();
        cropfieldInfo.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The flags are read under the same lock that the setters and executeBindings use.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Work pending only inside an included layout still counts as pending for this binding.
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
        // Each variable id matches the id that its setter passes to notifyPropertyChanged; any
        // other id leaves the binding unchanged and returns false.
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
        // Moves the observer in slot 0 to the new LiveData, so that later value changes reach
        // onChangeSection.
        updateLiveDataRegistration(0, (androidx.lifecycle.MutableLiveData<ru.beltarel.agrohistory.obj.GardeningSection>) Section);
        this.mSection = Section;
        synchronized(this) {
            // Bit 0x1 stands for section; it is tested together with 0x40 as mask 0x41.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(44);
        super.requestRebind();
    }
    @Override
    public void setMode(@Nullable java.lang.Integer Mode) {
        this.mMode = Mode;
        synchronized(this) {
            // Bit 0x10 stands for mode, tested as mask 0x50.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(36);
        super.requestRebind();
    }
    @Override
    public void setEditMode(@Nullable java.lang.Boolean EditMode) {
        this.mEditMode = EditMode;
        synchronized(this) {
            // Bit 0x20 stands for editMode, tested as mask 0x60.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }
    @Override
    public void setCropfield(@Nullable androidx.lifecycle.MutableLiveData<ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple> Cropfield) {
        // Observes the cropfield LiveData in slot 2, so that its emissions reach
        // onChangeCropfield.
        updateLiveDataRegistration(2, (androidx.lifecycle.MutableLiveData<ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple>) Cropfield);
        this.mCropfield = Cropfield;
        synchronized(this) {
            // Bit 0x4 stands for cropfield, tested as mask 0x44.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // The owner is passed on to both included layouts so that their own LiveData expressions
        // stay observed.
        super.setLifecycleOwner(lifecycleOwner);
        layoutFieldImage.setLifecycleOwner(lifecycleOwner);
        cropfieldInfo.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Sends a change notice to the handler for its observed slot; an unknown slot returns
        // false, and no rebind is asked for.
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
        // Only field id 0 marks the section dirty; any other field id is ignored.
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
                    // Bit 0x2 is recorded for a change in the included field-image binding, but
                    // executeBindings tests no mask that includes it.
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
                    // Bit 0x8 is recorded for a change in the included cropfield-info binding;
                    // like 0x2, no block in executeBindings reads it.
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and reset under the lock, so a setter that runs during the pass
        // marks a fresh bit for the next pass instead of losing it.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.MutableLiveData<ru.beltarel.agrohistory.obj.GardeningSection> section = mSection;
        java.lang.Integer mode = mMode;
        java.lang.Boolean editMode = mEditMode;
        androidx.lifecycle.MutableLiveData<ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple> cropfield = mCropfield;
        ru.beltarel.agrohistory.obj.GardeningSection sectionValue = null;
        boolean editModeBoolean0 = false;
        int editModeViewVISIBLEViewGONE = 0;
        ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple cropfieldValue = null;

        // Runs only on a section change or a full refresh; a null section gives a null
        // sectionValue.
        if ((dirtyFlags & 0x41L) != 0) {
                // read section.getValue()
                sectionValue = section != null ? section.getValue() : null;
        }
        // safeUnbox turns a null editMode into false. For example, true gives GONE and both false
        // and null give VISIBLE for the actions list and the separator.
        if ((dirtyFlags & 0x60L) != 0) {
                // read editMode
                editModeBoolean0 = androidx.databinding.ViewDataBinding.safeUnbox(editMode);
                if((dirtyFlags & 0x60L) != 0) {
                    if(editModeBoolean0) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }

                // read editMode ? View.GONE : View.VISIBLE
                editModeViewVISIBLEViewGONE = ((editModeBoolean0) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        if ((dirtyFlags & 0x44L) != 0) {
                // read cropfield.getValue()
                cropfieldValue = cropfield != null ? cropfield.getValue() : null;
        }
        if ((dirtyFlags & 0x40L) != 0) {
            // The column count is constant, so it is pushed only on a full refresh (0x40) and
            // never on a single-value change.
            this.cropfieldInfo.setColumnCount(4);
        }
        if ((dirtyFlags & 0x44L) != 0) {
            // The LiveData itself is passed on, not its current value, so each included layout can
            // observe it on its own.
            this.cropfieldInfo.setCropfield(cropfield);
            this.layoutFieldImage.setCropfield(cropfield);
        }
        if ((dirtyFlags & 0x50L) != 0) {
            this.cropfieldInfo.setMode(mode);
            this.layoutFieldImage.setMode(mode);
        }
        if ((dirtyFlags & 0x60L) != 0) {
            this.cropfieldInfo.setEditMode(editMode);
            this.lvCropfieldActions.setVisibility(editModeViewVISIBLEViewGONE);
            this.viewCropfieldCardSeparator.setVisibility(editModeViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x41L) != 0) {
            this.cropfieldInfo.setSection(section);
            this.layoutFieldImage.setSection(section);
        }
        // The included layouts run after all of their inputs have been set above, so they bind the
        // new values in this same pass.
        executeBindingsOn(layoutFieldImage);
        executeBindingsOn(cropfieldInfo);
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
