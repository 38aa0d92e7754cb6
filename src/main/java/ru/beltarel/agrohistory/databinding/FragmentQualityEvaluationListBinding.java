/*
 * Holds the views of the quality-evaluation list layout: a FloatingActionButton, an included
 * date-range layout, a RecyclerView and a hint TextView under a ConstraintLayout root. Both
 * inflate overloads inflate R.layout.fragment_quality_evaluation_list and hand the root to bind.
 * bind looks up each view by id in a fixed order and throws on the first one it cannot find. Once
 * built, the instance exposes the views through public final fields and the root through getRoot.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.beltarel.agrohistory.R;

public final class FragmentQualityEvaluationListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton fabAddQualityEvaluation;

  @NonNull
  public final DateRangeLayoutBinding qualityEvaluationDateRange;

  @NonNull
  public final RecyclerView rvQualityEvaluationList;

  @NonNull
  public final TextView tvAddQualityEvaluationHint;

  private FragmentQualityEvaluationListBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton fabAddQualityEvaluation,
      @NonNull DateRangeLayoutBinding qualityEvaluationDateRange,
      @NonNull RecyclerView rvQualityEvaluationList,
      @NonNull TextView tvAddQualityEvaluationHint) {
    this.rootView = rootView;
    this.fabAddQualityEvaluation = fabAddQualityEvaluation;
    this.qualityEvaluationDateRange = qualityEvaluationDateRange;
    this.rvQualityEvaluationList = rvQualityEvaluationList;
    this.tvAddQualityEvaluationHint = tvAddQualityEvaluationHint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQualityEvaluationListBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the view is inflated without parent layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentQualityEvaluationListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated with attach set to false and added by hand, so root stays the
    // inflated view that bind needs. Passing attachToParent true with a null parent makes addView
    // throw a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_quality_evaluation_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQualityEvaluationListBinding bind(@NonNull View rootView) {
    // id keeps the last id looked up, so after a break it names the missing view.
    int id;
    // Any failed lookup breaks out of this labeled block. Only when all four views are found does
    // the constructor call return.
    missingId: {
      id = R.id.fabAddQualityEvaluation;
      FloatingActionButton fabAddQualityEvaluation = ViewBindings.findChildViewById(rootView, id);
      if (fabAddQualityEvaluation == null) {
        break missingId;
      }

      id = R.id.qualityEvaluationDateRange;
      View qualityEvaluationDateRange = ViewBindings.findChildViewById(rootView, id);
      if (qualityEvaluationDateRange == null) {
        break missingId;
      }
      // The include gets its own binding, and its bind does its own lookups, so it can throw for
      // its own missing children.
      DateRangeLayoutBinding binding_qualityEvaluationDateRange = DateRangeLayoutBinding.bind(qualityEvaluationDateRange);

      id = R.id.rvQualityEvaluationList;
      RecyclerView rvQualityEvaluationList = ViewBindings.findChildViewById(rootView, id);
      if (rvQualityEvaluationList == null) {
        break missingId;
      }

      id = R.id.tvAddQualityEvaluationHint;
      TextView tvAddQualityEvaluationHint = ViewBindings.findChildViewById(rootView, id);
      if (tvAddQualityEvaluationHint == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type throws a
      // ClassCastException.
      return new FragmentQualityEvaluationListBinding((ConstraintLayout) rootView,
          fabAddQualityEvaluation, binding_qualityEvaluationDateRange, rvQualityEvaluationList,
          tvAddQualityEvaluationHint);
    }
    // The resource name has the form package:id/entry, so the message names the view that was not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
