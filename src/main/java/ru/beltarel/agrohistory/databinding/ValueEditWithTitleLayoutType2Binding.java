/*
 * Holds the views and bindable variables of the value_edit_with_title_layout_type_2 layout: an
 * editable value field and a title text view. The static inflate and bind methods pass the layout
 * id to the data binding base class, which returns the concrete subclass. Callers then push title,
 * editMode, value and hint through the abstract setters, and the subclass copies them into the
 * views on its next rebind. The getters only return the last value passed to the matching setter,
 * not what the views currently show.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;

/**
 * ValueEditWithTitleLayoutType2Binding
 */
public abstract class ValueEditWithTitleLayoutType2Binding extends ViewDataBinding {
    /**
     * Editable field that receives the value text, the hint and the enabled state.
     */
    @NonNull
    public final ru.beltarel.agrohistory.commons.EditTextView etvValueLayoutValue;
    @NonNull
    public final TextView tvValueLayoutTitle;
    /**
     * The four bindable fields are written by the subclass setters before a rebind is requested,
     * so a getter returns the new value at once even while the views still show the old one.
     */
    @Bindable
    protected CharSequence mTitle;
    @Bindable
    protected Boolean mEditMode;
    @Bindable
    protected CharSequence mValue;
    @Bindable
    protected CharSequence mHint;

    /**
     * Takes views the subclass has already located in the inflated layout; _localFieldCount is the
     * number of observable objects the base class tracks for this binding.
     */
    protected ValueEditWithTitleLayoutType2Binding(Object _bindingComponent, View _root, int _localFieldCount
            , ru.beltarel.agrohistory.commons.EditTextView etvValueLayoutValue
            , TextView tvValueLayoutTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.etvValueLayoutValue = etvValueLayoutValue;
        this.tvValueLayoutTitle = tvValueLayoutTitle;
    }

    public abstract void setTitle(@Nullable CharSequence title);

    @Nullable
    public CharSequence getTitle() {
        return mTitle;
    }

    public abstract void setEditMode(@Nullable Boolean editMode);

    @Nullable
    public Boolean getEditMode() {
        return mEditMode;
    }

    public abstract void setValue(@Nullable CharSequence value);

    @Nullable
    public CharSequence getValue() {
        return mValue;
    }

    public abstract void setHint(@Nullable CharSequence hint);

    @Nullable
    public CharSequence getHint() {
        return mHint;
    }

    /**
     * Inflates a fresh layout with the default binding component; with attachToRoot false, root
     * only supplies layout parameters and the caller adds the view itself.
     */
    @NonNull
    public static ValueEditWithTitleLayoutType2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ValueEditWithTitleLayoutType2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (ValueEditWithTitleLayoutType2Binding) inflateInternal(inflater, R.layout.value_edit_with_title_layout_type_2, root, attachToRoot, component);
    }

    @NonNull
    public static ValueEditWithTitleLayoutType2Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ValueEditWithTitleLayoutType2Binding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (ValueEditWithTitleLayoutType2Binding) inflateInternal(inflater, R.layout.value_edit_with_title_layout_type_2, null, false, component);
    }

    /**
     * Binds a view that was already inflated from this layout, using the default component.
     */
    @NonNull
    public static ValueEditWithTitleLayoutType2Binding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ValueEditWithTitleLayoutType2Binding bind(@NonNull View view, @Nullable Object component) {
        return (ValueEditWithTitleLayoutType2Binding) bind(component, view, R.layout.value_edit_with_title_layout_type_2);
    }
}
