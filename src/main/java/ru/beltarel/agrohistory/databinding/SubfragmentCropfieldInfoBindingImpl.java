/*
 * Fills the field information card from two LiveData sources (a cropfield and a gardening section)
 * and three plain values (edit mode, mode, column count). Each setter stores its value, ORs its
 * bit into a dirty mask and requests a rebind; LiveData emissions reach onFieldChange, which ORs
 * the cropfield or section bit. So several setter calls before the next frame cost one
 * executeBindings pass, which turns the collected bits into calls on the two grids and the 23
 * included row bindings. invalidateAll, hasPendingBindings, setLifecycleOwner, the edit-mode block
 * and the final executeBindingsOn calls all walk the same 23 rows, so a row added to the layout
 * has to join each of those lists.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple;
import ru.beltarel.agrohistory.obj.GardeningSection;
import ru.beltarel.agrohistory.util.UKt;

/**
 * The field's information grid: crop rows in gridCrop (slot 1) and gardening rows in
 * gridGardening (slot 2), each row an included value-with-title layout. Each row gets its title
 * from its string and its value from the cropfield (mode 0) or the section (mode 1); the mode shows
 * the grid that fits, and every row follows the edit mode.
 */
public class SubfragmentCropfieldInfoBindingImpl extends SubfragmentCropfieldInfoBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // 26 is the bindings array length: root 0, grids 1 and 2, crop rows 3–15, gardening rows
        // 16–25. Each setIncludes call tells mapBindings which include tags sit inside one grid,
        // which slot each gets and which layout it inflates, so the three arrays must keep the
        // same length and order.
        sIncludes = new ViewDataBinding.IncludedLayouts(26);
        // The third, fourth and tenth entries use the edit layout, putting
        // ValueEditWithTitleLayoutType2Binding at slots 5, 6 and 12, which is the type the
        // constructor casts those slots to.
        sIncludes.setIncludes(1, 
            new String[] {"value_with_title_layout_type_2", "value_with_title_layout_type_2", "value_edit_with_title_layout_type_2", "value_edit_with_title_layout_type_2", "value_with_title_layout_type_2", "value_with_title_layout_type_2", "value_with_title_layout_type_2", "value_with_title_layout_type_2", "value_with_title_layout_type_2", "value_edit_with_title_layout_type_2", "value_with_title_layout_type_2", "value_with_title_layout_type_2", "value_with_title_layout_type_2"},
            new int[] {3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15},
            new int[] {R.layout.value_with_title_layout_type_2, R.layout.value_with_title_layout_type_2, R.layout.value_edit_with_title_layout_type_2, R.layout.value_edit_with_title_layout_type_2, R.layout.value_with_title_layout_type_2, R.layout.value_with_title_layout_type_2, R.layout.value_with_title_layout_type_2, R.layout.value_with_title_layout_type_2, R.layout.value_with_title_layout_type_2, R.layout.value_edit_with_title_layout_type_2, R.layout.value_with_title_layout_type_2, R.layout.value_with_title_layout_type_2, R.layout.value_with_title_layout_type_2});
        // The gardening grid holds ten read-only rows at slots 16–25; with the thirteen crop rows
        // this makes the 23 children registered below.
        sIncludes.setIncludes(2, 
            new String[] {"value_with_title_layout_type_2", "value_with_title_layout_type_2", "value_with_title_layout_type_2", "value_with_title_layout_type_2", "value_with_title_layout_type_2", "value_with_title_layout_type_2", "value_with_title_layout_type_2", "value_with_title_layout_type_2", "value_with_title_layout_type_2", "value_with_title_layout_type_2"},
            new int[] {16, 17, 18, 19, 20, 21, 22, 23, 24, 25},
            new int[] {R.layout.value_with_title_layout_type_2, R.layout.value_with_title_layout_type_2, R.layout.value_with_title_layout_type_2, R.layout.value_with_title_layout_type_2, R.layout.value_with_title_layout_type_2, R.layout.value_with_title_layout_type_2, R.layout.value_with_title_layout_type_2, R.layout.value_with_title_layout_type_2, R.layout.value_with_title_layout_type_2, R.layout.value_with_title_layout_type_2});
        // Null: no view is mapped by its id.
        sViewsWithIds = null;
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public SubfragmentCropfieldInfoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds));
    }
    private SubfragmentCropfieldInfoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two observed local fields: 0 cropfield, 1 section.
        super(bindingComponent, root, 2
            , (androidx.gridlayout.widget.GridLayout) bindings[1]
            , (androidx.gridlayout.widget.GridLayout) bindings[2]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutType2Binding) bindings[16]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutType2Binding) bindings[3]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutType2Binding) bindings[4]
            , (ru.beltarel.agrohistory.databinding.ValueEditWithTitleLayoutType2Binding) bindings[5]
            , (ru.beltarel.agrohistory.databinding.ValueEditWithTitleLayoutType2Binding) bindings[6]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutType2Binding) bindings[7]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutType2Binding) bindings[8]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutType2Binding) bindings[20]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutType2Binding) bindings[17]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutType2Binding) bindings[18]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutType2Binding) bindings[19]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutType2Binding) bindings[21]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutType2Binding) bindings[9]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutType2Binding) bindings[10]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutType2Binding) bindings[11]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutType2Binding) bindings[22]
            , (ru.beltarel.agrohistory.databinding.ValueEditWithTitleLayoutType2Binding) bindings[12]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutType2Binding) bindings[23]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutType2Binding) bindings[13]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutType2Binding) bindings[14]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutType2Binding) bindings[15]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutType2Binding) bindings[24]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutType2Binding) bindings[25]
            );
        // The grids and root carried layout tags so mapBindings could find them; once they are
        // stored in fields the tags are cleared.
        this.gridCrop.setTag(null);
        this.gridGardening.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // setContainedBinding links each row to this binding as its parent, so a row's own rebind
        // request is routed through this binding rather than running alone.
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
        // Starts with the full-rebind bit, so the first pass writes titles, visibility and all
        // values.
        invalidateAll();
    }

    /**
     * Bits: 0x1 cropfield, 0x2 section, 0x4 edit mode, 0x8 mode, 0x10 column count, 0x20 full
     * rebind. The -1 starting value is replaced by the constructor's invalidateAll.
     */
    private long mDirtyFlags = -1L;

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Setting 0x20 alone is enough: each block in executeBindings tests a mask that
                // contains 0x20 (0x20, 0x28, 0x30, 0x25, 0x22, 0x24), so all of them run, which
                // also covers any bits collected earlier.
                mDirtyFlags = 0x20L;
        }
        // The rows are invalidated as well, so each rewrites its own views from the titles and
        // values pushed to it in the next pass.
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
        // The parent's own bits are checked first under the lock, then the rows in turn, returning
        // at the first one with work pending; a row changed directly therefore still keeps the
        // card pending.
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
        // The numbers are generated variable ids; each branch's id equals the one its setter
        // passes to notifyPropertyChanged, e.g. 44 for the section. An unknown id leaves
        // variableSet false, telling the caller this layout has no such variable.
        if (16 == variableId) {
            // A value not of the expected class fails here with ClassCastException; the LiveData
            // element type is not checked at this point.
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
        // Moves the observer of local field 0 from the previous LiveData to this one, so later
        // emissions arrive in onFieldChange with localFieldId 0 and set 0x1 again.
        updateLiveDataRegistration(0, Cropfield);
        this.mCropfield = Cropfield;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(16);
        // requestRebind defers the work, so bits from several setters merge: setEditMode then
        // setMode leaves 0xC, and the next pass runs the mode block (0x28 & 0xC), the crop block
        // if a cropfield value exists (0x25 & 0xC) and the edit-mode block (0x24 & 0xC), but not
        // the section block (0x22 & 0xC = 0).
        super.requestRebind();
    }

    @Override
    public void setSection(@Nullable androidx.lifecycle.MutableLiveData<ru.beltarel.agrohistory.obj.GardeningSection> Section) {
        // Same pattern with local field 1 and bit 0x2; the section block later reads getValue()
        // from the stored LiveData at bind time.
        updateLiveDataRegistration(1, Section);
        this.mSection = Section;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(44);
        super.requestRebind();
    }

    @Override
    public void setEditMode(@Nullable java.lang.Boolean EditMode) {
        // Edit mode is a plain Boolean, not observed: a change needs another setEditMode call,
        // which sets 0x4 and rebinds both the crop values and every row's edit state.
        this.mEditMode = EditMode;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Override
    public void setMode(@Nullable java.lang.Integer Mode) {
        // Mode only decides which grid is visible (mask 0x28).
        this.mMode = Mode;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(36);
        super.requestRebind();
    }

    @Override
    public void setColumnCount(@Nullable java.lang.Integer ColumnCount) {
        // A null count still sets 0x10, but executeBindings skips the column block for null, so
        // both grids keep their current column count.
        this.mColumnCount = ColumnCount;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // The LiveData registrations made in setCropfield and setSection observe through this
        // owner; each row receives the same owner.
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

    /**
     * Returning true is what makes the base class request a rebind: a new cropfield value arrives
     * as localFieldId 0, sets 0x1 and reruns the crop block. Other field ids and local fields
     * above 1 return false and cause no rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // A LiveData emission (field id 0) marks the cropfield (0x1) or the section (0x2) dirty.
        if (fieldId != 0 || localFieldId > 1) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= localFieldId == 0 ? 0x1L : 0x2L;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Bits are read and cleared together under the lock, so a setter running during this
            // pass sets fresh bits that the next pass picks up instead of losing them.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once so the crop block and the edit-mode block see the same value within the pass.
        java.lang.Boolean editMode = mEditMode;
        // The three fallback texts are loaded on every pass, whichever blocks run; each row below
        // names the one it falls back to.
        android.content.res.Resources res = getRoot().getResources();
        java.lang.String notSpecifiedMale = res.getString(R.string.not_specified_male);
        java.lang.String notSpecifiedFemale = res.getString(R.string.not_specified_female);
        java.lang.String notSpecifiedNeutral = res.getString(R.string.not_specified_neutral);

        // The titles do not depend on data: they are set on a full rebind only.
        if ((dirtyFlags & 0x20L) != 0) {
            // The crop and gardening grids share the culture, layer, square-accounting,
            // fact-square and variety titles.
            this.layoutCropCulture.setTitle(res.getString(R.string.culture));
            this.layoutCropLayer.setTitle(res.getString(R.string.layer));
            this.layoutCropName.setTitle(res.getString(R.string.cropfield_info_name));
            this.layoutCropSquare.setTitle(res.getString(R.string.cropfield_info_square_accounting));
            // Only the crop square and productivity-from-weighing rows get a hint; they are the
            // two rows that can receive noNumber below.
            this.layoutCropSquare.setHint(notSpecifiedFemale);
            this.layoutCropSquareFact.setTitle(res.getString(R.string.cropfield_info_square_fact));
            this.layoutCropVariety.setTitle(res.getString(R.string.variety));
            this.layoutHarvestingDateFrom.setTitle(res.getString(R.string.cropfield_info_harvesting_start));
            this.layoutHarvestingDateTo.setTitle(res.getString(R.string.cropfield_info_harvesting_end));
            this.layoutNdvi.setTitle(res.getString(R.string.cropfield_info_ndvi));
            this.layoutProdFromWeighting.setTitle(res.getString(R.string.cropfield_info_prod_from_weighting));
            this.layoutProdFromWeighting.setHint(notSpecifiedFemale);
            this.layoutSeeds.setTitle(res.getString(R.string.seeds));
            this.layoutSowingDateFrom.setTitle(res.getString(R.string.cropfield_info_sowing_start));
            this.layoutSowingDateTo.setTitle(res.getString(R.string.cropfield_info_sowing_end));
            this.layoutAntiHailMesh.setTitle(res.getString(R.string.section_info_anti_hail_mesh));
            this.layoutGardeningCulture.setTitle(res.getString(R.string.culture));
            this.layoutGardeningLayer.setTitle(res.getString(R.string.layer));
            this.layoutGardeningSquare.setTitle(res.getString(R.string.cropfield_info_square_accounting));
            this.layoutFactSquare.setTitle(res.getString(R.string.cropfield_info_square_fact));
            this.layoutGardeningVariety.setTitle(res.getString(R.string.variety));
            this.layoutPlantingScheme.setTitle(res.getString(R.string.section_info_planting_scheme));
            this.layoutRowsCount.setTitle(res.getString(R.string.section_info_rows_count));
            this.layoutTreeHolesCount.setTitle(res.getString(R.string.section_info_tree_holes_count));
            this.layoutTreesCount.setTitle(res.getString(R.string.section_info_trees_count));
        }
        // Mode 0 (or null) shows the crop grid, any other mode the gardening grid.
        if ((dirtyFlags & 0x28L) != 0) {
            // GONE rather than INVISIBLE lets the hidden grid take no space; mode 2, for instance,
            // hides the crop grid and shows the gardening one.
            boolean modeIsZero = ViewDataBinding.safeUnbox(mMode) == 0;
            this.gridCrop.setVisibility(modeIsZero ? View.VISIBLE : View.GONE);
            this.gridGardening.setVisibility(modeIsZero ? View.GONE : View.VISIBLE);
        }
        // Both grids get the same count; the block runs on a column-count change or a full rebind,
        // and a null count skips it.
        if ((dirtyFlags & 0x30L) != 0 && mColumnCount != null) {
            this.gridCrop.setColumnCount(mColumnCount);
            this.gridGardening.setColumnCount(mColumnCount);
        }
        // The crop values follow the cropfield and the edit mode: the two edit boxes hold a bare
        // number (or nothing, and their hint) while editing, so that the save reads them back.
        CropfieldWithStyleSimple cropfield = mCropfield != null ? mCropfield.getValue() : null;
        // Mask 0x25 reruns this block on a cropfield emission, an edit-mode change or a full
        // rebind. While the LiveData holds no value the block is skipped and the rows keep what
        // they showed before.
        if ((dirtyFlags & 0x25L) != 0 && cropfield != null) {
            // A null edit mode counts as not editing.
            boolean edit = ViewDataBinding.safeUnbox(editMode);
            // Worked for a null square: edit true sets the row's value to null, edit false to the
            // notSpecifiedFemale text; a non-null square is formatted the same in both modes.
            java.lang.String noNumber = edit ? null : notSpecifiedFemale;
            java.lang.CharSequence culture = cropfield.getCultureNameFormatted();
            // A null result from toDateString falls back to the neutral text in the four date rows
            // below.
            java.lang.String sowingStart = UKt.toDateString(cropfield.getSowingStartDate());
            java.lang.String sowingEnd = UKt.toDateString(cropfield.getSowingEndDate());
            java.lang.String harvestingStart = UKt.toDateString(cropfield.getHarvestingStartDate());
            java.lang.String harvestingEnd = UKt.toDateString(cropfield.getHarvestingEndDate());
            java.lang.Double prodFromWeighting = cropfield.getFactProductivityFromWeighing();
            this.layoutCropCulture.setValue(culture != null ? culture : notSpecifiedFemale);
            this.layoutCropLayer.setValue(cropfield.layerName != null ? cropfield.layerName : notSpecifiedMale);
            // The name is passed as is, with no fallback.
            this.layoutCropName.setValue(cropfield.getName());
            // The two rows that use noNumber go through toLocalizedString, while fact square, NDVI
            // and the section squares go through toStrNoTrailingZeroes with "%.2f".
            this.layoutCropSquare.setValue(cropfield.square != null ? UKt.toLocalizedString(cropfield.square) : noNumber);
            this.layoutCropSquareFact.setValue(cropfield.factSquare != null ? UKt.toStrNoTrailingZeroes(cropfield.factSquare, "%.2f") : notSpecifiedFemale);
            this.layoutCropVariety.setValue(cropfield.varietyName != null ? cropfield.varietyName : notSpecifiedMale);
            this.layoutHarvestingDateFrom.setValue(harvestingStart != null ? harvestingStart : notSpecifiedNeutral);
            this.layoutHarvestingDateTo.setValue(harvestingEnd != null ? harvestingEnd : notSpecifiedNeutral);
            this.layoutNdvi.setValue(UKt.toStrNoTrailingZeroes(cropfield.getLastNdvi(), "%.2f"));
            this.layoutProdFromWeighting.setValue(prodFromWeighting != null ? UKt.toLocalizedString(prodFromWeighting) : noNumber);
            this.layoutSeeds.setValue(cropfield.seedReproduction != null ? cropfield.seedReproduction : notSpecifiedMale);
            this.layoutSowingDateFrom.setValue(sowingStart != null ? sowingStart : notSpecifiedNeutral);
            this.layoutSowingDateTo.setValue(sowingEnd != null ? sowingEnd : notSpecifiedNeutral);
        }
        // Mask 0x22: a section emission or a full rebind; a null section skips the block just as a
        // null cropfield skips the crop one.
        GardeningSection section = mSection != null ? mSection.getValue() : null;
        if ((dirtyFlags & 0x22L) != 0 && section != null) {
            java.lang.String plantingScheme = section.getPlantingScheme();
            // The anti-hail mesh flag becomes the yes or no string.
            this.layoutAntiHailMesh.setValue(res.getString(section.getHasAntiHailMesh() ? R.string.yes : R.string.no));
            // Empty culture, layer or variety text falls back to the not-specified string each row
            // names.
            this.layoutGardeningCulture.setValue(section.getCropsNames().isEmpty() ? notSpecifiedFemale : section.getCropsNames());
            this.layoutGardeningLayer.setValue(section.getLayerName().isEmpty() ? notSpecifiedMale : section.getLayerName());
            this.layoutGardeningSquare.setValue(UKt.toStrNoTrailingZeroes(section.getRegistrySquare(), "%.2f"));
            this.layoutFactSquare.setValue(UKt.toStrNoTrailingZeroes(section.square, "%.2f"));
            this.layoutGardeningVariety.setValue(section.getVarietiesNames().isEmpty() ? notSpecifiedMale : section.getVarietiesNames());
            // Planting scheme is the one section text tested for null as well as empty.
            this.layoutPlantingScheme.setValue(plantingScheme == null || plantingScheme.isEmpty() ? notSpecifiedFemale : plantingScheme);
            // The rows count is the size of the section's row list, e.g. three rows give "3"; a
            // null list gives "0".
            this.layoutRowsCount.setValue(String.valueOf(section.getRows() != null ? section.getRows().size() : 0));
            this.layoutTreeHolesCount.setValue(String.valueOf(section.getTreeHolesCount()));
            this.layoutTreesCount.setValue(String.valueOf(section.getTreesCount()));
        }
        // Mask 0x24: an edit-mode change or a full rebind; a cropfield or section emission alone
        // leaves the rows' edit state as it was.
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
        // executeBindingsOn runs each row's pending bindings now, inside this pass, so the titles,
        // values and edit mode set above reach the row views in the same frame.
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
