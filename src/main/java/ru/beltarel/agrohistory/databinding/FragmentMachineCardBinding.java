/*
 * Binds the fragment_machine_card layout, which has two required children: an image view kept as a
 * plain View, and an included machine-info block wrapped in its own SubfragmentMachineInfoBinding.
 * inflate builds the tree and calls bind. bind finds both children by ID and throws if either one
 * is missing.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.beltarel.agrohistory.R;

@SuppressWarnings("unused")
public final class FragmentMachineCardBinding implements ViewBinding {
  /**
   * The root is kept as a plain View, so bind never casts it and accepts any root view type.
   */
  @NonNull
  private final View rootView;

  /**
   * Typed only as View, so callers must cast it before using any image-specific methods.
   */
  @NonNull
  public final View imageViewMachineCard;

  @NonNull
  public final SubfragmentMachineInfoBinding machineInfo;

  private FragmentMachineCardBinding(@NonNull View rootView,
      @NonNull View imageViewMachineCard, @NonNull SubfragmentMachineInfoBinding machineInfo) {
    this.rootView = rootView;
    this.imageViewMachineCard = imageViewMachineCard;
    this.machineInfo = machineInfo;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMachineCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMachineCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching happens below and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_machine_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMachineCardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.imageViewMachineCard;
      View imageViewMachineCard = ViewBindings.findChildViewById(rootView, id);
      if (imageViewMachineCard == null) {
        break missingId;
      }

      id = R.id.machineInfo;
      View machineInfo = ViewBindings.findChildViewById(rootView, id);
      if (machineInfo == null) {
        break missingId;
      }
      // The nested bind runs its own required-ID checks on the included layout, so it can throw
      // before this binding is built.
      SubfragmentMachineInfoBinding binding_machineInfo = SubfragmentMachineInfoBinding.bind(machineInfo);

      return new FragmentMachineCardBinding(rootView, imageViewMachineCard, binding_machineInfo);
    }
    // id still holds the ID of whichever of the two lookups failed first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
