/*
 * Concrete binding for fitan_param_layout. It maps the view tree once, then copies param's fields
 * and the isEdit flag into the text, checked, enabled and visibility state of the views. It also
 * writes edits in the value text field back into param. setParam and setIsEdit set bits 0x1 and
 * 0x2 in a dirty mask and request a rebind. executeBindings takes and clears that mask, then
 * derives each visibility from param's flat type, image list and photo availability combined with
 * isEdit. Higher bits exist only in the local copy of the mask and steer which intermediate values
 * get computed.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;

public class FitanParamLayoutBindingImpl extends FitanParamLayoutBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Views that have an id but no binding expression go to slots 10 and 11 of the array that
     * mapBindings fills. The private constructor reads those slots as fitanParamLayout and
     * guideline14.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.fitanParamLayout, 10);
        sViewsWithIds.put(R.id.guideline14, 11);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // listeners
    private InverseBindingListener edtFitanParamValueandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of param.getLocalizedValue()
            //         is param.setLocalizedValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(edtFitanParamValue);
            // localize variables for thread safety
            // param != null
            boolean paramJavaLangObjectNull = false;
            // param
            ru.beltarel.agrohistory.obj.FitanParamWithValue param = mParam;



            paramJavaLangObjectNull = (param) != (null);
            if (paramJavaLangObjectNull) {




                param.setLocalizedValue(((java.lang.String) (callbackArg_0)));
            }
        }
    };

    public FitanParamLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root and fills a 12-slot array with the views. The private constructor
        // then casts each slot to its field type.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private FitanParamLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no observable fields are watched, which is why
        // onFieldChange always returns false.
        super(bindingComponent, root, 0
            , (android.widget.CheckBox) bindings[8]
            , (android.widget.EditText) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[10]
            , (androidx.constraintlayout.widget.Guideline) bindings[11]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[5]
            , (androidx.recyclerview.widget.RecyclerView) bindings[9]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            );
        // Clears the tag each mapped view carried, now that the array is filled.
        this.cbFitanParamCheckBox.setTag(null);
        this.edtFitanParamValue.setTag(null);
        this.ivFitanParamAddPhoto.setTag(null);
        this.linearLayout3.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.rvFitanParamPhotos.setTag(null);
        this.tvFitanParamDate.setTag(null);
        this.tvFitanParamTime.setTag(null);
        this.tvFitanParamTitle.setTag(null);
        this.tvFitanParamValue.setTag(null);
        // Ties root to this binding so the binding can later be found from its root view.
        setRootTag(root);
        // Sets bit 0x4 so the first executeBindings writes every view value and registers the text
        // watcher.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The mask is replaced, not ORed. Bit 0x4 alone covers every branch, because each
                // test in executeBindings that checks 0x1 or 0x2 uses mask 0x5, 0x6 or 0x7, and
                // those masks include 0x4.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a rebind is still queued; executeBindings resets the mask to 0.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 38 and 30 route to the two typed setters. Any other id changes nothing and returns
        // false. A value of the wrong type throws ClassCastException at the cast.
        if (38 == variableId) {
            setParam((ru.beltarel.agrohistory.obj.FitanParamWithValue) variable);
        }
        else if (30 == variableId) {
            setIsEdit((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setParam(@Nullable ru.beltarel.agrohistory.obj.FitanParamWithValue Param) {
        // Only the dirty bit is guarded by the lock. Bit 0x1 makes the next executeBindings reread
        // every param property. notifyPropertyChanged(38) informs listeners, and requestRebind
        // schedules the view update.
        this.mParam = Param;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(38);
        super.requestRebind();
    }
    @Override
    public void setIsEdit(@Nullable java.lang.Boolean IsEdit) {
        // Bit 0x2 alone reruns only the isEdit-dependent writes: the checkbox enabled state and
        // the four visibilities at the end, not the texts.
        this.mIsEdit = IsEdit;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The mask is taken and zeroed under the lock, so a setter that runs during this pass
        // marks a new pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ru.beltarel.agrohistory.obj.FitanParamWithValue param = mParam;
        java.lang.Boolean isEdit = mIsEdit;
        int paramFlatType = 0;
        java.lang.String paramLocalizedValue = null;
        java.lang.CharSequence paramFormattedName = null;
        java.lang.CharSequence paramValueToDisplay = null;
        java.lang.String paramTime = null;
        java.lang.String paramDate = null;
        boolean paramChecked = false;
        boolean paramEditingEnabled = false;
        boolean paramFlatTypeEquals8 = false;
        boolean paramPhotoUnavailable = false;
        boolean isEditValue = false;
        int cbFitanParamCheckBoxVisibility = 0;
        int rvFitanParamPhotosVisibility = 0;

        if ((dirtyFlags & 0x7L) != 0) {
            // Param properties are read only when param changed or everything was invalidated. On
            // an isEdit-only change paramFlatType stays 0 here and is reread further down where it
            // is needed.
            if ((dirtyFlags & 0x5L) != 0) {
                boolean paramEditingDisabled = false;
                java.util.ArrayList<ru.beltarel.agrohistory.util.ImageInfo> paramImages = null;
                boolean paramImagesEmpty = false;

                // With a null param each value keeps its default: null texts, flat type 0,
                // unchecked, and editing enabled.
                if (param != null) {
                    paramFormattedName = param.getFormattedName();
                    paramEditingDisabled = param.getEditingDisabled();
                    paramValueToDisplay = param.getValueToDisplay();
                    paramTime = param.getTime();
                    paramDate = param.getDate();
                    paramFlatType = param.getFlatType();
                    paramLocalizedValue = param.getLocalizedValue();
                    paramChecked = param.getChecked();
                    paramImages = param.getImages();
                }
                // read !param.editingDisabled
                paramEditingEnabled = !paramEditingDisabled;
                // read param.flatType == 8
                paramFlatTypeEquals8 = paramFlatType == 8;
                if ((dirtyFlags & 0x5L) != 0) {
                    if (paramFlatTypeEquals8) {
                            dirtyFlags |= 0x1000000L;
                    }
                    else {
                            dirtyFlags |= 0x800000L;
                    }
                }
                // A null image list leaves paramImagesEmpty false, so the photo list stays
                // VISIBLE. Only a non-null empty list hides it.
                if (paramImages != null) {
                    // read param.images.isEmpty()
                    paramImagesEmpty = paramImages.isEmpty();
                }
                if ((dirtyFlags & 0x5L) != 0) {
                    if (paramImagesEmpty) {
                            dirtyFlags |= 0x40000L;
                    }
                    else {
                            dirtyFlags |= 0x20000L;
                    }
                }
                // read param.flatType == 8 ? View.VISIBLE : View.GONE
                cbFitanParamCheckBoxVisibility = paramFlatTypeEquals8 ? View.VISIBLE : View.GONE;
                // read param.images.isEmpty() ? View.GONE : View.VISIBLE
                rvFitanParamPhotosVisibility = paramImagesEmpty ? View.GONE : View.VISIBLE;
            }
            // Photo availability is read on every change, including isEdit-only ones, because the
            // add-photo icon depends on both. A null param gives 0, which counts as unavailable.
            int paramPhotoAvailability = 0;
            if (param != null) {
                paramPhotoAvailability = param.getPhotoAvailability();
            }
            // safeUnbox turns a null isEdit into false.
            isEditValue = ViewDataBinding.safeUnbox(isEdit);
            if ((dirtyFlags & 0x7L) != 0) {
                // Editing sets 0x10000000, 0x10000 and 0x400, which enable the editing-only checks
                // below. Read-only mode sets 0x8000000, 0x8000 and 0x200 instead.
                if (isEditValue) {
                        dirtyFlags |= 0x10010400L;
                }
                else {
                        dirtyFlags |= 0x8008200L;
                }
            }
            // read param.photoAvailability == 0
            paramPhotoUnavailable = paramPhotoAvailability == 0;
            if ((dirtyFlags & 0x7L) != 0) {
                if (paramPhotoUnavailable) {
                        dirtyFlags |= 0x4000000L;
                }
                else {
                        dirtyFlags |= 0x2000000L;
                }
            }
        }

        boolean ivFitanParamAddPhotoHidden = false;
        // Bit 0x2000000 means photos are available, and then the icon is hidden only outside
        // editing. Example: availability 1 with isEdit true gives hidden false, so the icon is
        // VISIBLE.
        if ((dirtyFlags & 0x2000000L) != 0) {
            ivFitanParamAddPhotoHidden = !isEditValue;
        }

        boolean paramFlatTypeNotEquals9 = false;
        boolean paramFlatTypeEquals5 = false;
        boolean paramFlatTypeEquals4 = false;
        // The editing path rereads the flat type because an isEdit-only change skipped the first
        // read.
        if ((dirtyFlags & 0x10010400L) != 0) {
            if (param != null) {
                paramFlatType = param.getFlatType();
            }
            // Bit 0x10000 is set only while editing, so outside editing this result stays false.
            paramFlatTypeNotEquals9 = (dirtyFlags & 0x10000L) != 0 && paramFlatType != 9;
            if ((dirtyFlags & 0x10000000L) != 0) {
                paramFlatTypeEquals5 = paramFlatType == 5;
                if (paramFlatTypeEquals5) {
                        dirtyFlags |= 0x4000L;
                }
                else {
                        dirtyFlags |= 0x2000L;
                }
            }
            paramFlatTypeEquals4 = (dirtyFlags & 0x400L) != 0 && paramFlatType == 4;
        }

        int linearLayout3Visibility = 0;
        int ivFitanParamAddPhotoVisibility = 0;
        if ((dirtyFlags & 0x7L) != 0) {
            // Forces the editing-only results off in read-only mode. So linearLayout3 is VISIBLE
            // only for isEdit true with flat type 4; the same type with isEdit false gives GONE.
            if (!isEditValue) {
                paramFlatTypeEquals4 = false;
                paramFlatTypeNotEquals9 = false;
            }
            // Unavailable photos hide the icon whatever isEdit is.
            if (paramPhotoUnavailable) {
                ivFitanParamAddPhotoHidden = true;
            }
            if (paramFlatTypeEquals4) {
                    dirtyFlags |= 0x100L;
            }
            else {
                    dirtyFlags |= 0x80L;
            }
            if (paramFlatTypeNotEquals9) {
                    dirtyFlags |= 0x10L;
            }
            else {
                    dirtyFlags |= 0x8L;
            }
            if (ivFitanParamAddPhotoHidden) {
                    dirtyFlags |= 0x40L;
            }
            else {
                    dirtyFlags |= 0x20L;
            }
            // read isEdit && param.flatType == 4 ? View.VISIBLE : View.GONE
            linearLayout3Visibility = paramFlatTypeEquals4 ? View.VISIBLE : View.GONE;
            ivFitanParamAddPhotoVisibility = ivFitanParamAddPhotoHidden ? View.GONE : View.VISIBLE;
        }

        boolean paramFlatTypeEquals0 = false;
        // Bit 0x2000 is set when editing a type other than 5. Bit 0x8 is set when the not-9 result
        // came out false, meaning not editing or type 9. Both branches need the flat type, so it
        // is reread.
        if ((dirtyFlags & 0x2008L) != 0) {
            if (param != null) {
                paramFlatType = param.getFlatType();
            }
            paramFlatTypeEquals0 = (dirtyFlags & 0x2000L) != 0 && paramFlatType == 0;
            if ((dirtyFlags & 0x8L) != 0) {
                // Recomputes the type-8 test, which an isEdit-only change skipped earlier.
                paramFlatTypeEquals8 = paramFlatType == 8;
                if ((dirtyFlags & 0x5L) != 0) {
                    if (paramFlatTypeEquals8) {
                            dirtyFlags |= 0x1000000L;
                    }
                    else {
                            dirtyFlags |= 0x800000L;
                    }
                }
            }
        }

        int tvFitanParamValueVisibility = 0;
        if ((dirtyFlags & 0x7L) != 0) {
            // The read-only value text is GONE when editing any type but 9, or for type 8 in any
            // mode. Example: not editing with type 3 gives VISIBLE, editing with type 9 gives
            // VISIBLE, and not editing with type 8 gives GONE.
            boolean tvFitanParamValueHidden = paramFlatTypeNotEquals9 || paramFlatTypeEquals8;
            if (tvFitanParamValueHidden) {
                    dirtyFlags |= 0x400000L;
            }
            else {
                    dirtyFlags |= 0x200000L;
            }
            tvFitanParamValueVisibility = tvFitanParamValueHidden ? View.GONE : View.VISIBLE;
        }

        // flat types that are edited in the text field: 0, 5, 1 and 2
        boolean paramFlatTypeIn0Or5 = false;
        // Bit 0x10000000 is set only while editing, so the chain that tests 0 or 5, then 1, then 2
        // runs only in edit mode. Otherwise its results are forced false.
        if ((dirtyFlags & 0x10000000L) != 0) {
            paramFlatTypeIn0Or5 = paramFlatTypeEquals5 || paramFlatTypeEquals0;
            if (paramFlatTypeIn0Or5) {
                    dirtyFlags |= 0x1000L;
            }
            else {
                    dirtyFlags |= 0x800L;
            }
        }

        boolean paramFlatTypeIn0Or5Or1 = (dirtyFlags & 0x800L) != 0 && paramFlatType == 1;
        if ((dirtyFlags & 0x10000000L) != 0) {
            if (paramFlatTypeIn0Or5) {
                paramFlatTypeIn0Or5Or1 = true;
            }
            if (paramFlatTypeIn0Or5Or1) {
                    dirtyFlags |= 0x40000000L;
            }
            else {
                    dirtyFlags |= 0x20000000L;
            }
        }
        else {
            paramFlatTypeIn0Or5Or1 = false;
        }

        // showEditText ends true only when editing with flat type 0, 5, 1 or 2. Example: editing
        // with type 2 fails the first two tests, gets bit 0x20000000 and becomes VISIBLE, while
        // type 3 gives GONE.
        boolean showEditText = (dirtyFlags & 0x20000000L) != 0 && paramFlatType == 2;
        if ((dirtyFlags & 0x10000000L) != 0) {
            if (paramFlatTypeIn0Or5Or1) {
                showEditText = true;
            }
        }
        else {
            showEditText = false;
        }

        int edtFitanParamValueVisibility = 0;
        if ((dirtyFlags & 0x7L) != 0) {
            if (!isEditValue) {
                showEditText = false;
            }
            if (showEditText) {
                    dirtyFlags |= 0x100000L;
            }
            else {
                    dirtyFlags |= 0x80000L;
            }
            edtFitanParamValueVisibility = showEditText ? View.VISIBLE : View.GONE;
        }

        // Texts, checked state, checkbox visibility and the text field's enabled state depend on
        // param alone. The field is enabled when editingDisabled is false.
        if ((dirtyFlags & 0x5L) != 0) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.cbFitanParamCheckBox, paramChecked);
            this.cbFitanParamCheckBox.setVisibility(cbFitanParamCheckBoxVisibility);
            this.edtFitanParamValue.setEnabled(paramEditingEnabled);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.edtFitanParamValue, paramLocalizedValue);
            this.rvFitanParamPhotos.setVisibility(rvFitanParamPhotosVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvFitanParamDate, paramDate);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvFitanParamTime, paramTime);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvFitanParamTitle, paramFormattedName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvFitanParamValue, paramValueToDisplay);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // The checkbox is enabled only in edit mode; its visibility depends on param alone and
            // shows only for type 8.
            this.cbFitanParamCheckBox.setEnabled(isEditValue);
        }
        // These visibilities combine param and isEdit, so they are written on any change.
        if ((dirtyFlags & 0x7L) != 0) {
            this.edtFitanParamValue.setVisibility(edtFitanParamValueVisibility);
            this.ivFitanParamAddPhoto.setVisibility(ivFitanParamAddPhotoVisibility);
            this.linearLayout3.setVisibility(linearLayout3Visibility);
            this.tvFitanParamValue.setVisibility(tvFitanParamValueVisibility);
        }
        if ((dirtyFlags & 0x4L) != 0) {
            // Registered only under bit 0x4, so later param or isEdit changes do not attach it
            // again. Its only callback is the inverse listener that copies the text back into
            // param.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.edtFitanParamValue, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, edtFitanParamValueandroidTextAttrChanged);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
