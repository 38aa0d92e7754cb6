/*
 * Drives the cropfield dialog's views from a section LiveData, a cropfield LiveData and an Integer
 * mode, redrawing only the parts whose inputs changed. Every setter and observed change marks a
 * bit in mDirtyFlags and asks for a rebind. executeBindings then swaps those bits out under the
 * lock, builds the title and decides whether the three count views show, and passes the same
 * variables down to the included cropfieldInfo binding. Mode 0, or null, shows the cropfield's
 * formatted name and keeps the counts visible; other modes show section field name plus number and
 * hide the counts.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple;
import ru.beltarel.agrohistory.obj.GardeningSection;

public class CropfieldDialogBindingLandImpl extends CropfieldDialogBinding  {

    /**
     * The included info layout sits inside slot 1 and its binding occupies slot 6, out of 9 slots
     * in total.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(9);
        sIncludes.setIncludes(1, 
            new String[] {"subfragment_cropfield_info"},
            new int[] {6},
            new int[] {ru.beltarel.agrohistory.R.layout.subfragment_cropfield_info});
        // Slots 7 and 8 are reserved for the button and the flow helper, which are found by id
        // rather than by binding expression.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(ru.beltarel.agrohistory.R.id.butOpenCard, 7);
        sViewsWithIds.put(ru.beltarel.agrohistory.R.id.flowCropfieldAdditionalInfo, 8);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public CropfieldDialogBindingLandImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 9-slot array built by mapBindings is unpacked by position in the private
        // constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private CropfieldDialogBindingLandImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 holds the section LiveData, slot 1 the cropfield LiveData and slot 2 the included
        // binding; onFieldChange relies on that numbering.
        super(bindingComponent, root, 3
            , (androidx.appcompat.widget.AppCompatButton) bindings[7]
            , (ru.beltarel.agrohistory.databinding.SubfragmentCropfieldInfoBinding) bindings[6]
            , (androidx.constraintlayout.helper.widget.Flow) bindings[8]
            , (android.view.View) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[2]
            );
        // Links cropfieldInfo to this binding as its parent.
        setContainedBinding(this.cropfieldInfo);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Tags used while mapping are no longer needed once the views are held in fields, so they
        // are reset.
        this.mboundView0.setTag(null);
        this.scrollView2.setTag(null);
        this.txtCropfieldAgroperCount.setTag(null);
        this.txtCropfieldFitanCount.setTag(null);
        this.txtCropfieldWriteoffCount.setTag(null);
        this.txtFieldName.setTag(null);
        setRootTag(root);
        // Forces an initial full pass so no view starts without its bound value.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x10 alone is enough for a full pass, since each primary mask in
                // executeBindings includes it; the included binding is invalidated as well.
                mDirtyFlags = 0x10L;
        }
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
        // The info panel's own pending work also counts, so this binding reports work until both
        // are settled.
        if (cropfieldInfo.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Routes ids 44, 36 and 16 to section, mode and cropfield; false signals the id belongs to
        // no variable of this layout.
        if (44 == variableId) {
            setSection((androidx.lifecycle.MutableLiveData<ru.beltarel.agrohistory.obj.GardeningSection>) variable);
        }
        else if (36 == variableId) {
            setMode((java.lang.Integer) variable);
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
        // Replacing the registration in slot 0 stops updates from the old LiveData and starts them
        // from the new one.
        updateLiveDataRegistration(0, Section);
        this.mSection = Section;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(44);
        super.requestRebind();
    }

    @Override
    public void setMode(@Nullable java.lang.Integer Mode) {
        // Only this setter can mark mode dirty (0x8), because an Integer is not observed.
        this.mMode = Mode;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(36);
        super.requestRebind();
    }

    @Override
    public void setCropfield(@Nullable androidx.lifecycle.MutableLiveData<ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple> Cropfield) {
        // Slot 1 carries cropfield updates into onChangeCropfield.
        updateLiveDataRegistration(1, Cropfield);
        this.mCropfield = Cropfield;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passing the owner down lets the included binding's LiveData observers follow the same
        // lifecycle.
        cropfieldInfo.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot numbers match those used at registration; unmatched slots return false and trigger
        // nothing.
        switch (localFieldId) {
            case 0 :
                return onChangeSection((androidx.lifecycle.MutableLiveData<ru.beltarel.agrohistory.obj.GardeningSection>) object, fieldId);
            case 1 :
                return onChangeCropfield((androidx.lifecycle.MutableLiveData<ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple>) object, fieldId);
            case 2 :
                return onChangeCropfieldInfo((ru.beltarel.agrohistory.databinding.SubfragmentCropfieldInfoBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeSection(androidx.lifecycle.MutableLiveData<ru.beltarel.agrohistory.obj.GardeningSection> Section, int fieldId) {
        // Only field id 0, a change of the LiveData value, marks the section dirty; true makes the
        // superclass request a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeCropfield(androidx.lifecycle.MutableLiveData<ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple> Cropfield, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeCropfieldInfo(ru.beltarel.agrohistory.databinding.SubfragmentCropfieldInfoBinding CropfieldInfo, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Taking and zeroing the flags atomically keeps changes made during the pass for the next
        // pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Locals freeze the inputs so a setter running mid-pass cannot mix old and new values.
        MutableLiveData<GardeningSection> section = mSection;
        java.lang.Integer mode = mMode;
        MutableLiveData<CropfieldWithStyleSimple> cropfield = mCropfield;
        GardeningSection sectionGetValue = null;
        CropfieldWithStyleSimple cropfieldGetValue = null;
        boolean modeEq0 = false;
        int modeVisibility = 0;
        java.lang.String sectionTitle = null;
        java.lang.String cropfieldTitle = null;
        java.lang.String fieldNameText = null;

        // The section value is read early only when section changed or on a full rebind, to feed
        // the info panel.
        if ((dirtyFlags & 0x11L) != 0 && section != null) {
            // read section.getValue()
            sectionGetValue = section.getValue();
        }
        // Mode decides which title is needed: 0x40 marks the cropfield title and 0x20 the section
        // title. Example: cropfield changes while mode is 3, so dirty 0x2 hits 0x1b, modeEq0 is
        // false, 0x20 is set, and the section title is rebuilt from the current section.
        if ((dirtyFlags & 0x1bL) != 0) {
            // read mode == 0
            modeEq0 = ViewDataBinding.safeUnbox(mode) == 0;
            if (modeEq0) {
                dirtyFlags |= 0x40L;
            }
            else {
                dirtyFlags |= 0x20L;
            }
            // Visibility is touched only on mode change or full rebind; otherwise the views keep
            // their current state.
            if ((dirtyFlags & 0x18L) != 0) {
                dirtyFlags |= modeEq0 ? 0x100L : 0x80L;
                // read mode == 0 ? VISIBLE : GONE
                if (!modeEq0) {
                    modeVisibility = android.view.View.GONE;
                }
            }
        }
        if ((dirtyFlags & 0x12L) != 0 && cropfield != null) {
            // read cropfield.getValue()
            cropfieldGetValue = cropfield.getValue();
        }
        // A pass triggered by mode or cropfield alone never ran the early section read, so the
        // value is fetched here before the title is built.
        if ((dirtyFlags & 0x20L) != 0) {
            if (section != null) {
                sectionGetValue = section.getValue();
            }
            java.lang.String sectionNumber = null;
            java.lang.String sectionFieldName = null;
            if (sectionGetValue != null) {
                sectionNumber = sectionGetValue.number;
                sectionFieldName = sectionGetValue.getFieldName();
            }
            // Formats section_no with the section number and appends it after field_no formatted
            // with the field name, separated by a space.
            java.lang.String sectionNo = txtFieldName.getResources().getString(R.string.section_no, sectionNumber);
            // read (field_no) + " " + (section_no)
            sectionTitle = txtFieldName.getResources().getString(R.string.field_no, sectionFieldName) + " " + sectionNo;
        }
        // As with the section, the early cropfield read may have been skipped, for example when
        // only mode changed to 0.
        if ((dirtyFlags & 0x40L) != 0) {
            if (cropfield != null) {
                cropfieldGetValue = cropfield.getValue();
            }
            // read cropfield.getValue().getFormattedName()
            java.lang.CharSequence cropfieldGetValueGetFormattedName = cropfieldGetValue != null ? cropfieldGetValue.getFormattedName() : null;
            cropfieldTitle = txtFieldName.getResources().getString(R.string.field_no, cropfieldGetValueGetFormattedName);
        }
        if ((dirtyFlags & 0x1bL) != 0) {
            // read mode == 0 ? cropfield title : section title
            fieldNameText = modeEq0 ? cropfieldTitle : sectionTitle;
        }

        if ((dirtyFlags & 0x10L) != 0) {
            // The column count never varies, so it is set only on a full rebind.
            this.cropfieldInfo.setColumnCount(2);
        }
        if ((dirtyFlags & 0x12L) != 0) {
            this.cropfieldInfo.setCropfield(cropfield);
        }
        // Mode reaches the info panel and the three count views in the same step, so both always
        // reflect the same mode.
        if ((dirtyFlags & 0x18L) != 0) {
            this.cropfieldInfo.setMode(mode);
            this.txtCropfieldAgroperCount.setVisibility(modeVisibility);
            this.txtCropfieldFitanCount.setVisibility(modeVisibility);
            this.txtCropfieldWriteoffCount.setVisibility(modeVisibility);
        }
        if ((dirtyFlags & 0x11L) != 0) {
            this.cropfieldInfo.setSection(section);
        }
        if ((dirtyFlags & 0x1bL) != 0) {
            // The title is written whenever any of its inputs changed, even if the resulting text
            // is unchanged.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtFieldName, fieldNameText);
        }
        // Flushes the included binding last, after it has received this pass's variables.
        executeBindingsOn(cropfieldInfo);
    }
    // dirty flag: 0x1 section, 0x2 cropfield, 0x4 cropfieldInfo, 0x8 mode, 0x10 full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
