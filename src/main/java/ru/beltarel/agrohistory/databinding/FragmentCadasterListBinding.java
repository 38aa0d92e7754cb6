/*
 * View binding for fragment_cadaster_list: a FrameLayout root holding a single RecyclerView,
 * lvCadasters. inflate inflates the layout and calls bind, which throws a NullPointerException
 * naming the id if the RecyclerView is absent.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.beltarel.agrohistory.R;

public final class FragmentCadasterListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView lvCadasters;

  private FragmentCadasterListBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView lvCadasters) {
    this.rootView = rootView;
    this.lvCadasters = lvCadasters;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCadasterListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCadasterListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so that bind receives the layout's own root rather than the
    // parent, then adds it to the parent only if asked.
    View root = inflater.inflate(R.layout.fragment_cadaster_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCadasterListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before the lookup so that the exception below can name it.
      id = R.id.lvCadasters;
      RecyclerView lvCadasters = ViewBindings.findChildViewById(rootView, id);
      if (lvCadasters == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout.
      return new FragmentCadasterListBinding((FrameLayout) rootView, lvCadasters);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
