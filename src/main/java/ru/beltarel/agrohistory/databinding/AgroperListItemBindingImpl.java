/*
 * Copies Agroper data and a padding value into the views of an agroper list row. Each setter
 * stores its variable, sets a dirty bit (0x1 for padding, 0x2 for agroper) and requests a rebind.
 * executeBindings later takes and clears those bits under the object lock and updates only the
 * views that depend on them. invalidateAll sets bit 0x4, which both masks 0x5 and 0x6 include, so
 * a full refresh rewrites every view.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.obj.Agroper;

public class AgroperListItemBindingImpl extends AgroperListItemBinding {

    /**
     * Passed to mapBindings; null means this layout registers no included layouts and no extra
     * ids.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    /**
     * Starts with every bit set; the constructor's invalidateAll then narrows it to 0x4.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public AgroperListItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects 6 views from the tree into an array whose indexes decide which view
        // fills each field below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private AgroperListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Indexes map as 3 cropfield, 4 info, 5 performer, 2 title and 1 padding spacer, with 0
        // kept as the root mboundView0. The 0 passed first is the count of observed local fields.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (android.view.View) bindings[1]
            );
        // Tags are reset to null once each view has been captured in its field.
        this.agroperItemCropfield.setTag(null);
        this.agroperItemInfo.setTag(null);
        this.agroperItemPerformer.setTag(null);
        this.agroperItemTitle.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.viewAgroperItemAdditionalPadding.setTag(null);
        // setRootTag stores this binding on the root view so a later bind on the same view can
        // return it; invalidateAll then schedules the first full bind.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, since 0x4 alone matches both masks used in
                // executeBindings.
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
        // The numeric ids must match the ones each setter passes to notifyPropertyChanged; an
        // unknown id returns false so the caller knows the variable does not belong to this
        // layout.
        if (37 == variableId) {
            setPadding((java.lang.Float) variable);
        }
        else if (1 == variableId) {
            setAgroper((Agroper) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPadding(@Nullable java.lang.Float Padding) {
        this.mPadding = Padding;
        synchronized(this) {
            // Bit 0x1 matches only the 0x5 mask, so a padding change leaves the text views
            // untouched.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(37);
        super.requestRebind();
    }
    @Override
    public void setAgroper(@Nullable Agroper Agroper) {
        this.mAgroper = Agroper;
        synchronized(this) {
            // Bit 0x2 triggers the 0x6 branches, which rewrite all four texts and the performer
            // visibility.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false because no observable fields are registered, the local field count being
        // 0.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing the flags in one locked step means a setter called during this pass
        // marks the binding dirty again and is picked up by the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Float padding = mPadding;
        Agroper agroper = mAgroper;
        float agroperItemPaddingAttrNull = 0.0f;
        int agroperPerformerStringLengthInt0Int0Int8Int16 = 0;
        java.lang.String agroperStatusNameStartEndStringPerformerStringLengthJava0LangStringCropfieldNameNameWithSquareAgroperStartEndStringAgroperStatus = null;
        java.lang.CharSequence agroperPerformerString = null;
        java.lang.String agroperStartEndString = null;
        java.lang.CharSequence agroperCropfieldName = null;
        java.lang.CharSequence agroperNameWithSquare = null;
        java.lang.String agroperStatusName = null;
        int agroperPerformerStringLengthInt0 = 0;

        // Example: after only setPadding, dirtyFlags is 0x1, so 0x1 & 0x5 is nonzero and padding
        // is unboxed, while 0x1 & 0x6 is zero and the agroper views keep their old text.
        if ((dirtyFlags & 0x5L) != 0) {



                // read safeUnbox(padding)
                agroperItemPaddingAttrNull = androidx.databinding.ViewDataBinding.safeUnbox(padding);
        }
        if ((dirtyFlags & 0x6L) != 0) {



                // With a null agroper every value stays null, so the info line becomes the string
                // "null, null" and the performer view is hidden.
                if (agroper != null) {
                    // read agroper.startEndString
                    agroperStartEndString = agroper.getStartEndString();
                    // read agroper.agroperStatusName
                    agroperStatusName = agroper.getAgroperStatusName();
                    // read agroper.performerString
                    agroperPerformerString = agroper.getPerformerString();
                    // read agroper.cropfieldName
                    agroperCropfieldName = agroper.getCropfieldName();
                    // read agroper.nameWithSquare
                    agroperNameWithSquare = agroper.getNameWithSquare();
                }


                // read agroper.agroperStatusName + ", "
                agroperStatusNameStartEndStringPerformerStringLengthJava0LangStringCropfieldNameNameWithSquareAgroperStartEndStringAgroperStatus = (agroperStatusName) + (", ");


                // read agroper.performerString.length, 0 when absent
                agroperPerformerStringLengthInt0 = agroperPerformerString != null ? agroperPerformerString.length() : 0;
            if((dirtyFlags & 0x6L) != 0) {
                if(agroperPerformerStringLengthInt0 == 0) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


                // the performer view is hidden when there is no performer
                agroperPerformerStringLengthInt0Int0Int8Int16 = ((agroperPerformerStringLengthInt0 == 0)) ? (8) : (0);


                // read (agroper.agroperStatusName + ", ") + (agroper.startEndString)
                agroperStatusNameStartEndStringPerformerStringLengthJava0LangStringCropfieldNameNameWithSquareAgroperStartEndStringAgroperStatus = agroperStatusNameStartEndStringPerformerStringLengthJava0LangStringCropfieldNameNameWithSquareAgroperStartEndStringAgroperStatus + agroperStartEndString;
        }
        if ((dirtyFlags & 0x6L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.agroperItemCropfield, agroperCropfieldName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.agroperItemInfo, agroperStatusNameStartEndStringPerformerStringLengthJava0LangStringCropfieldNameNameWithSquareAgroperStartEndStringAgroperStatus);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.agroperItemPerformer, agroperPerformerString);
            // Visibility is set after the text, in the same branch, so the two always come from
            // the same agroper.
            this.agroperItemPerformer.setVisibility(agroperPerformerStringLengthInt0Int0Int8Int16);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.agroperItemTitle, agroperNameWithSquare);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            // The padding float reaches this call already unboxed, so a null padding arrives as
            // 0.0f.
            ru.beltarel.agrohistory.util.UKt.setLayoutWidth(this.viewAgroperItemAdditionalPadding, agroperItemPaddingAttrNull);
        }
    }
}
