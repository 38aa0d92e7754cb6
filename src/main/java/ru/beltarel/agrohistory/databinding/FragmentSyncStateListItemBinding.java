/*
 * Binds the sync-state list row: it inflates the layout, then finds an image view, a progress bar
 * and a text view by id and keeps them in final fields. Every inflate overload ends in bind. bind
 * either returns an instance with all three children set or throws, so the public fields are never
 * left unset after construction.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.beltarel.agrohistory.R;

public final class FragmentSyncStateListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivSyncEntityState;

  @NonNull
  public final ProgressBar pbSyncEntityState;

  @NonNull
  public final TextView tvSyncEntityName;

  private FragmentSyncStateListItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivSyncEntityState, @NonNull ProgressBar pbSyncEntityState,
      @NonNull TextView tvSyncEntityName) {
    this.rootView = rootView;
    this.ivSyncEntityState = ivSyncEntityState;
    this.pbSyncEntityState = pbSyncEntityState;
    this.tvSyncEntityName = tvSyncEntityName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSyncStateListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSyncStateListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached and then added by hand. With attachToParent true
    // the parent must therefore be non-null, because addView is called on it directly. In both
    // cases the row is bound the same way.
    View root = inflater.inflate(R.layout.fragment_sync_state_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSyncStateListItemBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break leaves id naming the first view that
    // was not found. For example, if the image is found but the progress bar is not, the message
    // names pbSyncEntityState and the text view is never searched.
    missingId: {
      id = R.id.ivSyncEntityState;
      ImageView ivSyncEntityState = ViewBindings.findChildViewById(rootView, id);
      if (ivSyncEntityState == null) {
        break missingId;
      }

      id = R.id.pbSyncEntityState;
      ProgressBar pbSyncEntityState = ViewBindings.findChildViewById(rootView, id);
      if (pbSyncEntityState == null) {
        break missingId;
      }

      id = R.id.tvSyncEntityName;
      TextView tvSyncEntityName = ViewBindings.findChildViewById(rootView, id);
      if (tvSyncEntityName == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a layout whose root has another type fails here with
      // ClassCastException.
      return new FragmentSyncStateListItemBinding((LinearLayout) rootView, ivSyncEntityState,
          pbSyncEntityState, tvSyncEntityName);
    }
    // Turns the numeric id into its resource name, so the exception text shows the readable id
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
