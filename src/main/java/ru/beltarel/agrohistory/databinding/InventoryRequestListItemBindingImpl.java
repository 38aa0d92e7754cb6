/*
 * Fills an inventory request list row from an InventoryRequestItem and a readOnly flag. Each
 * setter stores its value, sets one bit in mDirtyFlags, notifies its property id and requests a
 * rebind. executeBindings then takes and clears those bits under the lock and updates only the
 * views those bits cover. The item bit drives the name and three formatted lines built from string
 * resources, and the readOnly bit drives the menu icon's visibility. The 0x4 bit set by
 * invalidateAll drives both.
 */
package ru.beltarel.agrohistory.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.util.UKt;

public class InventoryRequestListItemBindingImpl extends InventoryRequestListItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Only linearLayout2 is found by id, at slot 6. The five bound views are located by
        // mapBindings through their binding tags, and slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.linearLayout2, 6);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout boundView0;

    public InventoryRequestListItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 slots: the root plus six child views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private InventoryRequestListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order: 1 name, 2 norm, 3 square, 4 amount, 5 menu icon, 6 container. The 0 means no
        // observable fields are tracked, which is why onFieldChange returns false.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[5]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        // The binding tags were only needed to locate the views, so they are cleared once the
        // slots are filled.
        this.imgInventoryRequestListItemMenu.setTag(null);
        this.boundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.boundView0.setTag(null);
        this.tvDiseaseVerminWeedName.setTag(null);
        this.tvInventoryRequestListItemAmount.setTag(null);
        this.tvInventoryRequestListItemNorm.setTag(null);
        this.tvInventoryRequestListItemSquare.setTag(null);
        // Ties this binding to the root view so the binding can later be looked up from that view.
        setRootTag(root);
        // Makes the first executeBindings fill every view even if no setter is ever called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 lies in both masks, 0x5 and 0x6, so every view block runs on the next pass.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true until executeBindings has taken the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Ids 33 and 41 are the numeric keys for item and readOnly. Any other id returns false, so
        // callers can tell the variable does not belong to this layout.
        boolean variableSet = true;
        // 33: item
        if (33 == variableId) {
            setItem((ru.beltarel.agrohistory.obj.InventoryRequestItem) variable);
        }
        // 41: readOnly
        else if (41 == variableId) {
            setReadOnly((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable ru.beltarel.agrohistory.obj.InventoryRequestItem Item) {
        this.mItem = Item;
        synchronized(this) {
            // 0x1 marks only the item-derived texts for refresh.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(33);
        // The views do not change here. They change when the scheduled executeBindings runs.
        super.requestRebind();
    }
    @Override
    public void setReadOnly(@Nullable java.lang.Boolean ReadOnly) {
        this.mReadOnly = ReadOnly;
        synchronized(this) {
            // 0x2 marks only the menu icon's visibility.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(41);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and reset under the same lock the setters use. A setter that runs during this
        // pass sets a fresh bit and triggers another pass, so its change is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ru.beltarel.agrohistory.obj.InventoryRequestItem item = mItem;
        java.lang.CharSequence textItemOneTwoThree = null;
        java.lang.Boolean readOnly = mReadOnly;
        java.lang.CharSequence textNormOneTwoThree = null;
        java.lang.CharSequence textAmountOneTwoThree = null;
        java.lang.CharSequence textSquareOneTwoThree = null;
        int textIntegerReadOnlyReadOnly = 0;
        double methodResultItemAmount = 0.0;
        double methodResultItemSquare = 0.0;
        double square = 0.0;
        java.lang.String methodResultItemUnitName = null;
        double norm = 0.0;
        java.lang.CharSequence methodResultItemInventoryName = null;

        // Runs for item (0x1) or full invalidation (0x4). A null item skips the getters, so the
        // formatters receive 0.0 and the unit name stays null.
        if ((dirtyFlags & 0x5L) != 0) {

                if (item != null) {
                    // read item.unitName
                    methodResultItemUnitName = item.getUnitName();
                    // read item.squarePercent
                    methodResultItemSquare = item.getSquarePercent();
                    // read item.amount
                    methodResultItemAmount = item.getAmount();
                    // read item.inventoryName
                    methodResultItemInventoryName = item.getInventoryName();
                    // read item.square
                    square = item.getSquare();
                    // read item.norm
                    norm = item.getNorm();
                }

                // read UKt.toStrNoTrailingZeroes(item.squarePercent, "%.2f")
                java.lang.String squarePercentText = UKt.toStrNoTrailingZeroes(methodResultItemSquare, "%.2f");
                // read UKt.toStrNoTrailingZeroes(item.amount, "%.2f")
                java.lang.String amountText = UKt.toStrNoTrailingZeroes(methodResultItemAmount, "%.2f");
                // read UKt.toStrNoTrailingZeroes(item.square, "%.2f")
                java.lang.String squareText = UKt.toStrNoTrailingZeroes(square, "%.2f");
                // read UKt.toStrNoTrailingZeroes(item.norm, "%.2f")
                java.lang.String normText = UKt.toStrNoTrailingZeroes(norm, "%.2f");

                // Amount line arguments, in order: the formatted amount, then the item's unit
                // name.
                textAmountOneTwoThree = tvInventoryRequestListItemAmount.getResources().getString(R.string.inventory_request_list_item_amount, amountText, methodResultItemUnitName);
                // Square line arguments, in order: the formatted square, the unit_ga string, then
                // the formatted square percent.
                textSquareOneTwoThree = tvInventoryRequestListItemSquare.getResources().getString(R.string.inventory_request_list_item_square, squareText, tvInventoryRequestListItemSquare.getResources().getString(R.string.unit_ga), squarePercentText);
                // Norm line arguments, in order: the formatted norm, the item's unit name, then
                // the unit_ga string.
                textNormOneTwoThree = tvInventoryRequestListItemNorm.getResources().getString(R.string.inventory_request_list_item_norm, normText, methodResultItemUnitName, tvInventoryRequestListItemNorm.getResources().getString(R.string.unit_ga));
                textItemOneTwoThree = methodResultItemInventoryName;
        }
        // Runs for readOnly (0x2) or full invalidation (0x4). safeUnbox turns a null readOnly into
        // false, so the icon shows unless readOnly is true.
        if ((dirtyFlags & 0x6L) != 0) {

                boolean readOnlyUnboxed = androidx.databinding.ViewDataBinding.safeUnbox(readOnly);
                dirtyFlags |= readOnlyUnboxed ? 0x10L : 0x8L;
                // read readOnly ? View.GONE : View.VISIBLE
                textIntegerReadOnlyReadOnly = readOnlyUnboxed ? View.GONE : View.VISIBLE;
        }
        // Example: after only setReadOnly(true), the flags are 0x2. 0x2 & 0x6 is nonzero, so the
        // icon becomes GONE. 0x2 & 0x5 is zero, so the texts are left as they were.
        if ((dirtyFlags & 0x6L) != 0) {
            this.imgInventoryRequestListItemMenu.setVisibility(textIntegerReadOnlyReadOnly);
        }
        // Text views are refreshed only for item or full invalidation. A readOnly change alone
        // leaves them untouched.
        if ((dirtyFlags & 0x5L) != 0) {
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDiseaseVerminWeedName, textItemOneTwoThree);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvInventoryRequestListItemAmount, textAmountOneTwoThree);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvInventoryRequestListItemNorm, textNormOneTwoThree);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvInventoryRequestListItemSquare, textSquareOneTwoThree);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): readOnly
        flag 2 (0x4L): null
        flag 3 (0x8L): readOnly ? View.GONE : View.VISIBLE == false
        flag 4 (0x10L): readOnly ? View.GONE : View.VISIBLE == true
    flag mapping end*/
}
