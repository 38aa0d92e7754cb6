/*
 * Binds one task row to its seven views. setFitanTask, setColor and a change in the task's fitans
 * LiveData each set a bit in mDirtyFlags and request a rebind. executeBindings then takes a copy
 * of the flags and clears them under the lock. It computes texts, colors and visibilities only for
 * the groups whose bits are set, and writes them to the views. invalidateAll sets 0x10, which
 * every group mask in executeBindings contains, so the first bind fills every view. The task's
 * fitans LiveData is registered as local field 0, so its changes arrive through onFieldChange as
 * bit 0x1 and refresh only the fitans visibility.
 */
package ru.beltarel.agrohistory.databinding;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.beltarel.agrohistory.R;

public class FitanTaskListItemBindingImpl extends FitanTaskListItemBinding {

    /**
     * Both tables are null, so mapBindings finds the seven views only by their binding indexes,
     * and the constructor below depends on those index positions.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    public FitanTaskListItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings returns an array of 7 views in layout index order: index 0 is the root
        // ConstraintLayout, 1 the field name, 2 the fitans line, and so on.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    @SuppressLint({"UnsafeOptInUsageError", "RestrictedApi"})
    private FitanTaskListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 1 matches the single observed field, id 0, which is the fitans
        // LiveData handled in onFieldChange.
        super(bindingComponent, root, 1
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[5]
            );
        // Clearing the tags removes the markers that mapBindings used to find the views, which
        // leaves the view tags free for other use.
        this.fitanTaskListItemLayout.setTag(null);
        this.tvTaskListItemCreationInfo.setTag(null);
        this.tvTaskListItemDeadline.setTag(null);
        this.tvTaskListItemDescription.setTag(null);
        this.tvTaskListItemFieldName.setTag(null);
        this.tvTaskListItemFitans.setTag(null);
        this.tvTaskListItemPerformer.setTag(null);
        // Links the root view to this binding so the binding can be found again from the root.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, so any pending partial bits are replaced by 0x10.
                // Because every mask in executeBindings includes 0x10, everything is recomputed.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Returns true while any dirty bit is waiting; executeBindings resets the field to
            // zero.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Dispatches by variable id: 22 goes to setFitanTask, 11 to setCompactMode and 7 to
        // setColor. Any other id returns false, and a value of the wrong type throws
        // ClassCastException at the cast.
        if (22 == variableId) {
            setFitanTask((ru.beltarel.agrohistory.obj.FitanTask) variable);
        }
        else if (11 == variableId) {
            setCompactMode((java.lang.Boolean) variable);
        }
        else if (7 == variableId) {
            setColor((java.lang.Integer) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setFitanTask(@Nullable ru.beltarel.agrohistory.obj.FitanTask FitanTask) {
        this.mFitanTask = FitanTask;
        synchronized(this) {
            // Bit 0x2 feeds the text group (mask 0x12), the fitans group (0x13) and the deadline
            // group (0x1a).
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }
    @Override
    public void setCompactMode(@Nullable java.lang.Boolean CompactMode) {
        this.mCompactMode = CompactMode;
    }
    @Override
    public void setColor(@Nullable java.lang.Integer Color) {
        this.mColor = Color;
        synchronized(this) {
            // Bit 0x8 feeds the deadline text (0x1a) and the field name color (0x18).
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0 is observed, which is the task's fitans LiveData registered in
        // executeBindings; changes on any other id are ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeFitanTaskFitans((androidx.lifecycle.LiveData<java.util.List<ru.beltarel.agrohistory.obj.Fitoanalyze>>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeFitanTaskFitans(androidx.lifecycle.LiveData<java.util.List<ru.beltarel.agrohistory.obj.Fitoanalyze>> FitanTaskFitans, int fieldId) {
        // fieldId 0 means the LiveData value as a whole changed. Returning true makes the base
        // class request a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    @SuppressLint("RestrictedApi")
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing the flags under the lock means a setter running during this bind
        // sets fresh bits and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ru.beltarel.agrohistory.obj.FitanTask fitanTask = mFitanTask;
        androidx.lifecycle.LiveData<java.util.List<ru.beltarel.agrohistory.obj.Fitoanalyze>> fitanTaskFitans = null;
        java.lang.CharSequence fitanTaskPerformerName = null;
        java.lang.CharSequence fitanTaskFieldName = null;
        java.lang.Integer color = mColor;
        java.lang.CharSequence tvTaskListItemDeadlineStringJavaLangString = null;
        java.lang.String fitanTaskDeadLineToDateString = null;
        java.lang.String fitanTaskDescription = null;
        java.lang.CharSequence fitanTaskAuthorAndDate = null;
        java.lang.CharSequence tvTaskListItemPerformerStringJavaLangString = null;
        java.util.List<ru.beltarel.agrohistory.obj.Fitoanalyze> fitanTaskFitansValue = null;
        boolean fitanTaskFitansEmpty = false;
        boolean fitanTaskDescriptionNull = false;
        java.lang.CharSequence tvTaskListItemDescriptionStringJavaLangString = null;
        java.lang.CharSequence tvTaskListItemCreationInfoStringJavaLangString = null;
        int descriptionVisibility = 0;
        int fitansVisibility = 0;
        boolean colorNotNull = false;
        int colorValue = 0;
        int fieldNameTextColor = 0;

        // 0x1b is the union of the inner masks 0x12, 0x13 and 0x1a, so this block is entered
        // whenever any of them will run.
        if ((dirtyFlags & 0x1bL) != 0) {

                if ((dirtyFlags & 0x12L) != 0) {

                        // With a null task all four values stay null and go to
                        // twoColoredParamValue as null. A null description also makes the
                        // description view GONE.
                        if (fitanTask != null) {
                            fitanTaskPerformerName = fitanTask.getPerformerName();
                            fitanTaskDescription = fitanTask.getDescription();
                            fitanTaskFieldName = fitanTask.getFieldName();
                            fitanTaskAuthorAndDate = fitanTask.getAuthorAndDate();
                        }

                    tvTaskListItemPerformerStringJavaLangString = ru.beltarel.agrohistory.util.UKt.twoColoredParamValue(tvTaskListItemPerformer.getResources().getString(R.string.fitan_task_perform_by), fitanTaskPerformerName);
                        fitanTaskDescriptionNull = fitanTaskDescription == null;
                    tvTaskListItemDescriptionStringJavaLangString = ru.beltarel.agrohistory.util.UKt.twoColoredParamValue(tvTaskListItemDescription.getResources().getString(R.string.fitan_task_description), fitanTaskDescription);
                    tvTaskListItemCreationInfoStringJavaLangString = ru.beltarel.agrohistory.util.UKt.twoColoredParamValue(tvTaskListItemCreationInfo.getResources().getString(R.string.created_by), fitanTaskAuthorAndDate);
                        if((dirtyFlags & 0x12L) != 0) {
                            if(fitanTaskDescriptionNull) {
                                    dirtyFlags |= 0x400L;
                            }
                            else {
                                    dirtyFlags |= 0x200L;
                            }
                        }
                        // description is hidden when the task has none
                        descriptionVisibility = (fitanTaskDescriptionNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE);
                }
                // This group reruns when the task changes, which means a new LiveData to observe,
                // or when the observed list changes (0x1).
                if ((dirtyFlags & 0x13L) != 0) {

                        if (fitanTask != null) {
                            fitanTaskFitans = fitanTask.getFitans();
                        }
                        // Moves the observer from the previous task's list to this one, or drops
                        // it when there is no list, so the old task's list no longer triggers
                        // rebinds.
                        updateLiveDataRegistration(0, fitanTaskFitans);

                    if (fitanTaskFitans != null) {
                        fitanTaskFitansValue = fitanTaskFitans.getValue();
                    }

                    // A null LiveData or a null value leaves empty as false, so the fitans line
                    // stays VISIBLE. Only a non-null empty list hides it: an empty list gives
                    // GONE, a null value gives VISIBLE.
                    if (fitanTaskFitansValue != null) {
                        fitanTaskFitansEmpty = fitanTaskFitansValue.isEmpty();
                    }
                    if((dirtyFlags & 0x13L) != 0) {
                        if(fitanTaskFitansEmpty) {
                                dirtyFlags |= 0x40L;
                        }
                        else {
                                dirtyFlags |= 0x20L;
                        }
                    }
                    fitansVisibility = (fitanTaskFitansEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE);
                }
                if ((dirtyFlags & 0x1aL) != 0) {
                        // The deadline is read only when the task or the color changed; with no
                        // task, toDateString gets null.
                        fitanTaskDeadLineToDateString = ru.beltarel.agrohistory.util.UKt.toDateString(fitanTask != null ? fitanTask.getDeadLine() : null);
                }
        }

        if ((dirtyFlags & 0x1aL) != 0) {
                    // This twoColoredParamValue overload also takes the color, so the deadline
                    // text is rebuilt whenever the task (0x2) or the color (0x8) changes.
                    tvTaskListItemDeadlineStringJavaLangString = ru.beltarel.agrohistory.util.UKt.twoColoredParamValue(tvTaskListItemDeadline.getResources().getString(R.string.fitan_task_deadline), null, fitanTaskDeadLineToDateString, color);

                        if ((dirtyFlags & 0x18L) != 0) {
                                    colorNotNull = (color) != (null);
                                if((dirtyFlags & 0x18L) != 0) {
                                    if(colorNotNull) {
                                            dirtyFlags |= 0x100L;
                                    }
                                    else {
                                            dirtyFlags |= 0x80L;
                                    }
                                }
                        }
        }

        // Bit 0x100 is set above only when color is non-null, so safeUnbox never meets null here.
        if ((dirtyFlags & 0x100L) != 0) {
                // color holds a color resource id
                colorValue = getRoot().getContext().getColor(androidx.databinding.ViewDataBinding.safeUnbox(color));
        }
        if ((dirtyFlags & 0x18L) != 0) {
                // With no color, the field name falls back to textColorDark; setColor(null)
                // therefore restores the default text color.
                fieldNameTextColor = colorNotNull ? colorValue : getColorFromResource(this.tvTaskListItemFieldName, R.color.textColorDark);
        }
        if ((dirtyFlags & 0x12L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTaskListItemCreationInfo, tvTaskListItemCreationInfoStringJavaLangString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTaskListItemDescription, tvTaskListItemDescriptionStringJavaLangString);
            this.tvTaskListItemDescription.setVisibility(descriptionVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTaskListItemFieldName, fitanTaskFieldName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTaskListItemPerformer, tvTaskListItemPerformerStringJavaLangString);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTaskListItemDeadline, tvTaskListItemDeadlineStringJavaLangString);
        }
        if ((dirtyFlags & 0x18L) != 0) {
            this.tvTaskListItemFieldName.setTextColor(fieldNameTextColor);
        }
        // This runs only on a full rebind (0x10), because the fitans label is a fixed HTML string
        // resource that depends on no variable.
        if ((dirtyFlags & 0x10L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTaskListItemFitans, android.text.Html.fromHtml(tvTaskListItemFitans.getResources().getString(R.string.fitan_task_list_fitan), android.text.Html.FROM_HTML_MODE_LEGACY));
        }
        if ((dirtyFlags & 0x13L) != 0) {
            // Visibility is written under the same mask that computed it, so a change in the list
            // alone (0x1) touches only this view.
            this.tvTaskListItemFitans.setVisibility(fitansVisibility);
        }
    }
    // dirty bits: 0x1 fitans, 0x2 fitanTask, 0x8 color, 0x10 full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
