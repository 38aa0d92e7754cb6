/*
 * Shows a culture stage in a spinner row with its formatted name, an info icon and two spacer
 * views. setIsSelected sets dirty bit 0x1, setStage sets 0x2 and invalidateAll sets 0x4. When the
 * row is selected, the spacers and the icon are GONE. When it is not selected, the spacers are
 * VISIBLE and the icon is VISIBLE only if the stage comment is non-empty, otherwise INVISIBLE.
 * Branch bits added in executeBindings, such as 0x20 for not selected and 0x8 or 0x10 for a
 * present or null comment, limit which stage fields are read.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CultureStageSpinnerItemBindingImpl extends CultureStageSpinnerItemBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    private long mDirtyFlags = -1L;

    public CultureStageSpinnerItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // This layout maps 5 bound views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private CultureStageSpinnerItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 4 is the info icon, 2 the name text, 3 the end spacer, 1 the start spacer and 0 the
        // root ConstraintLayout.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (android.view.View) bindings[3]
            , (android.view.View) bindings[1]
            );
        this.ivStageInfo.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvStageName.setTag(null);
        this.viewStageNameEndMargin.setTag(null);
        this.viewStageNameStartMargin.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the full-invalidation bit, above the two variable bits.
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
        // Ids 32 and 45 match those the setters pass to notifyPropertyChanged; any other id
        // returns false.
        if (32 == variableId) {
            setIsSelected((java.lang.Boolean) variable);
        }
        else if (45 == variableId) {
            setStage((ru.beltarel.agrohistory.obj.CultureStageItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setIsSelected(@Nullable java.lang.Boolean IsSelected) {
        this.mIsSelected = IsSelected;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(32);
        super.requestRebind();
    }
    @Override
    public void setStage(@Nullable ru.beltarel.agrohistory.obj.CultureStageItem Stage) {
        this.mStage = Stage;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(45);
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean isSelected = mIsSelected;
        // Starts true so that a null comment counts as "no comment" without calling isEmpty.
        boolean commentValueTrue = true;
        ru.beltarel.agrohistory.obj.CultureStageItem stage = mStage;
        int isSelectedViewGONEViewVISIBLE = 0;
        java.lang.String commentString = null;
        java.lang.CharSequence stageFormattedName = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxIsSelected = false;
        int isSelectedViewGONECommentValueTrueViewINVISIBLEViewVISIBLE = 0;
        int commentValueTrueViewINVISIBLEViewVISIBLE = 0;
        boolean commentIsEmpty = false;
        boolean commentJavaLangObjectNull = false;

        if ((dirtyFlags & 0x7L) != 0) {

                    // read androidx.databinding.ViewDataBinding.safeUnbox(isSelected)
                    androidxDatabindingViewDataBindingSafeUnboxIsSelected = androidx.databinding.ViewDataBinding.safeUnbox(isSelected);
            if((dirtyFlags & 0x7L) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxIsSelected) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
                if((dirtyFlags & 0x5L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxIsSelected) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }
                // The spacer visibility is recomputed only when isSelected changed or on full
                // invalidation, matching the 0x5 check where it is applied.
                if ((dirtyFlags & 0x5L) != 0) {
                    // read isSelected ? View.GONE : View.VISIBLE
                    isSelectedViewGONEViewVISIBLE = ((androidxDatabindingViewDataBindingSafeUnboxIsSelected) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                }
        }
        // The name depends only on the stage, so it is refreshed on bit 0x2 or 0x4.
        if ((dirtyFlags & 0x6L) != 0) {

                if (stage != null) {
                    // read stage.formattedName
                    stageFormattedName = stage.getFormattedName();
                }
        }
        // Bit 0x20 means not selected; a selected row hides the icon whatever the comment holds,
        // so the comment is read only in this case.
        if ((dirtyFlags & 0x20L) != 0) {

                if (stage != null) {
                    // read stage.comment
                    commentString = stage.comment;
                }


                // read (stage.comment)==(null)
                commentJavaLangObjectNull = (commentString)==(null);
            if((dirtyFlags & 0x20L) != 0) {
                if(commentJavaLangObjectNull) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
        }
        // Bit 0x8 is set only for a non-null comment, so isEmpty is never called on null.
        if ((dirtyFlags & 0x8L) != 0) {

                if (commentString != null) {
                    // read stage.comment.isEmpty()
                    commentIsEmpty = commentString.isEmpty();
                }
        }
        if ((dirtyFlags & 0x20L) != 0) {

                // read stage.comment == null || stage.comment.isEmpty()
                if (!commentJavaLangObjectNull) {
                    commentValueTrue = commentIsEmpty;
                }
            if((dirtyFlags & 0x20L) != 0) {
                if(commentValueTrue) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }
                // the info icon is hidden when there is no comment
                commentValueTrueViewINVISIBLEViewVISIBLE = ((commentValueTrue) ? (android.view.View.INVISIBLE) : (android.view.View.VISIBLE));
        }
        if ((dirtyFlags & 0x7L) != 0) {

                // Selection overrides the comment result: a selected row always gets GONE.
                isSelectedViewGONECommentValueTrueViewINVISIBLEViewVISIBLE = ((androidxDatabindingViewDataBindingSafeUnboxIsSelected) ? (android.view.View.GONE) : (commentValueTrueViewINVISIBLEViewVISIBLE));
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // Every change, including one to the stage alone, refreshes the icon, because its
            // visibility depends on both variables.
            this.ivStageInfo.setVisibility(isSelectedViewGONECommentValueTrueViewINVISIBLEViewVISIBLE);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvStageName, stageFormattedName);
        }
        // Both spacers always receive the same visibility.
        if ((dirtyFlags & 0x5L) != 0) {
            this.viewStageNameEndMargin.setVisibility(isSelectedViewGONEViewVISIBLE);
            this.viewStageNameStartMargin.setVisibility(isSelectedViewGONEViewVISIBLE);
        }
    }
}
