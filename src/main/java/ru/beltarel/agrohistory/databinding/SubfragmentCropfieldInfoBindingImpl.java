package ru.beltarel.agrohistory.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;

/**
 * The field's information grid: crop rows in gridCrop (slot 1) and gardening rows in
 * gridGardening (slot 2), each row an included value-with-title layout. The fragments fill titles
 * and values of the rows themselves; the variables are kept for them and passed on as edit mode.
 */
public class SubfragmentCropfieldInfoBindingImpl extends SubfragmentCropfieldInfoBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(26);
        sIncludes.setIncludes(1, 
            new String[] {"value_with_title_layout_type_2", "value_with_title_layout_type_2", "value_edit_with_title_layout_type_2", "value_edit_with_title_layout_type_2", "value_with_title_layout_type_2", "value_with_title_layout_type_2", "value_with_title_layout_type_2", "value_with_title_layout_type_2", "value_with_title_layout_type_2", "value_with_title_layout_type_2", "value_edit_with_title_layout_type_2", "value_with_title_layout_type_2", "value_with_title_layout_type_2", "value_with_title_layout_type_2"},
            new int[] {3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16},
            new int[] {R.layout.value_with_title_layout_type_2, R.layout.value_with_title_layout_type_2, R.layout.value_edit_with_title_layout_type_2, R.layout.value_edit_with_title_layout_type_2, R.layout.value_with_title_layout_type_2, R.layout.value_with_title_layout_type_2, R.layout.value_with_title_layout_type_2, R.layout.value_with_title_layout_type_2, R.layout.value_with_title_layout_type_2, R.layout.value_with_title_layout_type_2, R.layout.value_edit_with_title_layout_type_2, R.layout.value_with_title_layout_type_2, R.layout.value_with_title_layout_type_2, R.layout.value_with_title_layout_type_2});
        sIncludes.setIncludes(2, 
            new String[] {"value_with_title_layout_type_2", "value_with_title_layout_type_2", "value_with_title_layout_type_2", "value_with_title_layout_type_2", "value_with_title_layout_type_2", "value_with_title_layout_type_2", "value_with_title_layout_type_2", "value_with_title_layout_type_2", "value_with_title_layout_type_2"},
            new int[] {17, 18, 19, 20, 21, 22, 23, 24, 25},
            new int[] {R.layout.value_with_title_layout_type_2, R.layout.value_with_title_layout_type_2, R.layout.value_with_title_layout_type_2, R.layout.value_with_title_layout_type_2, R.layout.value_with_title_layout_type_2, R.layout.value_with_title_layout_type_2, R.layout.value_with_title_layout_type_2, R.layout.value_with_title_layout_type_2, R.layout.value_with_title_layout_type_2});
        sViewsWithIds = null;
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public SubfragmentCropfieldInfoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds));
    }
    private SubfragmentCropfieldInfoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.gridlayout.widget.GridLayout) bindings[1]
            , (androidx.gridlayout.widget.GridLayout) bindings[2]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutType2Binding) bindings[17]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutType2Binding) bindings[3]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutType2Binding) bindings[4]
            , (ru.beltarel.agrohistory.databinding.ValueEditWithTitleLayoutType2Binding) bindings[5]
            , (ru.beltarel.agrohistory.databinding.ValueEditWithTitleLayoutType2Binding) bindings[6]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutType2Binding) bindings[7]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutType2Binding) bindings[8]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutType2Binding) bindings[9]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutType2Binding) bindings[18]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutType2Binding) bindings[19]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutType2Binding) bindings[20]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutType2Binding) bindings[21]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutType2Binding) bindings[10]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutType2Binding) bindings[11]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutType2Binding) bindings[12]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutType2Binding) bindings[22]
            , (ru.beltarel.agrohistory.databinding.ValueEditWithTitleLayoutType2Binding) bindings[13]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutType2Binding) bindings[23]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutType2Binding) bindings[14]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutType2Binding) bindings[15]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutType2Binding) bindings[16]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutType2Binding) bindings[24]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutType2Binding) bindings[25]
            );
        this.gridCrop.setTag(null);
        this.gridGardening.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setContainedBinding(this.layoutAntiHailMesh);
        setContainedBinding(this.layoutCropCulture);
        setContainedBinding(this.layoutCropLayer);
        setContainedBinding(this.layoutCropName);
        setContainedBinding(this.layoutCropSquare);
        setContainedBinding(this.layoutCropSquareFact);
        setContainedBinding(this.layoutCropVariety);
        setContainedBinding(this.layoutFactSquare);
        setContainedBinding(this.layoutGardeningCulture);
        setContainedBinding(this.layoutGardeningLayer);
        setContainedBinding(this.layoutGardeningSquare);
        setContainedBinding(this.layoutGardeningVariety);
        setContainedBinding(this.layoutHarvestingDateFrom);
        setContainedBinding(this.layoutHarvestingDateTo);
        setContainedBinding(this.layoutNdvi);
        setContainedBinding(this.layoutPlantingScheme);
        setContainedBinding(this.layoutProdFromWeighting);
        setContainedBinding(this.layoutRowsCount);
        setContainedBinding(this.layoutSeeds);
        setContainedBinding(this.layoutSowingDateFrom);
        setContainedBinding(this.layoutSowingDateTo);
        setContainedBinding(this.layoutTreeHolesCount);
        setContainedBinding(this.layoutTreesCount);
        setRootTag(root);
        invalidateAll();
    }

    private long mDirtyFlags = -1L;

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x20L;
        }
        layoutAntiHailMesh.invalidateAll();
        layoutCropCulture.invalidateAll();
        layoutCropLayer.invalidateAll();
        layoutCropName.invalidateAll();
        layoutCropSquare.invalidateAll();
        layoutCropSquareFact.invalidateAll();
        layoutCropVariety.invalidateAll();
        layoutFactSquare.invalidateAll();
        layoutGardeningCulture.invalidateAll();
        layoutGardeningLayer.invalidateAll();
        layoutGardeningSquare.invalidateAll();
        layoutGardeningVariety.invalidateAll();
        layoutHarvestingDateFrom.invalidateAll();
        layoutHarvestingDateTo.invalidateAll();
        layoutNdvi.invalidateAll();
        layoutPlantingScheme.invalidateAll();
        layoutProdFromWeighting.invalidateAll();
        layoutRowsCount.invalidateAll();
        layoutSeeds.invalidateAll();
        layoutSowingDateFrom.invalidateAll();
        layoutSowingDateTo.invalidateAll();
        layoutTreeHolesCount.invalidateAll();
        layoutTreesCount.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (layoutAntiHailMesh.hasPendingBindings()) {
            return true;
        }
        if (layoutCropCulture.hasPendingBindings()) {
            return true;
        }
        if (layoutCropLayer.hasPendingBindings()) {
            return true;
        }
        if (layoutCropName.hasPendingBindings()) {
            return true;
        }
        if (layoutCropSquare.hasPendingBindings()) {
            return true;
        }
        if (layoutCropSquareFact.hasPendingBindings()) {
            return true;
        }
        if (layoutCropVariety.hasPendingBindings()) {
            return true;
        }
        if (layoutFactSquare.hasPendingBindings()) {
            return true;
        }
        if (layoutGardeningCulture.hasPendingBindings()) {
            return true;
        }
        if (layoutGardeningLayer.hasPendingBindings()) {
            return true;
        }
        if (layoutGardeningSquare.hasPendingBindings()) {
            return true;
        }
        if (layoutGardeningVariety.hasPendingBindings()) {
            return true;
        }
        if (layoutHarvestingDateFrom.hasPendingBindings()) {
            return true;
        }
        if (layoutHarvestingDateTo.hasPendingBindings()) {
            return true;
        }
        if (layoutNdvi.hasPendingBindings()) {
            return true;
        }
        if (layoutPlantingScheme.hasPendingBindings()) {
            return true;
        }
        if (layoutProdFromWeighting.hasPendingBindings()) {
            return true;
        }
        if (layoutRowsCount.hasPendingBindings()) {
            return true;
        }
        if (layoutSeeds.hasPendingBindings()) {
            return true;
        }
        if (layoutSowingDateFrom.hasPendingBindings()) {
            return true;
        }
        if (layoutSowingDateTo.hasPendingBindings()) {
            return true;
        }
        if (layoutTreeHolesCount.hasPendingBindings()) {
            return true;
        }
        if (layoutTreesCount.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (16 == variableId) {
            setCropfield((androidx.lifecycle.MutableLiveData<ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple>) variable);
        }
        else if (44 == variableId) {
            setSection((androidx.lifecycle.MutableLiveData<ru.beltarel.agrohistory.obj.GardeningSection>) variable);
        }
        else if (20 == variableId) {
            setEditMode((java.lang.Boolean) variable);
        }
        else if (36 == variableId) {
            setMode((java.lang.Integer) variable);
        }
        else if (8 == variableId) {
            setColumnCount((java.lang.Integer) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCropfield(@Nullable androidx.lifecycle.MutableLiveData<ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple> Cropfield) {
        this.mCropfield = Cropfield;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    public void setSection(@Nullable androidx.lifecycle.MutableLiveData<ru.beltarel.agrohistory.obj.GardeningSection> Section) {
        this.mSection = Section;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(44);
        super.requestRebind();
    }

    @Override
    public void setEditMode(@Nullable java.lang.Boolean EditMode) {
        this.mEditMode = EditMode;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Override
    public void setMode(@Nullable java.lang.Integer Mode) {
        this.mMode = Mode;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(36);
        super.requestRebind();
    }

    @Override
    public void setColumnCount(@Nullable java.lang.Integer ColumnCount) {
        this.mColumnCount = ColumnCount;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        layoutAntiHailMesh.setLifecycleOwner(lifecycleOwner);
        layoutCropCulture.setLifecycleOwner(lifecycleOwner);
        layoutCropLayer.setLifecycleOwner(lifecycleOwner);
        layoutCropName.setLifecycleOwner(lifecycleOwner);
        layoutCropSquare.setLifecycleOwner(lifecycleOwner);
        layoutCropSquareFact.setLifecycleOwner(lifecycleOwner);
        layoutCropVariety.setLifecycleOwner(lifecycleOwner);
        layoutFactSquare.setLifecycleOwner(lifecycleOwner);
        layoutGardeningCulture.setLifecycleOwner(lifecycleOwner);
        layoutGardeningLayer.setLifecycleOwner(lifecycleOwner);
        layoutGardeningSquare.setLifecycleOwner(lifecycleOwner);
        layoutGardeningVariety.setLifecycleOwner(lifecycleOwner);
        layoutHarvestingDateFrom.setLifecycleOwner(lifecycleOwner);
        layoutHarvestingDateTo.setLifecycleOwner(lifecycleOwner);
        layoutNdvi.setLifecycleOwner(lifecycleOwner);
        layoutPlantingScheme.setLifecycleOwner(lifecycleOwner);
        layoutProdFromWeighting.setLifecycleOwner(lifecycleOwner);
        layoutRowsCount.setLifecycleOwner(lifecycleOwner);
        layoutSeeds.setLifecycleOwner(lifecycleOwner);
        layoutSowingDateFrom.setLifecycleOwner(lifecycleOwner);
        layoutSowingDateTo.setLifecycleOwner(lifecycleOwner);
        layoutTreeHolesCount.setLifecycleOwner(lifecycleOwner);
        layoutTreesCount.setLifecycleOwner(lifecycleOwner);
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
            mDirtyFlags = 0;
        }
        java.lang.Boolean editMode = mEditMode;

        if ((dirtyFlags & 0x24L) != 0) {
            // Every row follows the card's edit mode.
            this.layoutAntiHailMesh.setEditMode(editMode);
            this.layoutCropCulture.setEditMode(editMode);
            this.layoutCropLayer.setEditMode(editMode);
            this.layoutCropName.setEditMode(editMode);
            this.layoutCropSquare.setEditMode(editMode);
            this.layoutCropSquareFact.setEditMode(editMode);
            this.layoutCropVariety.setEditMode(editMode);
            this.layoutFactSquare.setEditMode(editMode);
            this.layoutGardeningCulture.setEditMode(editMode);
            this.layoutGardeningLayer.setEditMode(editMode);
            this.layoutGardeningSquare.setEditMode(editMode);
            this.layoutGardeningVariety.setEditMode(editMode);
            this.layoutHarvestingDateFrom.setEditMode(editMode);
            this.layoutHarvestingDateTo.setEditMode(editMode);
            this.layoutNdvi.setEditMode(editMode);
            this.layoutPlantingScheme.setEditMode(editMode);
            this.layoutProdFromWeighting.setEditMode(editMode);
            this.layoutRowsCount.setEditMode(editMode);
            this.layoutSeeds.setEditMode(editMode);
            this.layoutSowingDateFrom.setEditMode(editMode);
            this.layoutSowingDateTo.setEditMode(editMode);
            this.layoutTreeHolesCount.setEditMode(editMode);
            this.layoutTreesCount.setEditMode(editMode);
        }
        executeBindingsOn(layoutAntiHailMesh);
        executeBindingsOn(layoutCropCulture);
        executeBindingsOn(layoutCropLayer);
        executeBindingsOn(layoutCropName);
        executeBindingsOn(layoutCropSquare);
        executeBindingsOn(layoutCropSquareFact);
        executeBindingsOn(layoutCropVariety);
        executeBindingsOn(layoutFactSquare);
        executeBindingsOn(layoutGardeningCulture);
        executeBindingsOn(layoutGardeningLayer);
        executeBindingsOn(layoutGardeningSquare);
        executeBindingsOn(layoutGardeningVariety);
        executeBindingsOn(layoutHarvestingDateFrom);
        executeBindingsOn(layoutHarvestingDateTo);
        executeBindingsOn(layoutNdvi);
        executeBindingsOn(layoutPlantingScheme);
        executeBindingsOn(layoutProdFromWeighting);
        executeBindingsOn(layoutRowsCount);
        executeBindingsOn(layoutSeeds);
        executeBindingsOn(layoutSowingDateFrom);
        executeBindingsOn(layoutSowingDateTo);
        executeBindingsOn(layoutTreeHolesCount);
        executeBindingsOn(layoutTreesCount);
    }
}
