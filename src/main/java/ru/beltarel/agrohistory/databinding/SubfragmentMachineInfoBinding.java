/*
 * Holds typed references to nine child views of the subfragment_machine_info layout, whose root is
 * a TableLayout. Both inflate overloads end in bind, which looks up every view by id in a fixed
 * order. bind returns a holder only when all nine views exist. Otherwise it throws
 * NullPointerException naming the first id it could not find, so a layout edit that drops or
 * renames any of these views fails at bind time rather than later.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.legacy.widget.Space;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.beltarel.agrohistory.R;

public final class SubfragmentMachineInfoBinding implements ViewBinding {

    /**
     * Root of the inflated layout, returned by getRoot; the public fields are views found beneath
     * it.
     */
    @NonNull
    private final TableLayout rootView;

    @NonNull
    public final Button fabMachineTrackShow;

    @NonNull
    public final ImageView imageView12;

    @NonNull
    public final ImageView imageView13;

    @NonNull
    public final ImageView imageView14;

    @NonNull
    public final TextView txtMachineManufacturer;

    @NonNull
    public final TextView txtMachineModel;

    @NonNull
    public final TextView txtMachineNomber;

    @NonNull
    public final TextView txtMachineType;

    /**
     * The Space is looked up and required like every other field, so removing it from the layout
     * makes bind throw.
     */
    @NonNull
    public final Space view;

    /**
     * Private, so instances come only from bind after every lookup has succeeded.
     */
    private SubfragmentMachineInfoBinding(@NonNull TableLayout rootView, @NonNull Button fabMachineTrackShow,
            @NonNull ImageView imageView12, @NonNull ImageView imageView13, @NonNull ImageView imageView14,
            @NonNull TextView txtMachineManufacturer, @NonNull TextView txtMachineModel,
            @NonNull TextView txtMachineNomber, @NonNull TextView txtMachineType, @NonNull Space view) {
        this.rootView = rootView;
        this.fabMachineTrackShow = fabMachineTrackShow;
        this.imageView12 = imageView12;
        this.imageView13 = imageView13;
        this.imageView14 = imageView14;
        this.txtMachineManufacturer = txtMachineManufacturer;
        this.txtMachineModel = txtMachineModel;
        this.txtMachineNomber = txtMachineNomber;
        this.txtMachineType = txtMachineType;
        this.view = view;
    }

    @Override
    @NonNull
    public TableLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SubfragmentMachineInfoBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attachment, so the root's layout parameters are not
        // resolved against a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SubfragmentMachineInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates with attach set to false and adds the view by hand afterwards, so bind is
        // always given the layout root. Passing attachToParent true with a null parent throws
        // NullPointerException at addView.
        View root = inflater.inflate(R.layout.subfragment_machine_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SubfragmentMachineInfoBinding bind(@NonNull View rootView) {
        // The first view that cannot be found is reported by its resource name.
        int id;
        // Each lookup sets id before searching, so a break leaves id naming the missing view. For
        // example, if imageView13 is absent, the lookups stop there and txtMachineManufacturer and
        // the later views are never searched.
        missingId: {
            id = R.id.fabMachineTrackShow;
            Button fabMachineTrackShow = ViewBindings.findChildViewById(rootView, id);
            if (fabMachineTrackShow == null) {
                break missingId;
            }

            id = R.id.imageView12;
            ImageView imageView12 = ViewBindings.findChildViewById(rootView, id);
            if (imageView12 == null) {
                break missingId;
            }

            id = R.id.imageView13;
            ImageView imageView13 = ViewBindings.findChildViewById(rootView, id);
            if (imageView13 == null) {
                break missingId;
            }

            id = R.id.imageView14;
            ImageView imageView14 = ViewBindings.findChildViewById(rootView, id);
            if (imageView14 == null) {
                break missingId;
            }

            id = R.id.txtMachineManufacturer;
            TextView txtMachineManufacturer = ViewBindings.findChildViewById(rootView, id);
            if (txtMachineManufacturer == null) {
                break missingId;
            }

            id = R.id.txtMachineModel;
            TextView txtMachineModel = ViewBindings.findChildViewById(rootView, id);
            if (txtMachineModel == null) {
                break missingId;
            }

            id = R.id.txtMachineNomber;
            TextView txtMachineNomber = ViewBindings.findChildViewById(rootView, id);
            if (txtMachineNomber == null) {
                break missingId;
            }

            id = R.id.txtMachineType;
            TextView txtMachineType = ViewBindings.findChildViewById(rootView, id);
            if (txtMachineType == null) {
                break missingId;
            }

            id = R.id.view;
            Space view = ViewBindings.findChildViewById(rootView, id);
            if (view == null) {
                break missingId;
            }

            // The cast requires a TableLayout root; any other root type throws ClassCastException.
            return new SubfragmentMachineInfoBinding((TableLayout) rootView, fabMachineTrackShow, imageView12,
                    imageView13, imageView14, txtMachineManufacturer, txtMachineModel, txtMachineNomber, txtMachineType,
                    view);
        }
        // Reached only through a break. The resource name turns the numeric id into readable text
        // for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
