/*
 * Declares the binding type for a write-off list row: typed references to the row's RecyclerView
 * and seven text views, plus the bound WriteoffVisualData. Every static inflate and bind method
 * ends in ViewDataBinding's inflateInternal or bind with the writeoff_list_item layout. A subclass
 * supplies setWriteoff and decides how the data reaches the views.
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
import androidx.recyclerview.widget.RecyclerView;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.obj.WriteoffVisualData;

public abstract class WriteoffListItemBinding extends ViewDataBinding {

    @NonNull
    public final RecyclerView rvWriteoffListResources;

    @NonNull
    public final TextView tvWriteoffListApproved;

    @NonNull
    public final TextView tvWriteoffListCreatorFullName;

    @NonNull
    public final TextView tvWriteoffListField;

    @NonNull
    public final TextView tvWriteoffListFrp;

    @NonNull
    public final TextView tvWriteoffListName;

    @NonNull
    public final TextView tvWriteoffListNote;

    @NonNull
    public final TextView tvWriteoffListShowComponents;

    @Bindable
    protected WriteoffVisualData mWriteoff;

    /**
     * The view arguments arrive already cast from the bindings array and are stored in the order
     * declared here; _localFieldCount is the number of observable local fields the subclass
     * tracks.
     */
    protected WriteoffListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
        RecyclerView rvWriteoffListResources, TextView tvWriteoffListApproved,
        TextView tvWriteoffListCreatorFullName, TextView tvWriteoffListField, TextView tvWriteoffListFrp,
        TextView tvWriteoffListName, TextView tvWriteoffListNote, TextView tvWriteoffListShowComponents) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rvWriteoffListResources = rvWriteoffListResources;
        this.tvWriteoffListApproved = tvWriteoffListApproved;
        this.tvWriteoffListCreatorFullName = tvWriteoffListCreatorFullName;
        this.tvWriteoffListField = tvWriteoffListField;
        this.tvWriteoffListFrp = tvWriteoffListFrp;
        this.tvWriteoffListName = tvWriteoffListName;
        this.tvWriteoffListNote = tvWriteoffListNote;
        this.tvWriteoffListShowComponents = tvWriteoffListShowComponents;
    }

    @NonNull
    public static WriteoffListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent from DataBindingUtil, which is null unless one has
        // been set.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static WriteoffListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // root and attachToRoot are passed through to layout inflation, so root supplies the
        // layout params even when the view is not attached to it.
        return ViewDataBinding.<WriteoffListItemBinding>inflateInternal(inflater, R.layout.writeoff_list_item, root, attachToRoot, component);
    }

    @NonNull
    public static WriteoffListItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as the overload below, but with the default component.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static WriteoffListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // No parent is given, so the row is inflated detached and the caller must add it to a view
        // hierarchy itself.
        return ViewDataBinding.<WriteoffListItemBinding>inflateInternal(inflater, R.layout.writeoff_list_item, null, false, component);
    }

    public static WriteoffListItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static WriteoffListItemBinding bind(@NonNull View view, @Nullable Object component) {
        // Wraps a view already inflated from writeoff_list_item; the cast holds only for a view
        // that came from that layout.
        return (WriteoffListItemBinding)bind(component, view, R.layout.writeoff_list_item);
    }

    /**
     * Implementations store the data and schedule a rebind, so the views change only when the
     * bindings execute.
     */
    public abstract void setWriteoff(@Nullable WriteoffVisualData writeoff);

    @Nullable
    public WriteoffVisualData getWriteoff() {
        // Returns the value last stored by setWriteoff, or null before the first call.
        return mWriteoff;
    }
}
