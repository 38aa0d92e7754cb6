/*
 * Binds one Agroper object and three Boolean flags (enableUnscheduled, byRecommendation, readOnly)
 * to the views of the agroper info layout, and writes the unscheduled checkbox state back into the
 * Agroper. Each setter stores its value, sets one dirty bit (0x1 agroper, 0x2 enableUnscheduled,
 * 0x4 byRecommendation, 0x8 readOnly) and requests a rebind. invalidateAll sets bit 0x10, which
 * forces every view update. executeBindings later takes those bits under the object lock, clears
 * them, and adds derived branch bits to a local copy. Only the views whose inputs changed are
 * updated, and only the Agroper getters on the chosen branch of each conditional are called.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;

public class SubfragmentAgroperInfoBindingImpl extends SubfragmentAgroperInfoBinding  {

    /**
     * Stays null because the layout declares no included layouts to bind.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps the ids of views that carry no binding expression to their slots 17 to 41 in the
        // bindings array, so mapBindings can find them by id.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.panAgroperField, 17);
        sViewsWithIds.put(R.id.ivAgroperField, 18);
        sViewsWithIds.put(R.id.ivAgroperFieldPick, 19);
        sViewsWithIds.put(R.id.panAgroperStartDate, 20);
        sViewsWithIds.put(R.id.tvAgroperStartDateHint, 21);
        sViewsWithIds.put(R.id.ivAgroperStartDate, 22);
        sViewsWithIds.put(R.id.tvAgroperStartDateView, 23);
        sViewsWithIds.put(R.id.panAgroperEndDate, 24);
        sViewsWithIds.put(R.id.tvAgroperEndDateHint, 25);
        sViewsWithIds.put(R.id.ivAgroperEndDate, 26);
        sViewsWithIds.put(R.id.tvAgroperEndDateView, 27);
        sViewsWithIds.put(R.id.panAgroperClass, 28);
        sViewsWithIds.put(R.id.ivAgroperType, 29);
        sViewsWithIds.put(R.id.ivAgroperGroup, 30);
        sViewsWithIds.put(R.id.panAgroperSubtype, 31);
        sViewsWithIds.put(R.id.ivAgroperSubtype2, 32);
        sViewsWithIds.put(R.id.ivAgroperSubtype, 33);
        sViewsWithIds.put(R.id.rgAgroperStatus, 34);
        sViewsWithIds.put(R.id.panAgroperComment, 35);
        sViewsWithIds.put(R.id.ivAgroperComment, 36);
        sViewsWithIds.put(R.id.panAgroperInventory, 37);
        sViewsWithIds.put(R.id.panAgroperApprovalStatus, 38);
        sViewsWithIds.put(R.id.tvAgroperApprovalStatusHint, 39);
        sViewsWithIds.put(R.id.spnAgroperApprovalStatus, 40);
        sViewsWithIds.put(R.id.btnAgroperTrackShow, 41);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private InverseBindingListener cbUnscheduledandroidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of agroper.unscheduled
            boolean callbackArg_0 = cbUnscheduled.isChecked();
            // localize variables for thread safety
            ru.beltarel.agrohistory.obj.Agroper agroper = mAgroper;
            // With no Agroper bound, the user's toggle is dropped and stays only on the view
            // itself.
            if ((agroper) != (null)) {
                agroper.unscheduled = callbackArg_0;
            }
        }
    };
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public SubfragmentAgroperInfoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The layout maps to 42 view slots: 0 to 16 are views whose tags are cleared in the
        // private constructor, and 17 to 41 come from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 42, sIncludes, sViewsWithIds));
    }
    private SubfragmentAgroperInfoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 0 means no observable fields are registered, which matches
        // onFieldChange always returning false.
        super(bindingComponent, root, 0
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[41]
            , (android.widget.CheckBox) bindings[14]
            , (android.widget.EditText) bindings[16]
            , (android.widget.ImageView) bindings[36]
            , (android.widget.ImageView) bindings[26]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.ImageView) bindings[30]
            , (android.widget.ImageView) bindings[22]
            , (android.widget.ImageView) bindings[33]
            , (android.widget.ImageView) bindings[32]
            , (android.widget.ImageView) bindings[29]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[38]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[28]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[35]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[24]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[17]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[37]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[20]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[31]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (android.widget.RadioButton) bindings[13]
            , (android.widget.RadioButton) bindings[11]
            , (android.widget.RadioButton) bindings[12]
            , (android.widget.RadioGroup) bindings[34]
            , (android.widget.Spinner) bindings[40]
            , (gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner) bindings[2]
            , (gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner) bindings[8]
            , (gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner) bindings[10]
            , (android.widget.Spinner) bindings[5]
            , (android.widget.TextView) bindings[39]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[4]
            );
        // Clears the layout tags on the bound views after they have been located, so they are not
        // treated as binding markers again.
        this.cbUnscheduled.setTag(null);
        this.edtAgroperComment.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.panAgroperGroup.setTag(null);
        this.panAgroperType.setTag(null);
        this.rbAgroperStatusDone.setTag(null);
        this.rbAgroperStatusPlanning.setTag(null);
        this.rbAgroperStatusRunning.setTag(null);
        this.spnAgroperField.setTag(null);
        this.spnAgroperGroup.setTag(null);
        this.spnAgroperSubtype.setTag(null);
        this.spnAgroperType.setTag(null);
        this.tvAgroperComment.setTag(null);
        this.tvAgroperField.setTag(null);
        this.tvAgroperGroup.setTag(null);
        this.tvAgroperSubtype.setTag(null);
        this.tvAgroperType.setTag(null);
        // Tags the root with this binding so that a later bind on the same root can find it.
        setRootTag(root);
        // Schedules the first full pass, which also attaches the checkbox listener under bit 0x10.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment rather than OR is enough, because every top-level mask tested in
                // executeBindings includes 0x10, so a full pass covers any bits that were pending.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit counts, including the all-ones start value and derived bits that were never
            // cleared because executeBindings has not run yet.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Each id matches the one its setter passes to notifyPropertyChanged. Unknown ids return
        // false without changing state. A value of the wrong type makes the cast throw
        // ClassCastException.
        boolean variableSet = true;
        if (1 == variableId) {
            setAgroper((ru.beltarel.agrohistory.obj.Agroper) variable);
        }
        else if (21 == variableId) {
            setEnableUnscheduled((java.lang.Boolean) variable);
        }
        else if (4 == variableId) {
            setByRecommendation((java.lang.Boolean) variable);
        }
        else if (41 == variableId) {
            setReadOnly((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setAgroper(@Nullable ru.beltarel.agrohistory.obj.Agroper Agroper) {
        this.mAgroper = Agroper;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setEnableUnscheduled(@Nullable java.lang.Boolean EnableUnscheduled) {
        this.mEnableUnscheduled = EnableUnscheduled;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }
    @Override
    public void setByRecommendation(@Nullable java.lang.Boolean ByRecommendation) {
        this.mByRecommendation = ByRecommendation;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    @Override
    public void setReadOnly(@Nullable java.lang.Boolean ReadOnly) {
        this.mReadOnly = ReadOnly;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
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
        // The bits are copied and cleared under the lock, so a setter that runs while binding is
        // in progress sets its bit for the next pass instead of losing it.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Fields are read into locals once, so the whole pass uses a consistent set of values even
        // if a setter runs concurrently.
        ru.beltarel.agrohistory.obj.Agroper agroper = mAgroper;
        java.lang.Boolean enableUnscheduled = mEnableUnscheduled;
        java.lang.Boolean byRecommendation = mByRecommendation;
        java.lang.Boolean readOnly = mReadOnly;
        // Defaults apply when a block is skipped. An Agroper of null leaves texts null and the
        // checkbox unchecked.
        boolean agroperUnscheduled = false;
        java.lang.String agroperComment = null;
        java.lang.CharSequence agroperTypeName = null;
        java.lang.CharSequence agroperGroupName = null;
        java.lang.CharSequence agroperCropfieldName = null;
        java.lang.CharSequence agroperSubtypeName = null;
        java.lang.CharSequence agroperSubtypeWithTypeName = null;
        java.lang.CharSequence tvAgroperSubtypeText = null;
        boolean agroperJavaLangObjectNull = false;
        int agroperJavaLangObjectNullViewVISIBLEViewGONE = 0;
        int agroperJavaLangObjectNullViewGONEViewVISIBLE = 0;
        boolean enableUnscheduledUnboxed = false;
        boolean byRecommendationUnboxed = false;
        int byRecommendationViewVISIBLEViewGONE = 0;
        boolean readOnlyUnboxed = false;
        boolean readOnlyNot = false;
        int readOnlyViewVISIBLEViewGONE = 0;
        int readOnlyViewGONEViewVISIBLE = 0;
        boolean enableUnscheduledBooleanTrueReadOnly = false;
        int enableUnscheduledBooleanTrueReadOnlyViewVISIBLEViewGONE = 0;
        boolean agroperGroupIdJavaLangObjectNull = false;
        boolean readOnlyAgroperGroupIdJavaLangObjectNullBooleanFalse = false;
        boolean byRecommendationBooleanTrueReadOnlyAgroperGroupIdJavaLangObjectNull = false;
        int panAgroperGroupVisibility = 0;

        // Runs when the agroper bit or the full-refresh bit is set (0x1 or 0x10).
        if ((dirtyFlags & 0x11L) != 0) {
            if (agroper != null) {
                // read agroper.typeName
                agroperTypeName = agroper.getTypeName();
                // read agroper.unscheduled
                agroperUnscheduled = agroper.unscheduled;
                // read agroper.comment
                agroperComment = agroper.comment;
                // read agroper.groupName
                agroperGroupName = agroper.getGroupName();
                // read agroper.cropfieldName
                agroperCropfieldName = agroper.getCropfieldName();
            }
            // read agroper == null
            agroperJavaLangObjectNull = (agroper) == (null);
            if((dirtyFlags & 0x11L) != 0) {
                if(agroperJavaLangObjectNull) {
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x4000L;
                }
                else {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x2000L;
                }
            }

            // read agroper == null ? View.VISIBLE : View.GONE
            agroperJavaLangObjectNullViewVISIBLEViewGONE = ((agroperJavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            // read agroper == null ? View.GONE : View.VISIBLE
            agroperJavaLangObjectNullViewGONEViewVISIBLE = ((agroperJavaLangObjectNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // Runs for 0x2, 0x8 or 0x10. Bit 0x100000 marks enableUnscheduled as true and 0x80000
        // marks it as false, the case in which readOnly must also be read.
        if ((dirtyFlags & 0x1aL) != 0) {
            // read enableUnscheduled
            enableUnscheduledUnboxed = ViewDataBinding.safeUnbox(enableUnscheduled);
            if((dirtyFlags & 0x1aL) != 0) {
                if(enableUnscheduledUnboxed) {
                        dirtyFlags |= 0x100000L;
                }
                else {
                        dirtyFlags |= 0x80000L;
                }
            }
        }
        // Mask 0x1d covers agroper, byRecommendation, readOnly and full refresh, because the
        // subtype text and the group panel depend on byRecommendation.
        if ((dirtyFlags & 0x1dL) != 0) {
            // read byRecommendation
            byRecommendationUnboxed = ViewDataBinding.safeUnbox(byRecommendation);

            // Bit 0x10000 selects subtypeName and 0x8000 selects subtypeWithTypeName for the
            // subtype text.
            if((dirtyFlags & 0x15L) != 0) {
                if(byRecommendationUnboxed) {
                        dirtyFlags |= 0x10000L;
                }
                else {
                        dirtyFlags |= 0x8000L;
                }
            }
            if((dirtyFlags & 0x14L) != 0) {
                if(byRecommendationUnboxed) {
                        dirtyFlags |= 0x40000L;
                }
                else {
                        dirtyFlags |= 0x20000L;
                }
            }
            // Bit 0x200000 marks byRecommendation as false, the only case in which the group panel
            // depends on readOnly and groupId.
            if((dirtyFlags & 0x1dL) != 0) {
                if(byRecommendationUnboxed) {
                        dirtyFlags |= 0x400000L;
                }
                else {
                        dirtyFlags |= 0x200000L;
                }
            }
            if((dirtyFlags & 0x14L) != 0) {
                // read byRecommendation ? View.VISIBLE : View.GONE
                byRecommendationViewVISIBLEViewGONE = ((byRecommendationUnboxed) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }
        // For a read-only state (true), labels are VISIBLE, their editing counterparts are GONE,
        // and the checkbox and radio buttons are disabled. A false state reverses this.
        if ((dirtyFlags & 0x18L) != 0) {
            // read readOnly
            readOnlyUnboxed = ViewDataBinding.safeUnbox(readOnly);
            if((dirtyFlags & 0x18L) != 0) {
                if(readOnlyUnboxed) {
                        dirtyFlags |= 0x100L;
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x800L;
                }
            }
            // When byRecommendation is false and readOnly is true, bit 0x400 requests the groupId
            // check.
            if((dirtyFlags & 0x200000L) != 0) {
                if(readOnlyUnboxed) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }

            // read readOnly ? View.VISIBLE : View.GONE
            readOnlyViewVISIBLEViewGONE = ((readOnlyUnboxed) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            // read readOnly ? View.GONE : View.VISIBLE
            readOnlyViewGONEViewVISIBLE = ((readOnlyUnboxed) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            // read !readOnly
            readOnlyNot = !readOnlyUnboxed;
        }
        // Only the getter for the branch chosen above is called. For example, with
        // byRecommendation true only getSubtypeName runs.
        if ((dirtyFlags & 0x18000L) != 0) {
            if ((dirtyFlags & 0x10000L) != 0 && agroper != null) {
                // read agroper.subtypeName
                agroperSubtypeName = agroper.getSubtypeName();
            }
            if ((dirtyFlags & 0x8000L) != 0 && agroper != null) {
                // read agroper.subtypeWithTypeName
                agroperSubtypeWithTypeName = agroper.getSubtypeWithTypeName();
            }
        }
        // readOnly can be needed even when 0x18 was not set. For example,
        // setEnableUnscheduled(false) sets only 0x2, so the block above is skipped, bit 0x80000 is
        // set, and readOnly is unboxed here for the checkbox visibility.
        if ((dirtyFlags & 0x280000L) != 0) {
            // read readOnly
            readOnlyUnboxed = ViewDataBinding.safeUnbox(readOnly);
            if((dirtyFlags & 0x18L) != 0) {
                if(readOnlyUnboxed) {
                        dirtyFlags |= 0x100L;
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x800L;
                }
            }
            if((dirtyFlags & 0x200000L) != 0) {
                if(readOnlyUnboxed) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }
        }

        // Example: setByRecommendation(true) sets 0x4. This sets 0x10000, reads getSubtypeName,
        // and puts it into tvAgroperSubtype.
        if ((dirtyFlags & 0x15L) != 0) {
            // read byRecommendation ? agroper.subtypeName : agroper.subtypeWithTypeName
            tvAgroperSubtypeText = ((byRecommendationUnboxed) ? (agroperSubtypeName) : (agroperSubtypeWithTypeName));
        }
        // The checkbox is visible when enableUnscheduled is true, and otherwise only when readOnly
        // is true.
        if ((dirtyFlags & 0x1aL) != 0) {
            // read enableUnscheduled ? true : readOnly
            enableUnscheduledBooleanTrueReadOnly = ((enableUnscheduledUnboxed) ? (true) : (readOnlyUnboxed));
            if((dirtyFlags & 0x1aL) != 0) {
                if(enableUnscheduledBooleanTrueReadOnly) {
                        dirtyFlags |= 0x1000000L;
                }
                else {
                        dirtyFlags |= 0x800000L;
                }
            }

            // read enableUnscheduled ? true : readOnly ? View.VISIBLE : View.GONE
            enableUnscheduledBooleanTrueReadOnlyViewVISIBLEViewGONE = ((enableUnscheduledBooleanTrueReadOnly) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Bit 0x400 is set only when byRecommendation is false and readOnly is true. A null
        // Agroper counts as a null groupId here.
        if ((dirtyFlags & 0x400L) != 0) {
            // read agroper.groupId == null
            agroperGroupIdJavaLangObjectNull = ((agroper != null) ? (agroper.groupId) : (null)) == (null);
        }
        // With byRecommendation false, the group panel is hidden only in read-only mode with no
        // groupId.
        if ((dirtyFlags & 0x200000L) != 0) {
            // read readOnly ? agroper.groupId == null : false
            readOnlyAgroperGroupIdJavaLangObjectNullBooleanFalse = ((readOnlyUnboxed) ? (agroperGroupIdJavaLangObjectNull) : (false));
        }
        // Example: byRecommendation false, readOnly true, groupId null gives true here, so
        // panAgroperGroup is GONE. With readOnly false the panel is VISIBLE.
        if ((dirtyFlags & 0x1dL) != 0) {
            // read byRecommendation ? true : readOnly ? agroper.groupId == null : false
            byRecommendationBooleanTrueReadOnlyAgroperGroupIdJavaLangObjectNull = ((byRecommendationUnboxed) ? (true) : (readOnlyAgroperGroupIdJavaLangObjectNullBooleanFalse));
            if((dirtyFlags & 0x1dL) != 0) {
                if(byRecommendationBooleanTrueReadOnlyAgroperGroupIdJavaLangObjectNull) {
                        dirtyFlags |= 0x4000000L;
                }
                else {
                        dirtyFlags |= 0x2000000L;
                }
            }

            // read byRecommendation ? true : readOnly ? agroper.groupId == null : false ? View.GONE : View.VISIBLE
            panAgroperGroupVisibility = ((byRecommendationBooleanTrueReadOnlyAgroperGroupIdJavaLangObjectNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }

        // Agroper values are pushed into the views only when the agroper or full-refresh bit is
        // set.
        if ((dirtyFlags & 0x11L) != 0) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.cbUnscheduled, agroperUnscheduled);
            this.spnAgroperField.setVisibility(agroperJavaLangObjectNullViewVISIBLEViewGONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvAgroperComment, agroperComment);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvAgroperField, agroperCropfieldName);
            this.tvAgroperField.setVisibility(agroperJavaLangObjectNullViewGONEViewVISIBLE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvAgroperGroup, agroperGroupName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvAgroperType, agroperTypeName);
        }
        // readOnly toggles each pair: tv labels show in read-only mode, and the spinners and
        // comment editor show otherwise.
        if ((dirtyFlags & 0x18L) != 0) {
            this.cbUnscheduled.setEnabled(readOnlyNot);
            this.edtAgroperComment.setVisibility(readOnlyViewGONEViewVISIBLE);
            this.rbAgroperStatusDone.setEnabled(readOnlyNot);
            this.rbAgroperStatusPlanning.setEnabled(readOnlyNot);
            this.rbAgroperStatusRunning.setEnabled(readOnlyNot);
            this.spnAgroperGroup.setVisibility(readOnlyViewGONEViewVISIBLE);
            this.spnAgroperSubtype.setVisibility(readOnlyViewGONEViewVISIBLE);
            this.spnAgroperType.setVisibility(readOnlyViewGONEViewVISIBLE);
            this.tvAgroperComment.setVisibility(readOnlyViewVISIBLEViewGONE);
            this.tvAgroperGroup.setVisibility(readOnlyViewVISIBLEViewGONE);
            this.tvAgroperSubtype.setVisibility(readOnlyViewVISIBLEViewGONE);
            this.tvAgroperType.setVisibility(readOnlyViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            // Mask 0x1a matches the one used to compute this value, so the checkbox visibility is
            // never set from the default 0.
            this.cbUnscheduled.setVisibility(enableUnscheduledBooleanTrueReadOnlyViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x10L) != 0) {
            // Only under bit 0x10, which is the first pass after construction or any later
            // invalidateAll. The listener then stays attached, and no OnCheckedChangeListener is
            // set here.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.cbUnscheduled, (android.widget.CompoundButton.OnCheckedChangeListener)null, cbUnscheduledandroidCheckedAttrChanged);
        }
        if ((dirtyFlags & 0x1dL) != 0) {
            this.panAgroperGroup.setVisibility(panAgroperGroupVisibility);
        }
        if ((dirtyFlags & 0x14L) != 0) {
            // The type panel is VISIBLE only when byRecommendation is true.
            this.panAgroperType.setVisibility(byRecommendationViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x15L) != 0) {
            // The subtype text is refreshed when either the Agroper or byRecommendation changes,
            // since the chosen getter depends on both.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvAgroperSubtype, tvAgroperSubtypeText);
        }
    }
}
