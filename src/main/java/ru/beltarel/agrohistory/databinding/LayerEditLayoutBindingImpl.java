/*
 * Binds a Layer to six text editors in both directions. setLayer stores the object, sets dirty bit
 * 0x1 and requests a rebind, and executeBindings then copies layerName, inn, okpo, legalAddress,
 * phone and ogrn into the editors. Whenever bit 0x2 is set, as invalidateAll does, executeBindings
 * also installs one text watcher per editor. Each watcher's inverse listener writes the edited
 * text back into the matching field of whatever layer is current at that moment. Editors and layer
 * fields therefore share state through mLayer, and the inverse listeners read it only when the
 * text changes.
 */
package ru.beltarel.agrohistory.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.obj.Layer;

public class LayerEditLayoutBindingImpl extends LayerEditLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the six wrapper layouts are found by id, in slots 7 to 12. The editors carry
        // binding tags and take slots 1 to 6.
        sViewsWithIds.put(R.id.tiLayerName, 7);
        sViewsWithIds.put(R.id.tiLayerInn, 8);
        sViewsWithIds.put(R.id.tiLayerOkpo, 9);
        sViewsWithIds.put(R.id.tiLayerLegalAddress, 10);
        sViewsWithIds.put(R.id.tiLayerPhone, 11);
        sViewsWithIds.put(R.id.tiLayerOgrn, 12);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout boundView0;
    // Inverse binding: copy edited text back into the layer
    private InverseBindingListener edtLayerInnTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Reads the editor's text at the moment of the change, so layer.inn always holds the
            // latest typed value.
            String textString = TextViewBindingAdapter.getTextString(LayerEditLayoutBindingImpl.this.edtLayerInn);
            Layer layer = LayerEditLayoutBindingImpl.this.mLayer;
            // With no layer set, the edit is dropped. It is not kept for a layer set later.
            if (layer != null) {
                layer.inn = textString;
            }
        }
    };
    /**
     * Copies legal address edits into layer.legalAddress, and only when a layer is set.
     */
    private InverseBindingListener edtLayerLegalAddressTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String textString = TextViewBindingAdapter.getTextString(LayerEditLayoutBindingImpl.this.edtLayerLegalAddress);
            Layer layer = LayerEditLayoutBindingImpl.this.mLayer;
            if (layer != null) {
                layer.legalAddress = textString;
            }
        }
    };
    /**
     * Copies name edits into layer.layerName. The field name differs from the editor's suffix.
     */
    private InverseBindingListener edtLayerNameTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String textString = TextViewBindingAdapter.getTextString(LayerEditLayoutBindingImpl.this.edtLayerName);
            Layer layer = LayerEditLayoutBindingImpl.this.mLayer;
            if (layer != null) {
                layer.layerName = textString;
            }
        }
    };
    /**
     * Copies OGRN edits into layer.ogrn when a layer is set.
     */
    private InverseBindingListener edtLayerOgrnTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String textString = TextViewBindingAdapter.getTextString(LayerEditLayoutBindingImpl.this.edtLayerOgrn);
            Layer layer = LayerEditLayoutBindingImpl.this.mLayer;
            if (layer != null) {
                layer.ogrn = textString;
            }
        }
    };
    /**
     * Copies OKPO edits into layer.okpo when a layer is set.
     */
    private InverseBindingListener edtLayerOkpoTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String textString = TextViewBindingAdapter.getTextString(LayerEditLayoutBindingImpl.this.edtLayerOkpo);
            Layer layer = LayerEditLayoutBindingImpl.this.mLayer;
            if (layer != null) {
                layer.okpo = textString;
            }
        }
    };
    /**
     * Copies phone edits into layer.phone when a layer is set.
     */
    private InverseBindingListener edtLayerPhoneTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String textString = TextViewBindingAdapter.getTextString(LayerEditLayoutBindingImpl.this.edtLayerPhone);
            Layer layer = LayerEditLayoutBindingImpl.this.mLayer;
            if (layer != null) {
                layer.phone = textString;
            }
        }
    };

    public LayerEditLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 13 slots: the root, six editors and six wrappers.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private LayerEditLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Editor slots: 1 name, 2 inn, 3 okpo, 4 legal address, 5 phone, 6 ogrn. Wrapper slots: 7
        // name, 8 inn, 9 okpo, 10 legal address, 11 phone, 12 ogrn. The 0 means no observable
        // fields are tracked.
        super(bindingComponent, root, 0
            , (com.google.android.material.textfield.TextInputEditText) bindings[2]
            , (com.google.android.material.textfield.TextInputEditText) bindings[4]
            , (com.google.android.material.textfield.TextInputEditText) bindings[1]
            , (com.google.android.material.textfield.TextInputEditText) bindings[6]
            , (com.google.android.material.textfield.TextInputEditText) bindings[3]
            , (com.google.android.material.textfield.TextInputEditText) bindings[5]
            , (com.google.android.material.textfield.TextInputLayout) bindings[8]
            , (com.google.android.material.textfield.TextInputLayout) bindings[10]
            , (com.google.android.material.textfield.TextInputLayout) bindings[7]
            , (com.google.android.material.textfield.TextInputLayout) bindings[12]
            , (com.google.android.material.textfield.TextInputLayout) bindings[9]
            , (com.google.android.material.textfield.TextInputLayout) bindings[11]
            );
        // The binding tags were only needed to locate the editors, so they are cleared once the
        // slots are filled.
        this.edtLayerInn.setTag(null);
        this.edtLayerLegalAddress.setTag(null);
        this.edtLayerName.setTag(null);
        this.edtLayerOgrn.setTag(null);
        this.edtLayerOkpo.setTag(null);
        this.edtLayerPhone.setTag(null);
        this.boundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.boundView0.setTag(null);
        // Ties this binding to the root view so it can later be looked up from that view.
        setRootTag(root);
        // Schedules the first pass, which both fills the text and installs the watchers.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only 0x2. Both the text block (mask 0x3) and the watcher block (mask 0x2)
                // test that bit, so one invalidation refreshes the text and reinstalls the
                // listeners.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true until executeBindings has taken the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // 35 is layer's numeric key. Any other id returns false.
        boolean variableSet = true;
        // 35: layer
        if (35 == variableId) {
            setLayer((ru.beltarel.agrohistory.obj.Layer) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setLayer(@Nullable ru.beltarel.agrohistory.obj.Layer Layer) {
        this.mLayer = Layer;
        synchronized(this) {
            // 0x1 refreshes the six texts but not the watchers. The watchers installed earlier
            // stay in place and read the new mLayer on their next change.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(35);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so there is nothing to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and reset under the lock, so a setLayer that runs during this pass sets a
            // new bit and causes another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String layerName = null;
        java.lang.String layerOgrn = null;
        ru.beltarel.agrohistory.obj.Layer layer = mLayer;
        java.lang.String layerOkpo = null;
        java.lang.String layerLegalAddress = null;
        java.lang.String layerPhone = null;
        java.lang.String layerInn = null;

        // A null layer leaves all six strings null, so the editors are set to null text.
        if ((dirtyFlags & 0x3L) != 0) {

                if (layer != null) {
                    // read layer.layerName
                    layerName = layer.layerName;
                    // read layer.ogrn
                    layerOgrn = layer.ogrn;
                    // read layer.okpo
                    layerOkpo = layer.okpo;
                    // read layer.legalAddress
                    layerLegalAddress = layer.legalAddress;
                    // read layer.phone
                    layerPhone = layer.phone;
                    // read layer.inn
                    layerInn = layer.inn;
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // TextViewBindingAdapter.setText returns early when the text is unchanged. Re-binding
            // the same layer therefore does not reset the cursor or fire the watchers.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.edtLayerInn, layerInn);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.edtLayerLegalAddress, layerLegalAddress);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.edtLayerName, layerName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.edtLayerOgrn, layerOgrn);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.edtLayerOkpo, layerOkpo);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.edtLayerPhone, layerPhone);
        }
        // This block runs after the text fill. On the first pass the initial values are set before
        // any watcher exists, so they are not copied back into the layer.
        if ((dirtyFlags & 0x2L) != 0) {
            // Only the inverse listener is given; the three callback slots are null.
            // setTextWatcher tracks the watcher it added, so a later pass replaces it instead of
            // adding a second one.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.edtLayerInn, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, edtLayerInnTextListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.edtLayerLegalAddress, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, edtLayerLegalAddressTextListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.edtLayerName, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, edtLayerNameTextListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.edtLayerOgrn, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, edtLayerOgrnTextListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.edtLayerOkpo, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, edtLayerOkpoTextListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.edtLayerPhone, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, edtLayerPhoneTextListener);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): layer
        flag 1 (0x2L): null
    flag mapping end*/
}
