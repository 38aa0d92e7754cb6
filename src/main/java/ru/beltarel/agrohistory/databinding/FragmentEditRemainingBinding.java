/*
 * Binds the fragment_edit_remaining layout to 24 typed view references held as public final
 * fields. There are 13 TextViews, 5 EditTexts, 3 SearchableSpinners, a FloatingActionButton and 2
 * nested ConstraintLayout containers. inflate creates the tree and hands it to bind. bind resolves
 * every id in a fixed order, then builds a fully populated binding through the private
 * constructor. If any view is absent it throws, naming the first id it could not find. The fields
 * are set once and never change after construction.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner;

import ru.beltarel.agrohistory.R;

public final class FragmentEditRemainingBinding implements ViewBinding {
  /**
   * The layout root; getRoot returns it typed as ConstraintLayout, so callers need no cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each field name is the camel-case form of its snake_case layout id, e.g. cost_title becomes
   * costTitle.
   */
  @NonNull
  public final TextView costTitle;

  /**
   * countGa and countGaMax are TextViews, while remainingCountGa and remainingCountGaMax below are
   * EditText views.
   */
  @NonNull
  public final TextView countGa;

  @NonNull
  public final TextView countGaMax;

  @NonNull
  public final TextView countTitle;

  @NonNull
  public final TextView fieldTitle;

  /**
   * Typed as the Material FloatingActionButton, so its own methods are available without a cast.
   */
  @NonNull
  public final FloatingActionButton fubWriteOff;

  @NonNull
  public final TextView nameRes;

  @NonNull
  public final TextView operationTitle;

  /**
   * The two price inputs are separate EditText fields, each paired with its own TextView label
   * further down.
   */
  @NonNull
  public final EditText priceEditForAll;

  @NonNull
  public final EditText priceEditForOne;

  @NonNull
  public final TextView priceForAllTitle;

  @NonNull
  public final TextView priceForOneTitle;

  @NonNull
  public final EditText quantityRes;

  @NonNull
  public final EditText remainingCountGa;

  @NonNull
  public final EditText remainingCountGaMax;

  @NonNull
  public final TextView resType;

  /**
   * sizeEdit and writeOffContainer are ConstraintLayout groups found below the root. Holding them
   * lets a caller change a whole section, for example its visibility, in one call.
   */
  @NonNull
  public final ConstraintLayout sizeEdit;

  /**
   * The three SearchableSpinner fields come from an external spinner library; bind checks only
   * their presence and class.
   */
  @NonNull
  public final SearchableSpinner spnField;

  @NonNull
  public final SearchableSpinner spnOperation;

  @NonNull
  public final SearchableSpinner spnSubtype;

  @NonNull
  public final TextView subtypeTitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView unitTypeRes;

  @NonNull
  public final ConstraintLayout writeOffContainer;

  /**
   * Private and called only from bind after all 24 lookups succeed, so no public field is ever
   * null. Argument order must match exactly. Many parameters share the type TextView or EditText,
   * so a swap would still compile and silently bind the wrong view.
   */
  private FragmentEditRemainingBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView costTitle, @NonNull TextView countGa, @NonNull TextView countGaMax,
      @NonNull TextView countTitle, @NonNull TextView fieldTitle,
      @NonNull FloatingActionButton fubWriteOff, @NonNull TextView nameRes,
      @NonNull TextView operationTitle, @NonNull EditText priceEditForAll,
      @NonNull EditText priceEditForOne, @NonNull TextView priceForAllTitle,
      @NonNull TextView priceForOneTitle, @NonNull EditText quantityRes,
      @NonNull EditText remainingCountGa, @NonNull EditText remainingCountGaMax,
      @NonNull TextView resType, @NonNull ConstraintLayout sizeEdit,
      @NonNull SearchableSpinner spnField, @NonNull SearchableSpinner spnOperation,
      @NonNull SearchableSpinner spnSubtype, @NonNull TextView subtypeTitle,
      @NonNull TextView title, @NonNull TextView unitTypeRes,
      @NonNull ConstraintLayout writeOffContainer) {
    this.rootView = rootView;
    this.costTitle = costTitle;
    this.countGa = countGa;
    this.countGaMax = countGaMax;
    this.countTitle = countTitle;
    this.fieldTitle = fieldTitle;
    this.fubWriteOff = fubWriteOff;
    this.nameRes = nameRes;
    this.operationTitle = operationTitle;
    this.priceEditForAll = priceEditForAll;
    this.priceEditForOne = priceEditForOne;
    this.priceForAllTitle = priceForAllTitle;
    this.priceForOneTitle = priceForOneTitle;
    this.quantityRes = quantityRes;
    this.remainingCountGa = remainingCountGa;
    this.remainingCountGaMax = remainingCountGaMax;
    this.resType = resType;
    this.sizeEdit = sizeEdit;
    this.spnField = spnField;
    this.spnOperation = spnOperation;
    this.spnSubtype = spnSubtype;
    this.subtypeTitle = subtypeTitle;
    this.title = title;
    this.unitTypeRes = unitTypeRes;
    this.writeOffContainer = writeOffContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditRemainingBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no layout params from a parent and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditRemainingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_edit_remaining, parent, false);
    // attachToParent true with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditRemainingBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup, so after a break it holds exactly the id that failed.
    int id;
    missingId: {
      // Checks run in alphabetical order of the ids. If both spn_field and title are missing, the
      // break happens at spn_field and the message names it, not title.
      id = R.id.cost_title;
      TextView costTitle = ViewBindings.findChildViewById(rootView, id);
      if (costTitle == null) {
        break missingId;
      }

      id = R.id.count_ga;
      TextView countGa = ViewBindings.findChildViewById(rootView, id);
      if (countGa == null) {
        break missingId;
      }

      id = R.id.count_ga_max;
      TextView countGaMax = ViewBindings.findChildViewById(rootView, id);
      if (countGaMax == null) {
        break missingId;
      }

      id = R.id.count_title;
      TextView countTitle = ViewBindings.findChildViewById(rootView, id);
      if (countTitle == null) {
        break missingId;
      }

      id = R.id.field_title;
      TextView fieldTitle = ViewBindings.findChildViewById(rootView, id);
      if (fieldTitle == null) {
        break missingId;
      }

      id = R.id.fub_write_off;
      FloatingActionButton fubWriteOff = ViewBindings.findChildViewById(rootView, id);
      if (fubWriteOff == null) {
        break missingId;
      }

      id = R.id.name_res;
      TextView nameRes = ViewBindings.findChildViewById(rootView, id);
      if (nameRes == null) {
        break missingId;
      }

      id = R.id.operation_title;
      TextView operationTitle = ViewBindings.findChildViewById(rootView, id);
      if (operationTitle == null) {
        break missingId;
      }

      id = R.id.price_edit_for_all;
      EditText priceEditForAll = ViewBindings.findChildViewById(rootView, id);
      if (priceEditForAll == null) {
        break missingId;
      }

      id = R.id.price_edit_for_one;
      EditText priceEditForOne = ViewBindings.findChildViewById(rootView, id);
      if (priceEditForOne == null) {
        break missingId;
      }

      id = R.id.price_for_all_title;
      TextView priceForAllTitle = ViewBindings.findChildViewById(rootView, id);
      if (priceForAllTitle == null) {
        break missingId;
      }

      id = R.id.price_for_one_title;
      TextView priceForOneTitle = ViewBindings.findChildViewById(rootView, id);
      if (priceForOneTitle == null) {
        break missingId;
      }

      id = R.id.quantity_res;
      EditText quantityRes = ViewBindings.findChildViewById(rootView, id);
      if (quantityRes == null) {
        break missingId;
      }

      id = R.id.remaining_count_ga;
      EditText remainingCountGa = ViewBindings.findChildViewById(rootView, id);
      if (remainingCountGa == null) {
        break missingId;
      }

      id = R.id.remaining_count_ga_max;
      EditText remainingCountGaMax = ViewBindings.findChildViewById(rootView, id);
      if (remainingCountGaMax == null) {
        break missingId;
      }

      id = R.id.res_type;
      TextView resType = ViewBindings.findChildViewById(rootView, id);
      if (resType == null) {
        break missingId;
      }

      id = R.id.size_edit;
      // The ConstraintLayout type is applied at this assignment, so if size_edit is another view
      // class this line throws ClassCastException.
      ConstraintLayout sizeEdit = ViewBindings.findChildViewById(rootView, id);
      if (sizeEdit == null) {
        break missingId;
      }

      id = R.id.spn_field;
      // The layout must create a SearchableSpinner for this id; a plain platform Spinner would
      // fail this typed assignment with ClassCastException.
      SearchableSpinner spnField = ViewBindings.findChildViewById(rootView, id);
      if (spnField == null) {
        break missingId;
      }

      id = R.id.spn_operation;
      SearchableSpinner spnOperation = ViewBindings.findChildViewById(rootView, id);
      if (spnOperation == null) {
        break missingId;
      }

      id = R.id.spn_subtype;
      SearchableSpinner spnSubtype = ViewBindings.findChildViewById(rootView, id);
      if (spnSubtype == null) {
        break missingId;
      }

      id = R.id.subtype_title;
      TextView subtypeTitle = ViewBindings.findChildViewById(rootView, id);
      if (subtypeTitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.unit_type_res;
      TextView unitTypeRes = ViewBindings.findChildViewById(rootView, id);
      if (unitTypeRes == null) {
        break missingId;
      }

      id = R.id.write_off_container;
      ConstraintLayout writeOffContainer = ViewBindings.findChildViewById(rootView, id);
      if (writeOffContainer == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, which throws ClassCastException if the layout root
      // is another class; the remaining arguments follow the constructor's parameter order.
      return new FragmentEditRemainingBinding((ConstraintLayout) rootView, costTitle, countGa,
          countGaMax, countTitle, fieldTitle, fubWriteOff, nameRes, operationTitle,
          priceEditForAll, priceEditForOne, priceForAllTitle, priceForOneTitle, quantityRes,
          remainingCountGa, remainingCountGaMax, resType, sizeEdit, spnField, spnOperation,
          spnSubtype, subtypeTitle, title, unitTypeRes, writeOffContainer);
    }
    // Example: with every view present except unit_type_res, all 22 earlier checks pass and id is
    // left at R.id.unit_type_res. The exception message then ends with that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
