/*
 * View binding for the crop field list layout, with no data variables. It keeps the root
 * ConstraintLayout plus cropfieldListFiltersLayout, fabAddCropfield, lvFieldsList and
 * tvCropfieldListLoading. inflate builds the tree and passes it to bind, which looks up each child
 * by id and creates the instance only when all four are found.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.beltarel.agrohistory.R;

public final class SubfragmentCropfieldListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout cropfieldListFiltersLayout;

  @NonNull
  public final FloatingActionButton fabAddCropfield;

  @NonNull
  public final RecyclerView lvFieldsList;

  @NonNull
  public final TextView tvCropfieldListLoading;

  /**
   * Private, so instances come only from bind, which has already checked that every view is
   * non-null.
   */
  private SubfragmentCropfieldListBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout cropfieldListFiltersLayout,
      @NonNull FloatingActionButton fabAddCropfield, @NonNull RecyclerView lvFieldsList,
      @NonNull TextView tvCropfieldListLoading) {
    this.rootView = rootView;
    this.cropfieldListFiltersLayout = cropfieldListFiltersLayout;
    this.fabAddCropfield = fabAddCropfield;
    this.lvFieldsList = lvFieldsList;
    this.tvCropfieldListLoading = tvCropfieldListLoading;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubfragmentCropfieldListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubfragmentCropfieldListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false, so parent supplies only layout parameters, then adds the
    // root itself. With attachToParent true, a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.subfragment_cropfield_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubfragmentCropfieldListBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below with its id.
    int id;
    // The lookups run in order, so when the block is left, id holds the first id that was not
    // found.
    missingId: {
      id = R.id.cropfieldListFiltersLayout;
      LinearLayout cropfieldListFiltersLayout = ViewBindings.findChildViewById(rootView, id);
      if (cropfieldListFiltersLayout == null) {
        break missingId;
      }

      id = R.id.fabAddCropfield;
      FloatingActionButton fabAddCropfield = ViewBindings.findChildViewById(rootView, id);
      if (fabAddCropfield == null) {
        break missingId;
      }

      id = R.id.lvFieldsList;
      RecyclerView lvFieldsList = ViewBindings.findChildViewById(rootView, id);
      if (lvFieldsList == null) {
        break missingId;
      }

      id = R.id.tvCropfieldListLoading;
      TextView tvCropfieldListLoading = ViewBindings.findChildViewById(rootView, id);
      if (tvCropfieldListLoading == null) {
        break missingId;
      }

      // The root is cast without a check, so rootView must be the layout's ConstraintLayout root.
      return new SubfragmentCropfieldListBinding((ConstraintLayout) rootView,
          cropfieldListFiltersLayout, fabAddCropfield, lvFieldsList, tvCropfieldListLoading);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
