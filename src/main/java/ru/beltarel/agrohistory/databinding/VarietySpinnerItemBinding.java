/*
 * Declares the binding for the variety_spinner_item layout: a CheckBox and an AppCompatTextView
 * for the name, plus a bindable Variety. Static inflate and bind overloads pass this layout's id
 * to the data binding base class and cast the result, so the object returned is a subclass that
 * supplies setVariety. getVariety returns only what was last stored in mVariety, not anything read
 * back from the views.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.obj.Variety;

/**
 * VarietySpinnerItem binding
 */
public abstract class VarietySpinnerItemBinding extends ViewDataBinding {
    /**
     * Checkbox of the item; nothing in this class writes its checked state.
     */
    @NonNull
    public final CheckBox cbVarietyItem;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvVarietyName;
    /**
     * Holds the item set through setVariety; null is allowed.
     */
    @Bindable
    protected Variety mVariety;

    protected VarietySpinnerItemBinding(Object _bindingComponent, View _root, int _localFieldCount
            , CheckBox cbVarietyItem
            , androidx.appcompat.widget.AppCompatTextView tvVarietyName) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cbVarietyItem = cbVarietyItem;
        this.tvVarietyName = tvVarietyName;
    }

    public abstract void setVariety(@Nullable Variety Variety);

    @Nullable
    public Variety getVariety() {
        return mVariety;
    }

    /**
     * With attachToRoot false, root only supplies layout parameters and the caller adds the
     * returned root view.
     */
    @NonNull
    public static VarietySpinnerItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static VarietySpinnerItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (VarietySpinnerItemBinding) inflateInternal(inflater, R.layout.variety_spinner_item, root, attachToRoot, component);
    }

    @NonNull
    public static VarietySpinnerItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static VarietySpinnerItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (VarietySpinnerItemBinding) inflateInternal(inflater, R.layout.variety_spinner_item, null, false, component);
    }

    /**
     * Wraps an item view already inflated from this layout, using the default component.
     */
    @NonNull
    public static VarietySpinnerItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static VarietySpinnerItemBinding bind(@NonNull View view, @Nullable Object component) {
        return (VarietySpinnerItemBinding) bind(component, view, R.layout.variety_spinner_item);
    }
}
