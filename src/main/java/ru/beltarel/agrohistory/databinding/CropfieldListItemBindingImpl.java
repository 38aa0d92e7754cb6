/*
 * Binds one crop-field list row to a CropfieldWithStyleSimple: setCropfield stores the object and
 * marks it dirty, and the binding framework later runs executeBindings on the UI side. That pass
 * reads the field's strings and areas and builds labelled two-colour texts with UKt helpers. It
 * then hides rows whose value is absent, or, for variety and seed, a dash. mDirtyFlags is the
 * shared state between setters and the binding pass and is guarded by this object's lock.
 */
package ru.beltarel.agrohistory.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.util.UKt;

public class CropfieldListItemBindingImpl extends CropfieldListItemBinding {

    /**
     * Null because the layout has no included sub-layouts to map.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps the ids of the check box, image frame and image to binding slots 10, 11 and 12;
        // these views are found by id because no expression writes to them.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cbFieldItemSelect, 10);
        sViewsWithIds.put(R.id.layoutFieldItemImageWithSquare, 11);
        sViewsWithIds.put(R.id.imgFieldItemImage, 12);
    }
    /**
     * Root ConstraintLayout from slot 0; it is kept only so its binding tag can be cleared.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public CropfieldListItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree once and fills a 13-slot array: slot 0 is the root,
        // 10–12 come from sViewsWithIds, and the remaining slots are the views the layout tags for
        // binding.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private CropfieldListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slot order here must match the parameter order of the CropfieldListItemBinding
        // constructor, or views are cast and assigned to the wrong fields.
        super(bindingComponent, root, 0
            , (android.widget.CheckBox) bindings[10]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[12]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[11]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[6]
            );
        // Tags used to locate views during mapping are cleared so they are not mistaken for user
        // tags later.
        this.cropfieldItemTitle.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvFieldItemCrop.setTag(null);
        this.tvFieldItemFactSquare.setTag(null);
        this.tvFieldItemHarvesting.setTag(null);
        this.tvFieldItemLayer.setTag(null);
        this.tvFieldItemSeed.setTag(null);
        this.tvFieldItemSowing.setTag(null);
        this.tvFieldItemSquare.setTag(null);
        this.tvFieldItemVariety.setTag(null);
        setRootTag(root);
        // Schedules the first bind so the row shows its texts and visibilities even before a
        // cropfield is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 means "rebind everything"; it falls inside the 0x3 mask that every block
                // of executeBindings checks.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the all-ones starting value, counts as a pending bind.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 16 is the id this binding accepts for its cropfield variable, the same id it passes to
        // notifyPropertyChanged; any other id is reported as unhandled by returning false.
        if (16 == variableId) {
            setCropfield((ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCropfield(@Nullable ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple Cropfield) {
        // A null cropfield is allowed; the next bind then shows labels with no values and hides
        // the optional rows.
        this.mCropfield = Cropfield;
        synchronized(this) {
            // Bit 0x1 marks the cropfield variable as changed; the update is ORed in under the
            // lock so a concurrent bind does not lose it.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked (local field count 0), so nothing can trigger a rebind
        // through this path.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshots and clears the flags atomically, so a setter called during this pass schedules
        // another bind instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String cropfieldSowingDatesStr = null;
        java.lang.String cropfieldHarvestingDatesStr = null;
        java.lang.String cropfieldVarietyName = null;
        java.lang.Double cropfieldSquare = null;
        java.lang.Double cropfieldFactSquare = null;
        java.lang.String cropfieldLayerName = null;
        java.lang.String cropfieldSeedReproduction = null;
        java.lang.CharSequence cropfieldCultureNameFormatted = null;
        java.lang.CharSequence cropfieldFormattedName = null;
        java.lang.CharSequence sowingText = null;
        java.lang.CharSequence varietyText = null;
        java.lang.CharSequence seedText = null;
        java.lang.CharSequence cropText = null;
        java.lang.CharSequence harvestingText = null;
        java.lang.String squareText = null;
        java.lang.String factSquareText = null;
        boolean sowingMissing = false;
        boolean varietyMissing = false;
        boolean squareMissing = false;
        boolean factSquareMissing = false;
        boolean seedMissing = false;
        boolean harvestingMissing = false;
        boolean hideVariety = false;
        boolean hideSeed = false;
        int sowingVisibility = 0;
        int harvestingVisibility = 0;
        int squareVisibility = 0;
        int factSquareVisibility = 0;
        int varietyVisibility = 0;
        int seedVisibility = 0;
        ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple cropfield = mCropfield;

        // Mask 0x3 is true when either the variable changed or everything was invalidated; all
        // derived values are recomputed together.
        if ((dirtyFlags & 0x3L) != 0) {

                // With a null cropfield, all values stay null, so every "missing" flag below
                // becomes true.
                if (cropfield != null) {
                    cropfieldSowingDatesStr = cropfield.getSowingDatesStr();
                    cropfieldVarietyName = cropfield.varietyName;
                    cropfieldSquare = cropfield.square;
                    cropfieldLayerName = cropfield.layerName;
                    cropfieldFactSquare = cropfield.factSquare;
                    cropfieldSeedReproduction = cropfield.seedReproduction;
                    cropfieldCultureNameFormatted = cropfield.getCultureNameFormatted();
                    cropfieldFormattedName = cropfield.getFormattedName();
                    cropfieldHarvestingDatesStr = cropfield.getHarvestingDatesStr();
                }

                // Each label is read from the target view's own resources and paired with its
                // value; the value may be null here, and the text is still built.
                sowingText = UKt.twoColoredParamValue(tvFieldItemSowing.getResources().getString(R.string.cropfield_info_sowing), cropfieldSowingDatesStr);
                sowingMissing = cropfieldSowingDatesStr == null;
                varietyText = UKt.twoColoredParamValue(tvFieldItemVariety.getResources().getString(R.string.cropfield_info_variety), cropfieldVarietyName);
                varietyMissing = cropfieldVarietyName == null;
                squareMissing = cropfieldSquare == null;
                factSquareMissing = cropfieldFactSquare == null;
                seedText = UKt.twoColoredParamValue(tvFieldItemSeed.getResources().getString(R.string.cropfield_info_seed), cropfieldSeedReproduction);
                seedMissing = cropfieldSeedReproduction == null;
                cropText = UKt.twoColoredParamValue(tvFieldItemCrop.getResources().getString(R.string.cropfield_info_crop), cropfieldCultureNameFormatted);
                harvestingText = UKt.twoColoredParamValue(tvFieldItemHarvesting.getResources().getString(R.string.cropfield_info_harvesting), cropfieldHarvestingDatesStr);
                harvestingMissing = cropfieldHarvestingDatesStr == null;
                // The bits ORed in these blocks record which branch each check took; for example,
                // 0x1000 means a variety name is present and 0x10000 means a seed value is
                // present.
                if((dirtyFlags & 0x3L) != 0) {
                    if(sowingMissing) {
                            dirtyFlags |= 0x200000L;
                    }
                    else {
                            dirtyFlags |= 0x100000L;
                    }
                }
                if((dirtyFlags & 0x3L) != 0) {
                    if(varietyMissing) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }
                if((dirtyFlags & 0x3L) != 0) {
                    if(squareMissing) {
                            dirtyFlags |= 0x8020L;
                    }
                    else {
                            dirtyFlags |= 0x4010L;
                    }
                }
                if((dirtyFlags & 0x3L) != 0) {
                    if(factSquareMissing) {
                            dirtyFlags |= 0x80800L;
                    }
                    else {
                            dirtyFlags |= 0x40400L;
                    }
                }
                if((dirtyFlags & 0x3L) != 0) {
                    if(seedMissing) {
                            dirtyFlags |= 0x20000L;
                    }
                    else {
                            dirtyFlags |= 0x10000L;
                    }
                }
                if((dirtyFlags & 0x3L) != 0) {
                    if(harvestingMissing) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }

                // Harvest, area, actual-area and sowing rows are hidden only on null; an empty
                // string still shows the row.
                harvestingVisibility = harvestingMissing ? View.GONE : View.VISIBLE;
                squareVisibility = squareMissing ? View.GONE : View.VISIBLE;
                factSquareVisibility = factSquareMissing ? View.GONE : View.VISIBLE;
                sowingVisibility = sowingMissing ? View.GONE : View.VISIBLE;
        }
        // The dash test runs only when the variety is present (bit 0x1000), so equals is never
        // called on null.
        if ((dirtyFlags & 0x1000L) != 0 && cropfieldVarietyName != null) {
            hideVariety = cropfieldVarietyName.equals("-");
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // A missing area is replaced by 0.0 so formatting does not fail on a null; the row is
            // hidden anyway, as squareVisibility is GONE in that case.
            double squareValue = squareMissing ? 0.0 : cropfieldSquare;
            double factSquareValue = factSquareMissing ? 0.0 : cropfieldFactSquare.doubleValue();
            java.lang.String squareValueStr = UKt.toStrNoTrailingZeroes(squareValue, "%.1f");
            java.lang.String factSquareValueStr = UKt.toStrNoTrailingZeroes(factSquareValue, "%.1f");
            // The planned area is shown in parentheses and the actual area without them, for
            // example "(" + square_str text + ")" versus the bare square_str text.
            squareText = "(" + tvFieldItemSquare.getResources().getString(R.string.square_str, squareValueStr) + ")";
            factSquareText = tvFieldItemFactSquare.getResources().getString(R.string.square_str, factSquareValueStr);
        }
        // Same guard as for variety: bit 0x10000 is set only when the seed value is non-null.
        if ((dirtyFlags & 0x10000L) != 0 && cropfieldSeedReproduction != null) {
            hideSeed = cropfieldSeedReproduction.equals("-");
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // variety and seed rows are hidden when the value is missing or a dash
            if (varietyMissing) {
                hideVariety = true;
            }
            if (seedMissing) {
                hideSeed = true;
            }
            if((dirtyFlags & 0x3L) != 0) {
                // Example: variety "-" gives hideVariety true through the equals check, a null
                // variety gives true through varietyMissing, and any other name leaves the row
                // VISIBLE.
                if(hideVariety) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(hideSeed) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }
            varietyVisibility = hideVariety ? View.GONE : View.VISIBLE;
            seedVisibility = hideSeed ? View.GONE : View.VISIBLE;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // All views are written in one block so a single pass leaves texts and visibilities
            // consistent with the same cropfield snapshot.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.cropfieldItemTitle, cropfieldFormattedName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvFieldItemCrop, cropText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvFieldItemFactSquare, factSquareText);
            this.tvFieldItemFactSquare.setVisibility(factSquareVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvFieldItemHarvesting, harvestingText);
            this.tvFieldItemHarvesting.setVisibility(harvestingVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvFieldItemLayer, cropfieldLayerName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvFieldItemSeed, seedText);
            this.tvFieldItemSeed.setVisibility(seedVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvFieldItemSowing, sowingText);
            this.tvFieldItemSowing.setVisibility(sowingVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvFieldItemSquare, squareText);
            this.tvFieldItemSquare.setVisibility(squareVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvFieldItemVariety, varietyText);
            this.tvFieldItemVariety.setVisibility(varietyVisibility);
        }
    }
    /**
     * Starts with every bit set, so the first executeBindings always passes the 0x3 checks and
     * binds fully.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
