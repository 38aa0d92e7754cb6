/*
 * Keeps the cropfield dialog's views in step with two LiveData sources and an integer mode,
 * recomputing only what changed. Setters and LiveData callbacks OR bits into mDirtyFlags and
 * request a rebind. executeBindings later takes and clears those bits under the lock, derives the
 * title text and the visibility of the three count views, and forwards the same variables to the
 * included cropfieldInfo binding. With mode 0 the title comes from the cropfield's formatted name
 * and the counts stay visible; with any other mode it comes from the section's field name and
 * number, and the counts are hidden.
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

public class CropfieldDialogBindingImpl extends CropfieldDialogBinding  {

    /**
     * Slot 1, the scroll container, hosts the included subfragment_cropfield_info layout, whose
     * binding lands in slot 6; 9 is the total number of slots.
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
        // Views that have ids but no binding expressions get fixed slots 7 and 8, so mapBindings
        // can still place them in the array.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(ru.beltarel.agrohistory.R.id.butOpenCard, 7);
        sViewsWithIds.put(ru.beltarel.agrohistory.R.id.flowCropfieldAdditionalInfo, 8);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public CropfieldDialogBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree once and fills a 9-element array that the private
        // constructor unpacks by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private CropfieldDialogBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three observable slots: 0 for the section LiveData, 1 for the cropfield LiveData and 2
        // for the included binding, matching the switch in onFieldChange.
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
        // Links the included binding to this one as its parent.
        setContainedBinding(this.cropfieldInfo);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Bound views carry layout tags used while mapping; they are cleared once the array is
        // built.
        this.mboundView0.setTag(null);
        this.scrollView2.setTag(null);
        this.txtCropfieldAgroperCount.setTag(null);
        this.txtCropfieldFitanCount.setTag(null);
        this.txtCropfieldWriteoffCount.setTag(null);
        this.txtFieldName.setTag(null);
        setRootTag(root);
        // Schedules the first pass so every view receives its initial value before it is shown.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x10 instead of OR-ing is enough: every primary mask tested in
                // executeBindings contains 0x10, so the next pass recomputes every view.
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
        // Pending work in the included binding counts too, so callers waiting on this binding also
        // wait for the info panel.
        if (cropfieldInfo.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Ids 44, 36 and 16 route to section, mode and cropfield; any other id returns false, so
        // the caller learns this layout has no such variable.
        boolean variableSet = true;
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
        // Observes the new LiveData in slot 0 and drops the previous one, so later value changes
        // arrive through onChangeSection.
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
        // Mode is not observable, so only this setter raises bit 0x8.
        this.mMode = Mode;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(36);
        super.requestRebind();
    }

    @Override
    public void setCropfield(@Nullable androidx.lifecycle.MutableLiveData<ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple> Cropfield) {
        // Slot 1 ties the cropfield LiveData to onChangeCropfield.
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
        // The included binding observes its own LiveData, so it needs the same owner or its
        // observers would not follow this lifecycle.
        cropfieldInfo.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Dispatches by the slot number given at registration; an unknown slot returns false, so
        // no rebind follows.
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
        // Field id 0 means the LiveData value itself changed; returning true tells the superclass
        // to schedule a rebind.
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
        // Copying and clearing under the lock means a change arriving mid-pass sets fresh bits for
        // the next pass instead of being wiped.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Fields are snapshotted into locals so the whole pass works from one consistent set of
        // inputs.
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

        // 0x11 is section or full rebind; the value is needed here only to forward the section to
        // the info panel.
        if ((dirtyFlags & 0x11L) != 0 && section != null) {
            // read section.getValue()
            sectionGetValue = section.getValue();
        }
        // 0x1b covers section, cropfield, mode and full rebind, which are the inputs the title can
        // depend on. The derived bit 0x40 asks for the cropfield title and 0x20 for the section
        // title. Example: setSection with mode 0 gives 0x1, which hits 0x1b, so modeEq0 is true,
        // 0x40 is set, and the cropfield title is rebuilt while the section title is skipped.
        if ((dirtyFlags & 0x1bL) != 0) {
            // read mode == 0
            modeEq0 = ViewDataBinding.safeUnbox(mode) == 0;
            if (modeEq0) {
                dirtyFlags |= 0x40L;
            }
            else {
                dirtyFlags |= 0x20L;
            }
            // Visibility is recomputed only when mode changed or on a full rebind (0x18);
            // modeVisibility starts at 0, which is VISIBLE.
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
        // The section value is reread here because the read at the top is skipped when only mode
        // or cropfield changed. Example: dirty 0x8 with mode 2 misses 0x11 but sets 0x20, so
        // without this read the title would see a null section.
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
            // The title is field_no formatted with the section's field name, then a space, then
            // section_no formatted with its number; a null section passes null for both arguments.
            java.lang.String sectionNo = txtFieldName.getResources().getString(R.string.section_no, sectionNumber);
            // read (field_no) + " " + (section_no)
            sectionTitle = txtFieldName.getResources().getString(R.string.field_no, sectionFieldName) + " " + sectionNo;
        }
        // Same reason as the section read: with dirty 0x8 and mode 0 the earlier cropfield read is
        // skipped, so the value is fetched here.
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
            // The column count is a fixed 2 and only needs setting on a full rebind.
            this.cropfieldInfo.setColumnCount(2);
        }
        if ((dirtyFlags & 0x12L) != 0) {
            this.cropfieldInfo.setCropfield(cropfield);
        }
        // All three count views share one visibility, so they are always shown or hidden together.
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
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtFieldName, fieldNameText);
        }
        // Runs the included binding's pending work after the new variables were forwarded, so it
        // renders them in this same pass.
        executeBindingsOn(cropfieldInfo);
    }
    // dirty flag: 0x1 section, 0x2 cropfield, 0x4 cropfieldInfo, 0x8 mode, 0x10 full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
