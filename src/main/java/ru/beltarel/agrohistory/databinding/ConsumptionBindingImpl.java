/*
 * Shows a Consumption on its card. The combination name is read from an observed MutableLiveData,
 * the amount is formatted into the editor, and up to four image slots plus their Flow are shown
 * according to the image count. Three dirty bits drive refreshes: 0x1 when the observed name
 * changes, 0x2 when a new consumption is set and 0x4 for a full refresh. executeBindings takes and
 * clears the bits under the lock and recomputes only the groups whose masks match. The views
 * listed in sViewsWithIds get no data and are only located by id.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;

public class ConsumptionBindingImpl extends ConsumptionBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Views that only carry an id take slots 8 to 13, after slots 0 to 7 for the views that
        // receive data.
        sViewsWithIds.put(R.id.cardView, 8);
        sViewsWithIds.put(R.id.consumptionHeaderLayout, 9);
        sViewsWithIds.put(R.id.tvConsumptionAmountUnit, 10);
        sViewsWithIds.put(R.id.imgConsumptionMenu, 11);
        sViewsWithIds.put(R.id.viewConsumptionHeaderSeparator, 12);
        sViewsWithIds.put(R.id.rvConsumptionResources, 13);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ConsumptionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size 14 is the highest slot, 13, plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private ConsumptionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There is one local field: the combination name LiveData, watched as field 0.
        super(bindingComponent, root, 1
            , (com.google.android.material.card.MaterialCardView) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
            , (ru.beltarel.agrohistory.commons.EditTextView) bindings[2]
            , (androidx.constraintlayout.helper.widget.Flow) bindings[3]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[7]
            , (androidx.recyclerview.widget.RecyclerView) bindings[13]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[1]
            , (android.view.View) bindings[12]
            );
        this.etvConsumptionAmount.setTag(null);
        this.flowConsumptionImages.setTag(null);
        this.ivConsumptionImage1.setTag(null);
        this.ivConsumptionImage2.setTag(null);
        this.ivConsumptionImage3.setTag(null);
        this.ivConsumptionImage4.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvConsumptionCombination.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 lies inside both masks 0x7 and 0x6, so a full refresh recomputes the name,
                // the amount and the images together.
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
        // Variable id 13 is the consumption and matches notifyPropertyChanged below; other ids
        // return false.
        if (13 == variableId) {
            setConsumption((ru.beltarel.agrohistory.obj.Consumption) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setConsumption(@Nullable ru.beltarel.agrohistory.obj.Consumption Consumption) {
        this.mConsumption = Consumption;
        synchronized(this) {
            // 0x2 reruns both the amount and image block (mask 0x6) and the name block (mask 0x7),
            // because the name LiveData hangs off the consumption.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Field 0 is the LiveData registered through updateLiveDataRegistration(0, ...) in
                // executeBindings.
                return onChangeConsumptionCombinationNameLive((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeConsumptionCombinationNameLive(androidx.lifecycle.MutableLiveData<java.lang.String> ConsumptionCombinationNameLive, int fieldId) {
        // Only the name bit 0x1 is set, so a name change reruns the 0x7 block alone, and the
        // amount and images stay as they are. Returning true reports that a rebind is needed.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String etvConsumptionAmountAmountLongToStrNoTrailingZeroesAmountPercent2fAmountD1 = null;
        java.lang.String etvConsumptionAmountImplAmountFmtOnConsumptionChange = null;
        ru.beltarel.agrohistory.obj.Combination consumptionCombination = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> consumptionCombinationNameLive = null;
        double amountD1 = 0.0;
        ru.beltarel.agrohistory.obj.Consumption consumption = mConsumption;
        int ivConsumptionImage4AndroidVisibilityAmountD1VisibleConsumptionImagesSize03Gone = 0;
        int ivConsumptionImage2AndroidVisibilityAmountD1VisibleConsumptionImagesSize01Gone = 0;
        boolean amountD1Visible = false;
        java.util.ArrayList<ru.beltarel.agrohistory.util.ImageInfo> consumptionImages = null;
        int consumptionImagesSize1 = 0;
        int ivConsumptionImage4AndroidVisibilityAmountD1VisibleConsumptionImagesSize01Gone = 0;
        boolean consumptionImagesSize2 = false;
        java.lang.String consumptionCombinationNameLiveGetValue = null;

        // With a null consumption or combination, the LiveData stays null, null is registered in
        // slot 0 and the label receives null text.
        if ((dirtyFlags & 0x7L) != 0) {
            if (consumption != null) {
                // read consumption.combination
                consumptionCombination = consumption.combination;
            }

            // read consumption.combination.nameLive
            if (consumptionCombination != null) {
                consumptionCombinationNameLive = consumptionCombination.nameLive;
            }
            // Registering in slot 0 replaces any earlier LiveData. Value changes then reach
            // onFieldChange, and a replaced combination's old LiveData stops being watched.
            updateLiveDataRegistration(0, consumptionCombinationNameLive);

            // read consumption.combination.nameLive != null ? consumption.combination.nameLive.getValue() : null
            consumptionCombinationNameLiveGetValue = consumptionCombinationNameLive != null ? consumptionCombinationNameLive.getValue() : null;

            // The amount and images depend only on the consumption, so a name-only change (0x1)
            // skips this part.
            if ((dirtyFlags & 0x6L) != 0) {
                if (consumption != null) {
                    // read consumption.getImages()
                    consumptionImages = consumption.getImages();
                    // read consumption.amount
                    amountD1 = consumption.amount;
                }

                // read consumption.getImages() != null ? consumption.getImages().size() : 0
                consumptionImagesSize1 = (consumptionImages) != (null) ? consumptionImages.size() : 0;
                // read consumption.amount != -1
                amountD1Visible = !(amountD1 == (double)-1);

                // Bit 0x400 marks that an amount is present, and the formatting step below runs
                // only when it is set.
                if(amountD1Visible) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
                if((consumptionImagesSize1) > (1)) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
                if((consumptionImagesSize1) > (3)) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
                if((consumptionImagesSize1) > (0)) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
                if((consumptionImagesSize1) > (2)) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }

                // read (consumptionImages.size()) > (3) ? View.VISIBLE : View.GONE
                ivConsumptionImage4AndroidVisibilityAmountD1VisibleConsumptionImagesSize03Gone = ((consumptionImagesSize1) > (3)) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
                // read (consumptionImages.size()) > (1) ? View.VISIBLE : View.GONE
                ivConsumptionImage2AndroidVisibilityAmountD1VisibleConsumptionImagesSize01Gone = ((consumptionImagesSize1) > (1)) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
                // read (consumptionImages.size()) > (0) ? View.VISIBLE : View.GONE
                ivConsumptionImage4AndroidVisibilityAmountD1VisibleConsumptionImagesSize01Gone = ((consumptionImagesSize1) > (0)) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
                // read (consumptionImages.size()) > (2)
                consumptionImagesSize2 = (consumptionImagesSize1) > (2);
            }
        }

        // Formatting runs only with an amount present, so -1 never reaches toStrNoTrailingZeroes.
        if ((dirtyFlags & 0x400L) != 0) {
                // read UKt.toStrNoTrailingZeroes(consumption.amount, "%.2f")
                etvConsumptionAmountAmountLongToStrNoTrailingZeroesAmountPercent2fAmountD1 = ru.beltarel.agrohistory.util.UKt.toStrNoTrailingZeroes(amountD1, "%.2f");
        }

        if ((dirtyFlags & 0x6L) != 0) {
            // read (consumption.amount != -1) ? UKt.toStrNoTrailingZeroes(consumption.amount, "%.2f") : ""
            etvConsumptionAmountImplAmountFmtOnConsumptionChange = amountD1Visible ? etvConsumptionAmountAmountLongToStrNoTrailingZeroesAmountPercent2fAmountD1 : "";
        }

        if ((dirtyFlags & 0x6L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.etvConsumptionAmount, etvConsumptionAmountImplAmountFmtOnConsumptionChange);
            // The Flow shares the first slot's rule (more than 0 images), so with no images the
            // whole image row is gone.
            this.flowConsumptionImages.setVisibility(ivConsumptionImage4AndroidVisibilityAmountD1VisibleConsumptionImagesSize01Gone);
            this.ivConsumptionImage1.setVisibility(ivConsumptionImage4AndroidVisibilityAmountD1VisibleConsumptionImagesSize01Gone);
            this.ivConsumptionImage2.setVisibility(ivConsumptionImage2AndroidVisibilityAmountD1VisibleConsumptionImagesSize01Gone);
            this.ivConsumptionImage3.setVisibility(((consumptionImagesSize2) ? (android.view.View.VISIBLE) : (android.view.View.GONE)));
            this.ivConsumptionImage4.setVisibility(ivConsumptionImage4AndroidVisibilityAmountD1VisibleConsumptionImagesSize03Gone);
        }
        // This mask covers all three bits, so the label refreshes on a name change, a new
        // consumption or a full refresh.
        if ((dirtyFlags & 0x7L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvConsumptionCombination, ((consumptionCombinationNameLiveGetValue)));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
