/*
 * Wraps the fertilizer_list_item view tree, a RelativeLayout with a delete image and text views
 * for a fertilizer's name, amount and amount per square. The inflate overloads build the tree
 * detached, optionally add it to the parent, and pass it to bind. bind resolves each child by id,
 * and any miss ends in a NullPointerException carrying the resource name of the first absent view.
 * A binding is created only once every child is found, so its public fields are never null.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.beltarel.agrohistory.R;

public final class FertilizerListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView imgDeleteFertilizer;

  @NonNull
  public final TextView tvFertilizerAmount;

  @NonNull
  public final TextView tvFertilizerAmountPerSquare;

  @NonNull
  public final TextView tvFertilizerName;

  private FertilizerListItemBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView imgDeleteFertilizer, @NonNull TextView tvFertilizerAmount,
      @NonNull TextView tvFertilizerAmountPerSquare, @NonNull TextView tvFertilizerName) {
    this.rootView = rootView;
    this.imgDeleteFertilizer = imgDeleteFertilizer;
    this.tvFertilizerAmount = tvFertilizerAmount;
    this.tvFertilizerAmountPerSquare = tvFertilizerAmountPerSquare;
    this.tvFertilizerName = tvFertilizerName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FertilizerListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FertilizerListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes the layout params during inflation. The view joins the
    // parent solely through addView, which throws a NullPointerException if attachToParent is true
    // and parent is null.
    View root = inflater.inflate(R.layout.fertilizer_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run imgDeleteFertilizer, tvFertilizerAmount, tvFertilizerAmountPerSquare,
   * tvFertilizerName. If tvFertilizerAmountPerSquare is absent, id holds its resource id when the
   * block exits and tvFertilizerName is never checked. getResourceName then turns that id into the
   * package:type/entry string placed in the message.
   */
  @NonNull
  public static FertilizerListItemBinding bind(@NonNull View rootView) {
    // On the first missing child view, id holds its resource id for the error message.
    int id;
    missingId: {
      id = R.id.imgDeleteFertilizer;
      AppCompatImageView imgDeleteFertilizer = ViewBindings.findChildViewById(rootView, id);
      if (imgDeleteFertilizer == null) {
        break missingId;
      }

      id = R.id.tvFertilizerAmount;
      TextView tvFertilizerAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvFertilizerAmount == null) {
        break missingId;
      }

      id = R.id.tvFertilizerAmountPerSquare;
      TextView tvFertilizerAmountPerSquare = ViewBindings.findChildViewById(rootView, id);
      if (tvFertilizerAmountPerSquare == null) {
        break missingId;
      }

      id = R.id.tvFertilizerName;
      TextView tvFertilizerName = ViewBindings.findChildViewById(rootView, id);
      if (tvFertilizerName == null) {
        break missingId;
      }

      // The root cast comes last, so a non-RelativeLayout root throws ClassCastException only
      // after every child lookup has succeeded.
      return new FertilizerListItemBinding((RelativeLayout) rootView, imgDeleteFertilizer,
          tvFertilizerAmount, tvFertilizerAmountPerSquare, tvFertilizerName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
