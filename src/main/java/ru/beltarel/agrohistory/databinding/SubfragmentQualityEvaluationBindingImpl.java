/*
 * Binds a QualityEvaluation, and the CropfieldWithStyleSimple it exposes through LiveData, to a
 * scrolling form. The form shows author, date, field name, area, a comment box, and nine included
 * value-with-title rows: region, cluster, layer, culture, variety, predecessor, cut rate, and the
 * sowing start and end dates. setQe, invalidateAll and change callbacks from the cropfield
 * LiveData or from the row bindings only set bits in mDirtyFlags and request a rebind.
 * executeBindings later takes and clears those bits under the object lock and pushes only the
 * affected values to the views, replacing missing cropfield values with localized "not specified"
 * strings or fixed placeholders. Edits in the comment box flow back into qe.comment through an
 * inverse listener, and invalidation and the lifecycle owner are passed on to every row binding.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import java.time.LocalDate;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple;
import ru.beltarel.agrohistory.obj.QualityEvaluation;
import ru.beltarel.agrohistory.util.UKt;

/**
 * Covers the unchecked cast of the observed object to LiveData in onFieldChange.
 */
@SuppressWarnings("unchecked")
public class SubfragmentQualityEvaluationBindingImpl extends SubfragmentQualityEvaluationBinding  {

    /**
     * Static and shared by every instance; it tells mapBindings which slots of the bindings array
     * hold included layouts, so those become child bindings rather than plain views.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to bindings slots for views that carry no binding expression but must still be
     * reachable as fields on the binding.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The container at slot 6 holds three value_with_title_layout includes at slots 11 to 13,
        // slot 7 holds four at slots 14 to 17, and slot 8 holds two at slots 18 and 19; the
        // constructor stores those three containers as cardLayoutTitle, cardLayoutFields and
        // cardLayoutSowing.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(39);
        sIncludes.setIncludes(6, 
            new String[] {"value_with_title_layout", "value_with_title_layout", "value_with_title_layout"},
            new int[] {11, 12, 13},
            new int[] {R.layout.value_with_title_layout, R.layout.value_with_title_layout, R.layout.value_with_title_layout});
        sIncludes.setIncludes(7, 
            new String[] {"value_with_title_layout", "value_with_title_layout", "value_with_title_layout", "value_with_title_layout"},
            new int[] {14, 15, 16, 17},
            new int[] {R.layout.value_with_title_layout, R.layout.value_with_title_layout, R.layout.value_with_title_layout, R.layout.value_with_title_layout});
        sIncludes.setIncludes(8, 
            new String[] {"value_with_title_layout", "value_with_title_layout"},
            new int[] {18, 19},
            new int[] {R.layout.value_with_title_layout, R.layout.value_with_title_layout});
        sViewsWithIds = new android.util.SparseIntArray();
        // Slot 10 may end up empty, in which case the constructor passes null instead of calling
        // PhotosAddLayoutBinding.bind.
        sViewsWithIds.put(R.id.photosLayout, 10);
        sViewsWithIds.put(R.id.tvQeAuthorTitle, 20);
        sViewsWithIds.put(R.id.tvQeDateTitle, 21);
        sViewsWithIds.put(R.id.tvQeFieldTitle, 22);
        sViewsWithIds.put(R.id.tvQeSquareTitle, 23);
        sViewsWithIds.put(R.id.cvQeFieldParams, 24);
        sViewsWithIds.put(R.id.flow2, 25);
        sViewsWithIds.put(R.id.cvQeCultureParams, 26);
        sViewsWithIds.put(R.id.flow3, 27);
        sViewsWithIds.put(R.id.cvQeSowingParams, 28);
        sViewsWithIds.put(R.id.flow4, 29);
        sViewsWithIds.put(R.id.tvQeCompletedOperationsTitle, 30);
        sViewsWithIds.put(R.id.cvQeCompletedOperations, 31);
        sViewsWithIds.put(R.id.rvCompletedOperations, 32);
        sViewsWithIds.put(R.id.tvQeCriteriaTitle, 33);
        sViewsWithIds.put(R.id.cvQeCriteria, 34);
        sViewsWithIds.put(R.id.spnOperationSelection, 35);
        sViewsWithIds.put(R.id.viewCriteriaHeaderSeparator, 36);
        sViewsWithIds.put(R.id.layoutCriteriaContainer, 37);
        sViewsWithIds.put(R.id.tvQeComment, 38);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout photosRoot;
    /**
     * Like photosRoot and scrollView, these containers are kept privately only so the constructor
     * can clear their tags; no binding expression writes to them.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout cardLayoutTitle;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout cardLayoutFields;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout cardLayoutSowing;
    @NonNull
    private final android.widget.ScrollView scrollView;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener edtQeCommentandroidTextAttrChanged = new InverseBindingListener() {
        // Installed on the comment EditText by executeBindings when the full-invalidation bit
        // 0x800 is set; it fires on each text change.
        @Override
        public void onChange() {
            // Writes the edited text back into qe.comment
            java.lang.String textString = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(edtQeComment);
            // Reads mQe once into a local, so the null check and the write act on the same object
            // even if setQe swaps it in between.
            ru.beltarel.agrohistory.obj.QualityEvaluation qe = mQe;

            // With no evaluation bound, the edit is dropped. The plain field write marks nothing
            // dirty, so typing does not schedule a rebind of this layout.
            if (qe != null) {
                qe.comment = textString;
            }
        }
    };

    /**
     * mapBindings walks the inflated tree once and fills a 39-element array with views and
     * included bindings, at the slots given by sIncludes, sViewsWithIds and the layout's own tags.
     */
    public SubfragmentQualityEvaluationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 39, sIncludes, sViewsWithIds));
    }
    /**
     * Hands the filled slots to the superclass together with 10, the number of local field ids (0
     * to 9) that onFieldChange dispatches on. The photos slot is wrapped through
     * PhotosAddLayoutBinding.bind only when a view was found there.
     */
    private SubfragmentQualityEvaluationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 10
            , (com.google.android.material.card.MaterialCardView) bindings[31]
            , (com.google.android.material.card.MaterialCardView) bindings[34]
            , (com.google.android.material.card.MaterialCardView) bindings[26]
            , (com.google.android.material.card.MaterialCardView) bindings[24]
            , (com.google.android.material.card.MaterialCardView) bindings[28]
            , (android.widget.EditText) bindings[9]
            , (androidx.constraintlayout.helper.widget.Flow) bindings[25]
            , (androidx.constraintlayout.helper.widget.Flow) bindings[27]
            , (androidx.constraintlayout.helper.widget.Flow) bindings[29]
            , (android.widget.LinearLayout) bindings[37]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutBinding) bindings[11]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutBinding) bindings[14]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutBinding) bindings[17]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutBinding) bindings[19]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutBinding) bindings[12]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutBinding) bindings[16]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutBinding) bindings[13]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutBinding) bindings[18]
            , (ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutBinding) bindings[15]
            , (bindings[10] != null) ? ru.beltarel.agrohistory.databinding.PhotosAddLayoutBinding.bind((android.view.View) bindings[10]) : null
            , (androidx.recyclerview.widget.RecyclerView) bindings[32]
            , (android.widget.Spinner) bindings[35]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[38]
            , (android.widget.TextView) bindings[30]
            , (android.widget.TextView) bindings[33]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[23]
            , (android.view.View) bindings[36]
            );
        // mapBindings located these views by their tags; once each view sits in a field, its tag
        // is cleared.
        this.edtQeComment.setTag(null);
        // Registers each row binding as a child of this one, so a rebind that a row requests is
        // routed through this binding.
        setContainedBinding(this.layoutQeCluster);
        setContainedBinding(this.layoutQeCulture);
        setContainedBinding(this.layoutQeCutRate);
        setContainedBinding(this.layoutQeHarvestingDate);
        setContainedBinding(this.layoutQeLayer);
        setContainedBinding(this.layoutQePredecessor);
        setContainedBinding(this.layoutQeRegion);
        setContainedBinding(this.layoutQeSowingDate);
        setContainedBinding(this.layoutQeVariety);
        // Slot 0 is the root ScrollView and slot 1 the photos container; they are assigned here
        // because the superclass call above does not take them.
        this.scrollView = (android.widget.ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.photosRoot = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.photosRoot.setTag(null);
        this.cardLayoutTitle = (androidx.constraintlayout.widget.ConstraintLayout) bindings[6];
        this.cardLayoutTitle.setTag(null);
        this.cardLayoutFields = (androidx.constraintlayout.widget.ConstraintLayout) bindings[7];
        this.cardLayoutFields.setTag(null);
        this.cardLayoutSowing = (androidx.constraintlayout.widget.ConstraintLayout) bindings[8];
        this.cardLayoutSowing.setTag(null);
        this.tvQeAuthor.setTag(null);
        this.tvQeDate.setTag(null);
        this.tvQeField.setTag(null);
        this.tvQeSquare.setTag(null);
        // Tags the root view with this binding, so the binding can later be looked up from the
        // view.
        setRootTag(root);
        // Replaces the all-ones start value of mDirtyFlags with 0x800 and schedules the first
        // pass, which sets the row titles and installs the comment listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x800L;
        }
        // The children are invalidated before requestRebind, so their pending state is in place
        // when executeBindings runs them at its end.
        layoutQeCluster.invalidateAll();
        layoutQeLayer.invalidateAll();
        layoutQeRegion.invalidateAll();
        layoutQeCulture.invalidateAll();
        layoutQeVariety.invalidateAll();
        layoutQePredecessor.invalidateAll();
        layoutQeCutRate.invalidateAll();
        layoutQeSowingDate.invalidateAll();
        layoutQeHarvestingDate.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (layoutQeCluster.hasPendingBindings()) {
            return true;
        }
        if (layoutQeLayer.hasPendingBindings()) {
            return true;
        }
        if (layoutQeRegion.hasPendingBindings()) {
            return true;
        }
        if (layoutQeCulture.hasPendingBindings()) {
            return true;
        }
        if (layoutQeVariety.hasPendingBindings()) {
            return true;
        }
        if (layoutQePredecessor.hasPendingBindings()) {
            return true;
        }
        if (layoutQeCutRate.hasPendingBindings()) {
            return true;
        }
        if (layoutQeSowingDate.hasPendingBindings()) {
            return true;
        }
        if (layoutQeHarvestingDate.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (39 == variableId) {
            setQe((ru.beltarel.agrohistory.obj.QualityEvaluation) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setQe(@Nullable ru.beltarel.agrohistory.obj.QualityEvaluation Qe) {
        this.mQe = Qe;
        synchronized(this) {
            mDirtyFlags |= 0x400L;
        }
        notifyPropertyChanged(39);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        layoutQeCluster.setLifecycleOwner(lifecycleOwner);
        layoutQeLayer.setLifecycleOwner(lifecycleOwner);
        layoutQeRegion.setLifecycleOwner(lifecycleOwner);
        layoutQeCulture.setLifecycleOwner(lifecycleOwner);
        layoutQeVariety.setLifecycleOwner(lifecycleOwner);
        layoutQePredecessor.setLifecycleOwner(lifecycleOwner);
        layoutQeCutRate.setLifecycleOwner(lifecycleOwner);
        layoutQeSowingDate.setLifecycleOwner(lifecycleOwner);
        layoutQeHarvestingDate.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeLayoutQePredecessor((ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutBinding) object, fieldId);
            case 1 :
                return onChangeQeCropfield((androidx.lifecycle.LiveData<ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple>) object, fieldId);
            case 2 :
                return onChangeLayoutQeVariety((ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutBinding) object, fieldId);
            case 3 :
                return onChangeLayoutQeSowingDate((ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutBinding) object, fieldId);
            case 4 :
                return onChangeLayoutQeHarvestingDate((ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutBinding) object, fieldId);
            case 5 :
                return onChangeLayoutQeCulture((ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutBinding) object, fieldId);
            case 6 :
                return onChangeLayoutQeLayer((ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutBinding) object, fieldId);
            case 7 :
                return onChangeLayoutQeCluster((ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutBinding) object, fieldId);
            case 8 :
                return onChangeLayoutQeRegion((ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutBinding) object, fieldId);
            case 9 :
                return onChangeLayoutQeCutRate((ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutBinding) object, fieldId);
        }
        return false;
    }
    /**
     * Runs when the cropfield LiveData emits; only field id 0 is handled. Bit 0x2 lies inside mask
     * 0xc02, so the next pass re-reads the cropfield and refreshes every row plus the field name
     * and area. Author, date and comment are left alone, because those need 0xc00.
     */
    private boolean onChangeQeCropfield(androidx.lifecycle.LiveData<ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple> QeCropfield, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * A row change with field id 0 only sets that row's bit, so hasPendingBindings and
     * requestRebind see work. executeBindings tests none of the row bits itself; it refreshes the
     * rows through executeBindingsOn at its end.
     */
    private boolean onChangeLayoutQeVariety(ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutBinding LayoutQeVariety, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLayoutQeSowingDate(ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutBinding LayoutQeSowingDate, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLayoutQeHarvestingDate(ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutBinding LayoutQeHarvestingDate, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLayoutQeCulture(ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutBinding LayoutQeCulture, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLayoutQeLayer(ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutBinding LayoutQeLayer, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLayoutQeCluster(ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutBinding LayoutQeCluster, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLayoutQeRegion(ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutBinding LayoutQeRegion, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLayoutQeCutRate(ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutBinding LayoutQeCutRate, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    /**
     * The predecessor row uses bit 0x1 because it holds local field id 0; the other rows use 0x4
     * and 0x8 through 0x200.
     */
    private boolean onChangeLayoutQePredecessor(ru.beltarel.agrohistory.databinding.ValueWithTitleLayoutBinding LayoutQePredecessor, int fieldId) {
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
        // Copies and clears the flags under the lock. A change that arrives while this pass runs
        // then sets fresh bits and triggers a later pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        QualityEvaluation qe = mQe;
        // 0xc02 groups the cropfield LiveData bit 0x2, the evaluation bit 0x400 and the
        // full-invalidation bit 0x800; any of them means the cropfield-derived values must be
        // recomputed.
        long qeOrCropfieldDirty = dirtyFlags & 0xc02L;
        // Every local starts as null or false, so a pass with no value bit set reads and writes
        // nothing below except the row bindings.
        java.lang.Double qeCropfieldSquare = null;
        java.lang.String qeCropfieldCultureName = null;
        java.lang.String qeCropfieldClusterName = null;
        java.lang.CharSequence qeCropfieldFormattedName = null;
        java.lang.String qeCropfieldFixedId = null;
        java.lang.Double qeCropfieldCutRate = null;
        java.lang.String qeCropfieldLayerName = null;
        java.lang.String qeCropfieldRegionName = null;
        java.lang.String qeCropfieldVarietyName = null;
        java.lang.String qeCropfieldSowingEndDateString = null;
        java.lang.String qeCropfieldSowingStartDateString = null;
        LocalDate qeDate = null;
        java.lang.CharSequence qeUserName = null;
        java.lang.String qeComment = null;
        boolean squareNull = false;
        boolean cultureNameNull = false;
        boolean clusterNameNull = false;
        boolean formattedNameNull = false;
        boolean varietyNameNull = false;
        boolean layerNameNull = false;
        boolean fixedIdNotNull = false;
        boolean cutRateNotNull = false;
        boolean regionNameNull = false;
        boolean sowingEndDateStringNull = false;
        boolean sowingStartDateStringNull = false;

        if (qeOrCropfieldDirty != 0) {
            // Author, comment and date belong to the evaluation itself, so they are read only for
            // 0x400 or 0x800, never for a cropfield-only change.
            if ((dirtyFlags & 0xc00L) != 0 && qe != null) {
                qeUserName = qe.getUserName();
                qeComment = qe.comment;
                qeDate = qe.getDate();
            }
            // The LiveData is re-registered on every value pass, replacing any earlier observer
            // under field id 1. A null evaluation passes null here, which stops observing the
            // previous cropfield.
            LiveData<CropfieldWithStyleSimple> qeCropfieldLiveData = null;
            if (qe != null) {
                qeCropfieldLiveData = qe.getCropfield();
            }
            updateLiveDataRegistration(1, qeCropfieldLiveData);
            CropfieldWithStyleSimple qeCropfield = null;
            // getValue() stays null until the LiveData holds a value. Until the first emission
            // sets 0x2, every row therefore shows its placeholder.
            if (qeCropfieldLiveData != null) {
                qeCropfield = qeCropfieldLiveData.getValue();
            }
            LocalDate qeCropfieldSowingEndDate = null;
            LocalDate qeCropfieldSowingStartDate = null;
            if (qeCropfield != null) {
                qeCropfieldSquare = qeCropfield.square;
                qeCropfieldCultureName = qeCropfield.cultureName;
                qeCropfieldClusterName = qeCropfield.clusterName;
                qeCropfieldFormattedName = qeCropfield.getFormattedName();
                qeCropfieldVarietyName = qeCropfield.varietyName;
                qeCropfieldSowingEndDate = qeCropfield.getSowingEndDate();
                qeCropfieldSowingStartDate = qeCropfield.getSowingStartDate();
                qeCropfieldLayerName = qeCropfield.layerName;
                qeCropfieldFixedId = qeCropfield.fixedId;
                qeCropfieldCutRate = qeCropfield.cutRate;
                qeCropfieldRegionName = qeCropfield.regionName;
            }
            // Each null test is taken once and reused below, both to pick a branch bit and to
            // decide on a placeholder.
            squareNull = qeCropfieldSquare == null;
            cultureNameNull = qeCropfieldCultureName == null;
            clusterNameNull = qeCropfieldClusterName == null;
            formattedNameNull = qeCropfieldFormattedName == null;
            varietyNameNull = qeCropfieldVarietyName == null;
            qeCropfieldSowingEndDateString = UKt.toDateString(qeCropfieldSowingEndDate);
            qeCropfieldSowingStartDateString = UKt.toDateString(qeCropfieldSowingStartDate);
            layerNameNull = qeCropfieldLayerName == null;
            fixedIdNotNull = qeCropfieldFixedId != null;
            cutRateNotNull = qeCropfieldCutRate != null;
            regionNameNull = qeCropfieldRegionName == null;
            if (qeOrCropfieldDirty != 0) {
                // Bits from 0x1000 upward only record which branch each value takes in this pass;
                // they live in the local copy and never reach mDirtyFlags. For example, a null
                // area adds 0x20000 and a present one adds 0x10000.
                dirtyFlags |= squareNull ? 0x20000L : 0x10000L;
            }
            if ((dirtyFlags & 0xc02L) != 0) {
                dirtyFlags |= cultureNameNull ? 0x200000000L : 0x100000000L;
            }
            if ((dirtyFlags & 0xc02L) != 0) {
                dirtyFlags |= clusterNameNull ? 0x20000000L : 0x10000000L;
            }
            if ((dirtyFlags & 0xc02L) != 0) {
                dirtyFlags |= formattedNameNull ? 0x2000L : 0x1000L;
            }
            if ((dirtyFlags & 0xc02L) != 0) {
                dirtyFlags |= varietyNameNull ? 0x8000L : 0x4000L;
            }
            if ((dirtyFlags & 0xc02L) != 0) {
                dirtyFlags |= layerNameNull ? 0x80000L : 0x40000L;
            }
            if ((dirtyFlags & 0xc02L) != 0) {
                // fixedId decides the predecessor row. When it is present, 0x800000 enables the
                // qe.getPredecessor lookup further down; when it is absent, 0x400000 is set.
                if (fixedIdNotNull) {
                    dirtyFlags |= 0x800000L;
                }
                else {
                    dirtyFlags |= 0x400000L;
                }
            }
            if ((dirtyFlags & 0xc02L) != 0) {
                // A present cutRate sets 0x8000000, the only bit that lets the numeric cut rate be
                // formatted below; an absent one sets 0x4000000.
                if (cutRateNotNull) {
                    dirtyFlags |= 0x8000000L;
                }
                else {
                    dirtyFlags |= 0x4000000L;
                }
            }
            if ((dirtyFlags & 0xc02L) != 0) {
                dirtyFlags |= regionNameNull ? 0x80000000L : 0x40000000L;
            }
            // The date strings are null-tested after UKt.toDateString has run, so whatever
            // toDateString returns for a missing date decides whether the placeholder appears.
            sowingEndDateStringNull = qeCropfieldSowingEndDateString == null;
            sowingStartDateStringNull = qeCropfieldSowingStartDateString == null;
            if ((dirtyFlags & 0xc02L) != 0) {
                dirtyFlags |= sowingEndDateStringNull ? 0x2000000L : 0x1000000L;
            }
            if ((dirtyFlags & 0xc02L) != 0) {
                dirtyFlags |= sowingStartDateStringNull ? 0x200000L : 0x100000L;
            }
        }
        // Re-reads the same mask after the branch bits were added. Those bits all sit at 0x1000 or
        // above and never overlap 0xc02, so the result equals qeOrCropfieldDirty.
        long valuesDirty = dirtyFlags & 0xc02L;
        java.lang.String harvestingDateValue = null;
        java.lang.String squareString = null;
        if (valuesDirty != 0) {
            // A missing field name becomes "?". Each missing name below becomes the
            // not_specified_male, not_specified_female or not_specified_neutral string chosen for
            // that row.
            if (formattedNameNull) {
                qeCropfieldFormattedName = "?";
            }
            if (varietyNameNull) {
                qeCropfieldVarietyName = getRoot().getResources().getString(R.string.not_specified_male);
            }
            // A missing area is passed on as 0.0 and formatted like any other area, not replaced
            // by a placeholder.
            double square = squareNull ? 0.0 : qeCropfieldSquare.doubleValue();
            if (layerNameNull) {
                qeCropfieldLayerName = getRoot().getResources().getString(R.string.not_specified_male);
            }
            if (sowingStartDateStringNull) {
                qeCropfieldSowingStartDateString = getRoot().getResources().getString(R.string.not_specified_neutral);
            }
            // The harvesting-date row takes the cropfield's sowing end date, falling back to
            // not_specified_neutral.
            harvestingDateValue = sowingEndDateStringNull ? getRoot().getResources().getString(R.string.not_specified_neutral) : qeCropfieldSowingEndDateString;
            if (clusterNameNull) {
                qeCropfieldClusterName = getRoot().getResources().getString(R.string.not_specified_male);
            }
            if (regionNameNull) {
                qeCropfieldRegionName = getRoot().getResources().getString(R.string.not_specified_male);
            }
            if (cultureNameNull) {
                qeCropfieldCultureName = getRoot().getResources().getString(R.string.not_specified_female);
            }
            // The area goes through UKt.toStrNoTrailingZeroes with the pattern "%.2f".
            squareString = UKt.toStrNoTrailingZeroes(square, "%.2f");
        }
        java.lang.String cutRateString = null;
        // Example: a cutRate of 1.5 sets 0x8000000 and is formatted here. A null cutRate leaves
        // cutRateString null, and it is replaced by not_specified_female below. safeUnbox turns
        // the Double into a primitive double for the formatter.
        if ((dirtyFlags & 0x8000000L) != 0) {
            cutRateString = UKt.toStrNoTrailingZeroes(ViewDataBinding.safeUnbox(qeCropfieldCutRate), "%.2f");
        }
        // Looked up from the evaluation by the cropfield's fixedId, only when 0x800000 recorded a
        // present fixedId. Otherwise the row gets "..." below.
        java.lang.String qePredecessor = (dirtyFlags & 0x800000L) != 0 && qe != null ? qe.getPredecessor(qeCropfieldFixedId) : null;
        if (valuesDirty != 0) {
            if (!fixedIdNotNull) {
                qePredecessor = "...";
            }
            if (!cutRateNotNull) {
                cutRateString = getRoot().getResources().getString(R.string.not_specified_female);
            }
        } else {
            // With no value bit set, both are cleared, and the setValue calls below are skipped as
            // well.
            qePredecessor = null;
            cutRateString = null;
        }
        // Evaluation-level views (comment text, author and date) are refreshed on setQe or
        // invalidateAll.
        if ((dirtyFlags & 0xc00L) != 0) {
            TextViewBindingAdapter.setText(this.edtQeComment, qeComment);
            TextViewBindingAdapter.setText(this.tvQeAuthor, qeUserName);
            UKt.setDateToTextView(this.tvQeDate, qeDate, null, null);
        }
        // Constant work, done only on full invalidation: the comment EditText gets a text watcher
        // that reports to the inverse listener, and each row gets its title string.
        if ((dirtyFlags & 0x800L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.edtQeComment, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, edtQeCommentandroidTextAttrChanged);
            this.layoutQeCluster.setTitle(getRoot().getResources().getString(R.string.qe_cluster));
            this.layoutQeCulture.setTitle(getRoot().getResources().getString(R.string.qe_culture));
            this.layoutQeCutRate.setTitle(getRoot().getResources().getString(R.string.qe_cut_rate));
            this.layoutQeHarvestingDate.setTitle(getRoot().getResources().getString(R.string.qe_date_sowing_end));
            this.layoutQeLayer.setTitle(getRoot().getResources().getString(R.string.qe_layer));
            this.layoutQePredecessor.setTitle(getRoot().getResources().getString(R.string.qe_predecessor));
            this.layoutQeRegion.setTitle(getRoot().getResources().getString(R.string.qe_region));
            this.layoutQeSowingDate.setTitle(getRoot().getResources().getString(R.string.qe_date_sowing_begin));
            this.layoutQeVariety.setTitle(getRoot().getResources().getString(R.string.qe_variety));
        }
        // Pushes the computed values into the rows and into the field-name and area TextViews; a
        // cropfield-only change reaches this through bit 0x2.
        if (valuesDirty != 0) {
                this.layoutQeCluster.setValue(qeCropfieldClusterName);
                this.layoutQeCulture.setValue(qeCropfieldCultureName);
                this.layoutQeCutRate.setValue(cutRateString);
                this.layoutQeHarvestingDate.setValue(harvestingDateValue);
                this.layoutQeLayer.setValue(qeCropfieldLayerName);
                this.layoutQePredecessor.setValue(qePredecessor);
                this.layoutQeRegion.setValue(qeCropfieldRegionName);
                this.layoutQeSowingDate.setValue(qeCropfieldSowingStartDateString);
                this.layoutQeVariety.setValue(qeCropfieldVarietyName);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvQeField, qeCropfieldFormattedName);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvQeSquare, squareString);
        }
        // Each row binding then runs its own pending bindings in this same pass, so the values and
        // titles just set appear together. This step runs on every pass, including those triggered
        // only by a row's own bit.
        executeBindingsOn(layoutQeCluster);
        executeBindingsOn(layoutQeLayer);
        executeBindingsOn(layoutQeRegion);
        executeBindingsOn(layoutQeCulture);
        executeBindingsOn(layoutQeVariety);
        executeBindingsOn(layoutQePredecessor);
        executeBindingsOn(layoutQeCutRate);
        executeBindingsOn(layoutQeSowingDate);
        executeBindingsOn(layoutQeHarvestingDate);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
