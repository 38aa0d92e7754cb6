/*
 * Binds a QR string into a label and toggles an image through a read-only flag, using a dirty-bit
 * cycle. Setters store the value, set a bit, notify and request a rebind; executeBindings consumes
 * the bits and updates only the affected views. The root and the image have no public field, so
 * they are kept in private fields, while slot 1 becomes the public qrId label.
 */
package ru.beltarel.agrohistory.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class QrItemBindingImpl extends QrItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // No view is mapped by ID alone, so every view comes from a tagged slot.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final android.widget.ImageView mboundView2;

    public QrItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // There are three slots: 0 for the root, 1 for the QR label and 2 for the image.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private QrItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.ImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.qrId.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 alone satisfies both the 0x5 and 0x6 masks, so the first pass sets both
                // the image visibility and the label text.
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
        // ID 41 goes to the read-only flag and ID 40 to the QR string. Any other ID returns false.
        if (41 == variableId) {
            setReadOnly((java.lang.Boolean) variable);
        }
        else if (40 == variableId) {
            setQr((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setReadOnly(@Nullable java.lang.Boolean ReadOnly) {
        this.mReadOnly = ReadOnly;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(41);
        super.requestRebind();
    }
    @Override
    public void setQr(@Nullable java.lang.String Qr) {
        this.mQr = Qr;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(40);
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
            // Flags are copied and cleared under the lock, so a setter running meanwhile leaves
            // its bit for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean readOnly = mReadOnly;
        java.lang.String qr = mQr;
        int androidxDatabindingViewDataBindingSafeUnboxReadOnlyViewGONEViewVISIBLE = 0;
        boolean androidxDatabindingViewDataBindingSafeUnboxReadOnly = false;

        // Mask 0x5 means a read-only change or a full refresh. For example, setQr alone sets 0x2,
        // which fails this mask but passes the 0x6 mask, so only the label text changes.
        if ((dirtyFlags & 0x5L) != 0) {



                // read androidx.databinding.ViewDataBinding.safeUnbox(readOnly)
                androidxDatabindingViewDataBindingSafeUnboxReadOnly = androidx.databinding.ViewDataBinding.safeUnbox(readOnly);
            if((dirtyFlags & 0x5L) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxReadOnly) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


                // read androidx.databinding.ViewDataBinding.safeUnbox(readOnly) ? View.GONE : View.VISIBLE
                androidxDatabindingViewDataBindingSafeUnboxReadOnlyViewGONEViewVISIBLE = ((androidxDatabindingViewDataBindingSafeUnboxReadOnly) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        if ((dirtyFlags & 0x5L) != 0) {

            // safeUnbox turns a null flag into false. A null or false flag shows the image, while
            // true hides it with GONE, which also removes its space from the layout.
            this.mboundView2.setVisibility(androidxDatabindingViewDataBindingSafeUnboxReadOnlyViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            // A null qr is passed straight to the text adapter.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.qrId, qr);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): readOnly
        flag 1 (0x2L): qr
        flag 2 (0x4L): invalidateAll
        flag 3 (0x8L): safeUnbox(readOnly) is false
        flag 4 (0x10L): safeUnbox(readOnly) is true
    flag mapping end*/
}
