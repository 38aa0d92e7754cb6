/*
 * Holds direct references to the tab strip and the view pager in the cropfield charts layout,
 * whose root is a LinearLayout. The inflate overloads build the view tree, and bind looks up each
 * required child by id. If either child is missing, bind throws a NullPointerException that names
 * the missing resource.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import ru.beltarel.agrohistory.R;

public final class FragmentCropfieldChartsBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;
    public final ViewPager2 pagerCharts;
    public final TabLayout tabCharts;

    private FragmentCropfieldChartsBinding(@NonNull LinearLayout rootView, @NonNull ViewPager2 pagerCharts, @NonNull TabLayout tabCharts) {
        this.rootView = rootView;
        this.pagerCharts = pagerCharts;
        this.tabCharts = tabCharts;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentCropfieldChartsBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the layout's root layout params are not resolved against
        // any container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentCropfieldChartsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // The inflater is always told not to attach; attaching is done by hand below.
        View root = inflater.inflate(R.layout.fragment_cropfield_charts, parent, false);
        if (attachToRoot) {
            // When attachToRoot is true, parent must be non-null, or this call throws a
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentCropfieldChartsBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks out of the labelled block, and id still holds the id that
        // failed, so one shared error path can name it.
        missingId: {
            id = R.id.pagerCharts;
            ViewPager2 pagerCharts = ViewBindings.findChildViewById(rootView, id);
            if (pagerCharts == null) {
                break missingId;
            }
            id = R.id.tabCharts;
            TabLayout tabCharts = ViewBindings.findChildViewById(rootView, id);
            if (tabCharts == null) {
                break missingId;
            }

            // The cast assumes that the layout root is a LinearLayout.
            return new FragmentCropfieldChartsBinding((LinearLayout) rootView, pagerCharts,
                    tabCharts);
        }
        // The numeric id is turned into its resource name so that the message says which view was
        // not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
