/*
 * Declares the abstract binding for a layout with a single checkbox. It exposes the bindable
 * template, checked and param values through getters and leaves their setters to a subclass. The
 * static inflate and bind helpers build the binding for R.layout.fitan_task_param_layout. The
 * overloads without a component argument pass DataBindingUtil's default component.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;

public abstract class FitanTaskParamLayoutBinding extends ViewDataBinding {

        @NonNull public final android.widget.CheckBox cbFitanParam;

    /**
     * These fields are protected so that subclass setters can write them before requesting a
     * rebind. The getters return the last value set, which is null until a setter runs.
     */
    @androidx.databinding.Bindable
    protected ru.beltarel.agrohistory.obj.FitanTemplate mTemplate;
    @androidx.databinding.Bindable
    protected java.lang.Boolean mChecked;
    @androidx.databinding.Bindable
    protected ru.beltarel.agrohistory.obj.FitanParamWithValue mParam;

    /**
     * _localFieldCount is the number of observable fields the subclass watches; the subclass shown
     * passes 0.
     */
    protected FitanTaskParamLayoutBinding(Object _bindingComponent
            , View _root
            , int _localFieldCount
                        , android.widget.CheckBox cbFitanParam) {
        super(_bindingComponent, _root, _localFieldCount);
                this.cbFitanParam = cbFitanParam;
    }

    //getters and abstract setters
    public abstract void setTemplate(@Nullable ru.beltarel.agrohistory.obj.FitanTemplate Template);
    @Nullable
    public ru.beltarel.agrohistory.obj.FitanTemplate getTemplate() {
        return mTemplate;
    }
    public abstract void setChecked(@Nullable java.lang.Boolean Checked);
    @Nullable
    public java.lang.Boolean getChecked() {
        return mChecked;
    }
    public abstract void setParam(@Nullable ru.beltarel.agrohistory.obj.FitanParamWithValue Param);
    @Nullable
    public ru.beltarel.agrohistory.obj.FitanParamWithValue getParam() {
        return mParam;
    }

    //static binder
    @NonNull
    public static FitanTaskParamLayoutBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Delegates to the deprecated overload, supplying the default component.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FitanTaskParamLayoutBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object DataBindingComponent) {
        // inflateInternal inflates the layout and returns its binding. The cast assumes the layout
        // resolves to a subtype of this class.
        return ((FitanTaskParamLayoutBinding)androidx.databinding.ViewDataBinding.<FitanTaskParamLayoutBinding>inflateInternal(inflater, R.layout.fitan_task_param_layout, root, attachToRoot, DataBindingComponent));
    }
    @NonNull
    public static FitanTaskParamLayoutBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FitanTaskParamLayoutBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object DataBindingComponent) {
        // Inflates with no parent and never attaches the result.
        return ((FitanTaskParamLayoutBinding)androidx.databinding.ViewDataBinding.<FitanTaskParamLayoutBinding>inflateInternal(inflater, R.layout.fitan_task_param_layout, null, false, DataBindingComponent));
    }
    @NonNull
    public static FitanTaskParamLayoutBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FitanTaskParamLayoutBinding bind(@NonNull View view, @Nullable Object DataBindingComponent) {
        // Builds a binding for a view that was already inflated from this layout, without
        // inflating again.
        return ((FitanTaskParamLayoutBinding)bind(DataBindingComponent, view, R.layout.fitan_task_param_layout));
    }
}
