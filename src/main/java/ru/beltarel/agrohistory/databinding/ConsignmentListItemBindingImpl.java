/*
 * Shows a ConsignmentVisualData in a list row: its name, the creator's full name, a formatted date
 * and a QR icon. A tap on the row is sent back to the bound object. Pending work is tracked in
 * mDirtyFlags, where 0x1 means a new consignment and 0x2 means a full refresh. setConsignment and
 * invalidateAll set these bits and request a rebind; executeBindings later reads and clears them
 * under the lock and then writes the views. The click listener is created once in the constructor
 * and attached only during a full refresh.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ConsignmentListItemBindingImpl extends ConsignmentListItemBinding implements ru.beltarel.agrohistory.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;

    public ConsignmentListItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a five-slot array with the numbered views: 0 is the root, 1 the
        // creator name, 2 the name, 3 the date and 4 the QR icon, as the casts below expect.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ConsignmentListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields are passed because nothing observable is watched, which matches
        // onFieldChange always returning false.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        this.ivConsignmentFromQr.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvConsCreatorFullName.setTag(null);
        this.tvConsDate.setTag(null);
        this.tvConsName.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new ru.beltarel.agrohistory.generated.callback.OnClickListener(this, 1);
        // Sets the full-refresh bit, so the first binding pass fills every view and attaches the
        // click listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns instead of ORing: 0x2 alone passes both the data mask 0x3 and the
                // listener mask 0x2, so a pending 0x1 is covered anyway.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending work, including the all-ones value the field starts
            // with.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 12 is the consignment, the same id passed to notifyPropertyChanged. Other
        // ids return false, so the caller knows the variable was not taken.
        if (12 == variableId) {
            setConsignment((ru.beltarel.agrohistory.obj.ConsignmentVisualData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setConsignment(@Nullable ru.beltarel.agrohistory.obj.ConsignmentVisualData Consignment) {
        this.mConsignment = Consignment;
        synchronized(this) {
            // Only the data bit is set, so a new consignment refreshes the texts and icon but does
            // not re-attach the listener.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing in one locked step means bits that a setter sets during this
            // pass survive and trigger another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String consignmentTvName = null;
        ru.beltarel.agrohistory.obj.ConsignmentVisualData consignment = mConsignment;
        java.lang.String consignmentTvDateToDateString = null;
        java.lang.String consignmentCreatorFullName = null;
        int ivConsignmentFromQrAndroidVisibilityIsFromQrVisibleGone = 0;
        boolean consignmentIsFromQr = false;
        java.sql.Timestamp consignmentTvDate = null;

        // This block runs for 0x1 or 0x2. With a null consignment the locals keep their defaults:
        // the texts are null, toDateString receives null and the icon gets GONE because isFromQr
        // stays false.
        if ((dirtyFlags & 0x3L) != 0) {
                if (consignment != null) {
                    // read consignment.getName()
                    consignmentTvName = consignment.getName();
                    // read consignment.isFromQr
                    consignmentIsFromQr = consignment.isFromQr;
                    // read consignment.date
                    consignmentTvDate = consignment.date;
                    // read consignment.creatorFullName
                    consignmentCreatorFullName = consignment.creatorFullName;
                }
                dirtyFlags |= consignmentIsFromQr ? 0x8L : 0x4L;

                // read UKt.toDateString(consignment.date)
                consignmentTvDateToDateString = ru.beltarel.agrohistory.util.UKt.toDateString(consignmentTvDate);
                // read consignment.isFromQr ? View.VISIBLE : View.GONE
                ivConsignmentFromQrAndroidVisibilityIsFromQrVisibleGone = ((consignmentIsFromQr) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.ivConsignmentFromQr.setVisibility(ivConsignmentFromQrAndroidVisibilityIsFromQrVisibleGone);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvConsCreatorFullName, consignmentCreatorFullName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvConsDate, consignmentTvDateToDateString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvConsName, consignmentTvName);
        }
        // The listener reads mConsignment at tap time, so it only needs attaching on a full
        // refresh and still sees later setConsignment calls.
        if ((dirtyFlags & 0x2L) != 0) {
            this.mboundView0.setOnClickListener(mCallback2);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // consignment
        ru.beltarel.agrohistory.obj.ConsignmentVisualData consignment = mConsignment;
        // consignment != null
        boolean consignmentJavaLangObjectNull = false;



        // The field is read once into a local, so the null check and the call use the same object
        // even if setConsignment runs meanwhile. A tap with no consignment bound does nothing.
        consignmentJavaLangObjectNull = (consignment) != (null);
        if (consignmentJavaLangObjectNull) {



            // The consignment handles its own click and receives itself as the argument.
            consignment.onConsignmentListItemClick(consignment);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
