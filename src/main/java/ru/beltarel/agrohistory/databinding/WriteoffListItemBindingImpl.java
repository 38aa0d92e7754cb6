/*
 * Binds a WriteoffVisualData to a write-off list row. It fills the name, creator, field,
 * responsible-person and note texts, shows or hides the approved, field, person, note and
 * components views, and makes the whole row clickable. setWriteoff sets dirty bit 0x1 and asks for
 * a rebind. executeBindings snapshots and clears the flags under the lock, reads the data once,
 * derives each text and visibility from that read, and writes them to the views. A click on the
 * root goes through mCallback1 to _internalCallbackOnClick, which passes the current data to its
 * own onWriteoffListItemClick.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;

public class WriteoffListItemBindingImpl extends WriteoffListItemBinding implements ru.beltarel.agrohistory.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // The RecyclerView has no bound expression, so it is found by ID and placed in slot 8;
        // slot 0 holds the root and slots 1 to 7 the bound text views.
        sViewsWithIds.put(R.id.rvWriteoffListResources, 8);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    public WriteoffListItemBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The slot count is 9: the root, the seven text views and the RecyclerView.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private WriteoffListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot numbers do not follow the parameter order; for example, slot 7 goes to the Frp view
        // and slot 5 to ShowComponents, so each cast must stay paired with the view that its slot
        // holds.
        super(bindingComponent, root, 0
            , (androidx.recyclerview.widget.RecyclerView) bindings[8]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[5]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvWriteoffListApproved.setTag(null);
        this.tvWriteoffListCreatorFullName.setTag(null);
        this.tvWriteoffListField.setTag(null);
        this.tvWriteoffListFrp.setTag(null);
        this.tvWriteoffListName.setTag(null);
        this.tvWriteoffListNote.setTag(null);
        this.tvWriteoffListShowComponents.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new ru.beltarel.agrohistory.generated.callback.OnClickListener(this, 1);
        // Runs after mCallback1 is created, so the first pass, which has flag 0x2, attaches the
        // listener to the root; passes triggered only by setWriteoff leave the listener as it is.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces any pending bits with 0x2, which falls inside the 0x3 data mask and is
                // also the only bit that attaches the click listener.
                mDirtyFlags = 0x2L;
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
        // Only id 54 is accepted; its value must be a WriteoffVisualData or null or the cast
        // throws, and any other id returns false.
        if (54 == variableId) {
            setWriteoff((ru.beltarel.agrohistory.obj.WriteoffVisualData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setWriteoff(@Nullable ru.beltarel.agrohistory.obj.WriteoffVisualData Writeoff) {
        this.mWriteoff = Writeoff;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers are told about the same id 54 that setVariable matches.
        notifyPropertyChanged(54);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No field inside the data object is observed, so edits to it leave the row stale until
        // setWriteoff is called again.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshotting and zeroing the flags under the lock keeps bits set by a concurrent
            // setter for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ru.beltarel.agrohistory.obj.WriteoffVisualData writeoff = mWriteoff;
        java.lang.CharSequence fieldText = null;
        java.lang.CharSequence writeoffFrpFullNameFormatted = null;
        // The int defaults of 0 equal View.VISIBLE, but each visibility is reassigned inside the
        // 0x3 block before it is used.
        int approvedVisibility = 0;
        java.lang.CharSequence noteText = null;
        java.lang.CharSequence creatorText = null;
        java.lang.String writeoffNote = null;
        boolean writeoffNoteIsBlank = false;
        boolean writeoffIsApproved = false;
        boolean writeoffNoteIsNull = false;
        boolean writeoffNoteHidden = false;
        java.lang.String writeoffCropfieldName = null;
        int noteVisibility = 0;
        int frpVisibility = 0;
        int showComponentsVisibility = 0;
        int fieldVisibility = 0;
        boolean writeoffFrpFullNameIsNull = false;
        boolean writeoffCropfieldNameIsNull = false;
        boolean writeoffAllResourcesIsEmpty = false;
        java.lang.CharSequence writeoffCreatorFullNameFormatted = null;
        java.lang.String writeoffFinanciallyResponsiblePersonFullName = null;
        java.util.List<ru.beltarel.agrohistory.obj.CombinationResource> writeoffAllResources = null;
        java.lang.String writeoffName = null;
        java.lang.CharSequence frpText = null;

        // 0x3 covers both the data bit and the full-rebind bit, so either a new writeoff or
        // invalidateAll recomputes every text and visibility together.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null writeoff, the strings and the list stay null and isApproved stays
                // false, so the approved, field and person views and the note become GONE.
                if (writeoff != null) {
                    // read writeoff.cropfieldName
                    writeoffCropfieldName = writeoff.cropfieldName;
                    // read writeoff.getFrpFullNameFormatted()
                    writeoffFrpFullNameFormatted = writeoff.getFrpFullNameFormatted();
                    // read writeoff.isApproved
                    writeoffIsApproved = writeoff.isApproved;
                    // read writeoff.note
                    writeoffNote = writeoff.note;
                    // read writeoff.getCreatorFullNameFormatted()
                    writeoffCreatorFullNameFormatted = writeoff.getCreatorFullNameFormatted();
                    // read writeoff.financiallyResponsiblePersonFullName
                    writeoffFinanciallyResponsiblePersonFullName = writeoff.financiallyResponsiblePersonFullName;
                    // read writeoff.getName()
                    writeoffName = writeoff.getName();
                    // read writeoff.getAllResources()
                    writeoffAllResources = writeoff.getAllResources();
                }
            if((dirtyFlags & 0x3L) != 0) {
                if(writeoffIsApproved) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }


                // Each label string is fetched from the resources of the view it will fill, and
                // the value passed with it may be null.
                fieldText = ru.beltarel.agrohistory.util.UKt.twoColoredParamValue(tvWriteoffListField.getResources().getString(R.string.writeoff_info_field), writeoffCropfieldName);
                writeoffCropfieldNameIsNull = (writeoffCropfieldName) == (null);
                // The person text comes from getFrpFullNameFormatted, but its visibility is
                // decided below by the raw financiallyResponsiblePersonFullName field.
                frpText = ru.beltarel.agrohistory.util.UKt.twoColoredParamValue(tvWriteoffListFrp.getResources().getString(R.string.financially_responsible_person), writeoffFrpFullNameFormatted);
                // read writeoff.isApproved ? View.VISIBLE : View.GONE
                approvedVisibility = ((writeoffIsApproved) ? (View.VISIBLE) : (View.GONE));
                // Only the note uses the longer twoColoredParamValue overload, passing
                // R.color.colorAccent and a trailing null.
                noteText = ru.beltarel.agrohistory.util.UKt.twoColoredParamValue(tvWriteoffListNote.getResources().getString(R.string.writeoff_info_note), R.color.colorAccent, writeoffNote, null);
                writeoffNoteIsNull = (writeoffNote) == (null);
                creatorText = ru.beltarel.agrohistory.util.UKt.twoColoredParamValue(tvWriteoffListCreatorFullName.getResources().getString(R.string.writeoff_info_creator), writeoffCreatorFullNameFormatted);
                writeoffFrpFullNameIsNull = (writeoffFinanciallyResponsiblePersonFullName) == (null);

            if((dirtyFlags & 0x3L) != 0) {
                if(writeoffCropfieldNameIsNull) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
            // Bit 0x10 is set exactly when the note is non-null; it gates the isBlank call below,
            // so a null note is never dereferenced.
            if((dirtyFlags & 0x3L) != 0) {
                if(writeoffNoteIsNull) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(writeoffFrpFullNameIsNull) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }
                // read writeoff.getAllResources().isEmpty()
                if (writeoffAllResources != null) {
                    // A null list skips this check and leaves the empty flag false, so the
                    // components view counts as non-empty and stays VISIBLE.
                    writeoffAllResourcesIsEmpty = writeoffAllResources.isEmpty();
                }
            if((dirtyFlags & 0x3L) != 0) {
                if(writeoffAllResourcesIsEmpty) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }


                // read (writeoff.cropfieldName) == (null) ? View.GONE : View.VISIBLE
                fieldVisibility = ((writeoffCropfieldNameIsNull) ? (View.GONE) : (View.VISIBLE));
                // read (writeoff.financiallyResponsiblePersonFullName) == (null) ? View.GONE : View.VISIBLE
                frpVisibility = ((writeoffFrpFullNameIsNull) ? (View.GONE) : (View.VISIBLE));
                // read writeoff.getAllResources().isEmpty() ? View.GONE : View.VISIBLE
                showComponentsVisibility = ((writeoffAllResourcesIsEmpty) ? (View.GONE) : (View.VISIBLE));
        }
        // the note is only checked for blankness when it is not null
        if ((dirtyFlags & 0x10L) != 0) {

                // isBlank is true for empty or whitespace-only text, so a note of "  " is hidden
                // just as a null note is.
                if (writeoffNote != null) {
                    // read writeoff.note.isBlank()
                    writeoffNoteIsBlank = writeoffNote.isBlank();
                }
        }

        // The null test short-circuits: a null note gives hidden true without reading the blank
        // flag. For example, note "Seed" sets 0x10, isBlank is false, hidden is false and the note
        // is VISIBLE, while a null note sets 0x20 and ends GONE.
        if ((dirtyFlags & 0x3L) != 0) {

                // read (writeoff.note) == (null) || writeoff.note.isBlank()
                writeoffNoteHidden = ((writeoffNoteIsNull) ? (true) : (writeoffNoteIsBlank));
            if((dirtyFlags & 0x3L) != 0) {
                if(writeoffNoteHidden) {
                        dirtyFlags |= 0x2000L;
                }
                else {
                        dirtyFlags |= 0x1000L;
                }
            }


                // read ((writeoff.note) == (null) || writeoff.note.isBlank()) ? View.GONE : View.VISIBLE
                noteVisibility = ((writeoffNoteHidden) ? (View.GONE) : (View.VISIBLE));
        }

        // All texts and visibilities are written together whenever the data or a full rebind is
        // pending; a null text clears its view.
        if ((dirtyFlags & 0x3L) != 0) {

            this.tvWriteoffListApproved.setVisibility(approvedVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvWriteoffListCreatorFullName, creatorText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvWriteoffListField, fieldText);
            this.tvWriteoffListField.setVisibility(fieldVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvWriteoffListFrp, frpText);
            this.tvWriteoffListFrp.setVisibility(frpVisibility);
            // The name is written as a plain string with no label, unlike the other texts.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvWriteoffListName, writeoffName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvWriteoffListNote, noteText);
            this.tvWriteoffListNote.setVisibility(noteVisibility);
            this.tvWriteoffListShowComponents.setVisibility(showComponentsVisibility);
        }
        // The click listener does not depend on the data, so only a full rebind attaches it, and
        // setWriteoff alone skips this step.
        if ((dirtyFlags & 0x2L) != 0) {

            this.mboundView0.setOnClickListener(mCallback1);
        }
    }
    /**
     * Called through mCallback1, the only callback, which was created with source id 1, so
     * sourceId is not checked.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // writeoff != null
        boolean writeoffJavaLangObjectNull = false;
        // Reads the data at click time rather than at bind time, so a later setWriteoff changes
        // what the click passes on.
        ru.beltarel.agrohistory.obj.WriteoffVisualData writeoff = mWriteoff;



        // True when writeoff is non-null, so a click on a row with no data does nothing.
        writeoffJavaLangObjectNull = (writeoff) != (null);
        if (writeoffJavaLangObjectNull) {


            // The data object receives itself as the argument.
            writeoff.onWriteoffListItemClick(writeoff);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): writeoff
        flag 1 (0x2L): null
        flag 2 (0x4L): writeoff.cropfieldName == null ? View.GONE : View.VISIBLE (visible)
        flag 3 (0x8L): writeoff.cropfieldName == null ? View.GONE : View.VISIBLE (gone)
        flag 4 (0x10L): writeoff.note == null (false)
        flag 5 (0x20L): writeoff.note == null (true)
        flag 6 (0x40L): writeoff.isApproved ? View.VISIBLE : View.GONE (gone)
        flag 7 (0x80L): writeoff.isApproved ? View.VISIBLE : View.GONE (visible)
        flag 8 (0x100L): writeoff.financiallyResponsiblePersonFullName == null ? View.GONE : View.VISIBLE (visible)
        flag 9 (0x200L): writeoff.financiallyResponsiblePersonFullName == null ? View.GONE : View.VISIBLE (gone)
        flag 10 (0x400L): writeoff.getAllResources().isEmpty() ? View.GONE : View.VISIBLE (visible)
        flag 11 (0x800L): writeoff.getAllResources().isEmpty() ? View.GONE : View.VISIBLE (gone)
        flag 12 (0x1000L): note hidden ? View.GONE : View.VISIBLE (visible)
        flag 13 (0x2000L): note hidden ? View.GONE : View.VISIBLE (gone)
    flag mapping end*/
}
