/*
 * Concrete binding for a quality evaluation row. The constructor collects the layout's views into
 * an array through mapBindings, passes them to the base class and marks everything dirty, so the
 * first pass writes every view. setQe stores the item, sets dirty bit 0x1 and requests a rebind.
 * executeBindings later takes and clears the dirty bits, reads each value from the item once,
 * derives the date strings and counter visibility, and writes them into the views. mDirtyFlags is
 * the state shared by the setter side and the binding pass, and every read or write of it in the
 * shown methods happens inside synchronized(this).
 */
package ru.beltarel.agrohistory.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.beltarel.agrohistory.R;

public class QualityEvaluationListItemBindingImpl extends QualityEvaluationListItemBinding {

    /**
     * No included layouts, so mapBindings gets null here.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots in the bindings array for views found by id instead of by tag; flow6
     * goes to slot 11.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.flow6, 11);
    }

    public QualityEvaluationListItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Array size 12 covers slots 0 to 11, slot 11 being the highest, used by flow6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private QualityEvaluationListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order is 0 container, 1 date, 2 cropfield name, 3 user name, 4 agroper name, 5
        // agroper dates, 6 result, 7 and 8 photo and video icons, 9 and 10 photo and video counts,
        // 11 flow6. The local field count of 0 means no observable fields are tracked, which
        // matches onFieldChange always returning false.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.helper.widget.Flow) bindings[11]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (ru.beltarel.agrohistory.commons.OutlineTextView) bindings[9]
            , (ru.beltarel.agrohistory.commons.OutlineTextView) bindings[10]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[3]
            );
        // Each view found through its tag has that tag reset to null; flow6 was found by id and is
        // left alone.
        this.ivQeListItemPhotos.setTag(null);
        this.ivQeListItemVideos.setTag(null);
        this.qualityContainer.setTag(null);
        this.tvQeAgroperDates.setTag(null);
        this.tvQeAgroperName.setTag(null);
        this.tvQeCropfieldName.setTag(null);
        this.tvQeDate.setTag(null);
        this.tvQeListItemPhotosCount.setTag(null);
        this.tvQeListItemVideosCount.setTag(null);
        this.tvQeResult.setTag(null);
        this.tvQeUserName.setTag(null);
        // Records this binding on the root view so that the root can later be mapped back to it.
        setRootTag(root);
        // Forces a first full pass even if setQe is never called: with a null item, the texts
        // become null and both counters become GONE.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so a pending 0x1 bit is dropped; no update is lost,
                // because the 0x3 mask in executeBindings accepts either bit.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value counts, including the initial all-ones value before the first
            // pass.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 39 is the same id that setQe passes to notifyPropertyChanged; any other id returns
        // false, so the caller knows the variable was not taken.
        if (39 == variableId) {
            setQe((ru.beltarel.agrohistory.obj.QualityEvaluationVisualData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setQe(@Nullable ru.beltarel.agrohistory.obj.QualityEvaluationVisualData Qe) {
        // The field is written outside the lock, and only the dirty bit is set under it.
        this.mQe = Qe;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies listeners registered for property id 39 before the rebind is requested.
        notifyPropertyChanged(39);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no field change ever causes a rebind.
        return false;
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void executeBindings() {
        // The bits are copied and cleared in one locked step, so a setQe that arrives during this
        // pass sets a fresh bit and triggers another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.time.LocalDate qeDateStart = null;
        int qeVideosCount = 0;
        java.time.LocalDate qeDate = null;
        int qePhotosCount = 0;
        boolean qeIsVideosCounterVisible = false;
        boolean qeIsPhotosCounterVisible = false;
        java.lang.String qeCropfieldName = null;
        // mQe is read once, so every value below comes from the same item even if setQe runs
        // concurrently.
        ru.beltarel.agrohistory.obj.QualityEvaluationVisualData qe = mQe;
        java.lang.String qeUserName = null;
        java.time.LocalDate qeDateEnd = null;
        java.lang.CharSequence qeVideosCountText = null;
        int videosVisibility = 0;
        int photosVisibility = 0;
        java.lang.CharSequence qeResultText = null;
        ru.beltarel.agrohistory.obj.Agroper qeAgroper = null;
        java.lang.CharSequence qePhotosCountText = null;
        java.lang.String qeAgroperDates = null;
        java.lang.String qeDateToDateString = null;
        java.lang.CharSequence qeAgroperNameWithSquare = null;

        // Runs only if the item changed (0x1) or everything was invalidated (0x2); otherwise
        // nothing is recomputed or written.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null item, every local keeps its default: null texts, null dates, null
                // agroper and counts of 0.
                if (qe != null) {
                    // read qe.agroperDateStart
                    qeDateStart = qe.getAgroperDateStart();
                    // read qe.videosCount
                    qeVideosCount = qe.getVideosCount();
                    // read qe.cropfieldName
                    qeCropfieldName = qe.cropfieldName;
                    // read qe.agroper
                    qeAgroper = qe.getAgroper();
                    // read qe.videosCountText
                    qeVideosCountText = qe.getVideosCountText();
                    // read qe.resultText
                    qeResultText = qe.getResultText();
                    // read qe.date
                    qeDate = qe.getDate();
                    // read qe.photosCount
                    qePhotosCount = qe.getPhotosCount();
                    // read qe.userName
                    qeUserName = qe.userName;
                    // read qe.photosCountText
                    qePhotosCountText = qe.getPhotosCountText();
                    // read qe.agroperDateEnd
                    qeDateEnd = qe.getAgroperDateEnd();
                }


                // read qe.agroperDateStart.toDateString()
                qeAgroperDates = ru.beltarel.agrohistory.util.UKt.toDateString(qeDateStart);
                // read qe.videosCount > 0
                qeIsVideosCounterVisible = (qeVideosCount) > (0);
                // read qe.date.toDateString()
                qeDateToDateString = ru.beltarel.agrohistory.util.UKt.toDateString(qeDate);
                // read qe.photosCount > 0
                qeIsPhotosCounterVisible = (qePhotosCount) > (0);
                // read qe.agroperDateEnd.toDateString()
                java.lang.String qeAgroperDateEndToDateString = ru.beltarel.agrohistory.util.UKt.toDateString(qeDateEnd);
            // Records which branch of the videos counter test was taken (0x8 shown, 0x4 hidden,
            // per the flag mapping below); the bits go only into the local copy.
            if((dirtyFlags & 0x3L) != 0) {
                if(qeIsVideosCounterVisible) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
            // Same for photos: 0x20 shown, 0x10 hidden.
            if((dirtyFlags & 0x3L) != 0) {
                if(qeIsPhotosCounterVisible) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
                // The agroper name stays null when the item is null or has no agroper.
                if (qeAgroper != null) {
                    // read qe.agroper.nameWithSquare
                    qeAgroperNameWithSquare = qeAgroper.getNameWithSquare();
                }
                // read qe.videosCount > 0 ? View.VISIBLE : View.GONE
                videosVisibility = ((qeIsVideosCounterVisible) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read qe.photosCount > 0 ? View.VISIBLE : View.GONE
                photosVisibility = ((qeIsPhotosCounterVisible) ? (android.view.View.VISIBLE) : (android.view.View.GONE));

                // Fills the agroper_dates string resource with the start and end date strings as
                // its two arguments; qeAgroperDates held the start string until now and is
                // replaced by the formatted result.
                qeAgroperDates = tvQeAgroperDates.getResources().getString(R.string.agroper_dates, qeAgroperDates, qeAgroperDateEndToDateString);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // One visibility value drives both the icon and its count text; for example
            // photosCount 3 gives VISIBLE to both, while 0 gives GONE to both.
            this.ivQeListItemPhotos.setVisibility(photosVisibility);
            this.ivQeListItemVideos.setVisibility(videosVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvQeAgroperDates, qeAgroperDates);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvQeAgroperName, qeAgroperNameWithSquare);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvQeCropfieldName, qeCropfieldName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvQeDate, qeDateToDateString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvQeListItemPhotosCount, qePhotosCountText);
            this.tvQeListItemPhotosCount.setVisibility(photosVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvQeListItemVideosCount, qeVideosCountText);
            this.tvQeListItemVideosCount.setVisibility(videosVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvQeResult, qeResultText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvQeUserName, qeUserName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): Qe
        flag 1 (0x2L): null
        flag 2 (0x4L): qe.videosCount > 0 is false
        flag 3 (0x8L): qe.videosCount > 0 is true
        flag 4 (0x10L): qe.photosCount > 0 is false
        flag 5 (0x20L): qe.photosCount > 0 is true
    flag mapping end*/
}
