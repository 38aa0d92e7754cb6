/*
 * Wraps the subfragment_suboperation_info layout, whose root must be a LinearLayout, in an object
 * that holds one final reference for each view that has an id. Both inflate methods build the view
 * tree and pass its root to bind. bind looks up all 39 required children by id in a fixed order
 * and only then calls the private constructor, which just stores them. If any lookup returns null,
 * bind stops at that view and throws a NullPointerException naming its resource id, so a caller
 * never gets a partly filled binding. There is no bindable variable; the class only locates and
 * holds views.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.legacy.widget.Space;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner;

import ru.beltarel.agrohistory.R;

/**
 * Final with a private constructor, so bind is the only way to build one, and every field it
 * stores has passed a null check.
 */
public final class SubfragmentSuboperationInfoBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it typed as LinearLayout rather than
   * View.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText edtFactSquare;

  @NonNull
  public final EditText edtManualSquare;

  @NonNull
  public final EditText edtSuboperationComment;

  /**
   * The ImageView ids run imageView13, imageView14, then imageView16 to imageView19; each one is
   * still a required view checked in bind.
   */
  @NonNull
  public final ImageView imageView13;

  @NonNull
  public final ImageView imageView14;

  @NonNull
  public final ImageView imageView16;

  @NonNull
  public final ImageView imageView17;

  @NonNull
  public final ImageView imageView18;

  @NonNull
  public final ImageView imageView19;

  @NonNull
  public final ImageView imgDates;

  @NonNull
  public final ImageView ivSuboperationFactSquare;

  @NonNull
  public final ImageView ivSuboperationFactSquareEdit;

  @NonNull
  public final ImageView ivSuboperationManualSquare;

  @NonNull
  public final ImageView ivSuboperationManualSquareEdit;

  @NonNull
  public final ExpandableListView lvFertilizers;

  @NonNull
  public final TableRow rowDates;

  @NonNull
  public final TableRow rowDatesEdit;

  @NonNull
  public final TableRow rowFactSquare;

  @NonNull
  public final TableRow rowFactSquareDivider;

  @NonNull
  public final TableRow rowFactSquareEdit;

  @NonNull
  public final TableRow rowManualSquare;

  @NonNull
  public final TableRow rowManualSquareDivider;

  @NonNull
  public final TableRow rowManualSquareEdit;

  @NonNull
  public final TableRow rowQualityControl;

  @NonNull
  public final SearchableSpinner spinMachine;

  @NonNull
  public final SearchableSpinner spinPerformer;

  @NonNull
  public final SearchableSpinner spinTool;

  @NonNull
  public final TextView txtAgroperName;

  @NonNull
  public final TextView txtFactSquare;

  @NonNull
  public final TextView txtMachine;

  @NonNull
  public final TextView txtManualSquare;

  @NonNull
  public final TextView txtPerformer;

  @NonNull
  public final TextView txtSuboperationComment;

  @NonNull
  public final TextView txtSuboperationDateEnd;

  @NonNull
  public final TextView txtSuboperationDateStart;

  @NonNull
  public final TextView txtSuboperationDates;

  @NonNull
  public final TextView txtSuboperationQualityControl;

  @NonNull
  public final TextView txtTool;

  /**
   * Named view as its id is in bind; its type is the AndroidX legacy Space widget.
   */
  @NonNull
  public final Space view;

  /**
   * Stores the references as given. The parameter order must match the call in bind: many
   * neighbouring parameters share a type, so swapping two TextView or TableRow arguments would
   * still compile but would wire fields to the wrong views.
   */
  private SubfragmentSuboperationInfoBinding(@NonNull LinearLayout rootView,
      @NonNull EditText edtFactSquare, @NonNull EditText edtManualSquare,
      @NonNull EditText edtSuboperationComment, @NonNull ImageView imageView13,
      @NonNull ImageView imageView14, @NonNull ImageView imageView16,
      @NonNull ImageView imageView17, @NonNull ImageView imageView18,
      @NonNull ImageView imageView19, @NonNull ImageView imgDates,
      @NonNull ImageView ivSuboperationFactSquare, @NonNull ImageView ivSuboperationFactSquareEdit,
      @NonNull ImageView ivSuboperationManualSquare,
      @NonNull ImageView ivSuboperationManualSquareEdit,
      @NonNull ExpandableListView lvFertilizers, @NonNull TableRow rowDates,
      @NonNull TableRow rowDatesEdit, @NonNull TableRow rowFactSquare,
      @NonNull TableRow rowFactSquareDivider, @NonNull TableRow rowFactSquareEdit,
      @NonNull TableRow rowManualSquare, @NonNull TableRow rowManualSquareDivider,
      @NonNull TableRow rowManualSquareEdit, @NonNull TableRow rowQualityControl,
      @NonNull SearchableSpinner spinMachine, @NonNull SearchableSpinner spinPerformer,
      @NonNull SearchableSpinner spinTool, @NonNull TextView txtAgroperName,
      @NonNull TextView txtFactSquare, @NonNull TextView txtMachine,
      @NonNull TextView txtManualSquare, @NonNull TextView txtPerformer,
      @NonNull TextView txtSuboperationComment, @NonNull TextView txtSuboperationDateEnd,
      @NonNull TextView txtSuboperationDateStart, @NonNull TextView txtSuboperationDates,
      @NonNull TextView txtSuboperationQualityControl, @NonNull TextView txtTool,
      @NonNull Space view) {
    this.rootView = rootView;
    this.edtFactSquare = edtFactSquare;
    this.edtManualSquare = edtManualSquare;
    this.edtSuboperationComment = edtSuboperationComment;
    this.imageView13 = imageView13;
    this.imageView14 = imageView14;
    this.imageView16 = imageView16;
    this.imageView17 = imageView17;
    this.imageView18 = imageView18;
    this.imageView19 = imageView19;
    this.imgDates = imgDates;
    this.ivSuboperationFactSquare = ivSuboperationFactSquare;
    this.ivSuboperationFactSquareEdit = ivSuboperationFactSquareEdit;
    this.ivSuboperationManualSquare = ivSuboperationManualSquare;
    this.ivSuboperationManualSquareEdit = ivSuboperationManualSquareEdit;
    this.lvFertilizers = lvFertilizers;
    this.rowDates = rowDates;
    this.rowDatesEdit = rowDatesEdit;
    this.rowFactSquare = rowFactSquare;
    this.rowFactSquareDivider = rowFactSquareDivider;
    this.rowFactSquareEdit = rowFactSquareEdit;
    this.rowManualSquare = rowManualSquare;
    this.rowManualSquareDivider = rowManualSquareDivider;
    this.rowManualSquareEdit = rowManualSquareEdit;
    this.rowQualityControl = rowQualityControl;
    this.spinMachine = spinMachine;
    this.spinPerformer = spinPerformer;
    this.spinTool = spinTool;
    this.txtAgroperName = txtAgroperName;
    this.txtFactSquare = txtFactSquare;
    this.txtMachine = txtMachine;
    this.txtManualSquare = txtManualSquare;
    this.txtPerformer = txtPerformer;
    this.txtSuboperationComment = txtSuboperationComment;
    this.txtSuboperationDateEnd = txtSuboperationDateEnd;
    this.txtSuboperationDateStart = txtSuboperationDateStart;
    this.txtSuboperationDates = txtSuboperationDates;
    this.txtSuboperationQualityControl = txtSuboperationQualityControl;
    this.txtTool = txtTool;
    this.view = view;
  }

  /**
   * Implements ViewBinding; the covariant LinearLayout return type spares callers a cast when they
   * need methods specific to that layout.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as passing a null parent and false, so the root is neither attached nor given layout
   * params from a parent.
   */
  @NonNull
  public static SubfragmentSuboperationInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToRoot false and adds the view itself afterwards, so bind receives
   * the layout's own root. Inflating with true would make LayoutInflater return the parent
   * instead, and the LinearLayout cast in bind could then fail.
   */
  @NonNull
  public static SubfragmentSuboperationInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is still passed so the inflater can build layout params that suit it, even though
    // it does not attach the view.
    View root = inflater.inflate(R.layout.subfragment_suboperation_info, parent, false);
    // attachToParent true needs a non-null parent; with null, parent.addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // The binding is built from the inflated root whether or not it was attached.
    return bind(root);
  }

  @NonNull
  public static SubfragmentSuboperationInfoBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the id of the view
    // that was not found.
    int id;
    // Each lookup below sets id first and breaks out on null, so the code after the block runs
    // only for a missing view. The return at the end of the block is reached only when all 39
    // lookups succeed.
    missingId: {
      id = R.id.edtFactSquare;
      // The generic result is cast to the declared variable type at this assignment, so a view
      // with a matching id but a class other than EditText fails with a ClassCastException, not a
      // null.
      EditText edtFactSquare = ViewBindings.findChildViewById(rootView, id);
      // A null means no view with this id was found; the break skips every later lookup, so only
      // the first missing id in this order is reported.
      if (edtFactSquare == null) {
        break missingId;
      }

      id = R.id.edtManualSquare;
      EditText edtManualSquare = ViewBindings.findChildViewById(rootView, id);
      if (edtManualSquare == null) {
        break missingId;
      }

      id = R.id.edtSuboperationComment;
      EditText edtSuboperationComment = ViewBindings.findChildViewById(rootView, id);
      if (edtSuboperationComment == null) {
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

      id = R.id.imageView16;
      ImageView imageView16 = ViewBindings.findChildViewById(rootView, id);
      if (imageView16 == null) {
        break missingId;
      }

      id = R.id.imageView17;
      ImageView imageView17 = ViewBindings.findChildViewById(rootView, id);
      if (imageView17 == null) {
        break missingId;
      }

      id = R.id.imageView18;
      ImageView imageView18 = ViewBindings.findChildViewById(rootView, id);
      if (imageView18 == null) {
        break missingId;
      }

      id = R.id.imageView19;
      ImageView imageView19 = ViewBindings.findChildViewById(rootView, id);
      if (imageView19 == null) {
        break missingId;
      }

      id = R.id.imgDates;
      ImageView imgDates = ViewBindings.findChildViewById(rootView, id);
      if (imgDates == null) {
        break missingId;
      }

      id = R.id.ivSuboperationFactSquare;
      ImageView ivSuboperationFactSquare = ViewBindings.findChildViewById(rootView, id);
      if (ivSuboperationFactSquare == null) {
        break missingId;
      }

      id = R.id.ivSuboperationFactSquareEdit;
      ImageView ivSuboperationFactSquareEdit = ViewBindings.findChildViewById(rootView, id);
      if (ivSuboperationFactSquareEdit == null) {
        break missingId;
      }

      id = R.id.ivSuboperationManualSquare;
      ImageView ivSuboperationManualSquare = ViewBindings.findChildViewById(rootView, id);
      if (ivSuboperationManualSquare == null) {
        break missingId;
      }

      id = R.id.ivSuboperationManualSquareEdit;
      ImageView ivSuboperationManualSquareEdit = ViewBindings.findChildViewById(rootView, id);
      if (ivSuboperationManualSquareEdit == null) {
        break missingId;
      }

      id = R.id.lvFertilizers;
      ExpandableListView lvFertilizers = ViewBindings.findChildViewById(rootView, id);
      if (lvFertilizers == null) {
        break missingId;
      }

      // The TableRow lookups follow the same fixed order; if both rowDates and rowQualityControl
      // were absent, the message would name rowDates, because it is checked first.
      id = R.id.rowDates;
      TableRow rowDates = ViewBindings.findChildViewById(rootView, id);
      if (rowDates == null) {
        break missingId;
      }

      id = R.id.rowDatesEdit;
      TableRow rowDatesEdit = ViewBindings.findChildViewById(rootView, id);
      if (rowDatesEdit == null) {
        break missingId;
      }

      id = R.id.rowFactSquare;
      TableRow rowFactSquare = ViewBindings.findChildViewById(rootView, id);
      if (rowFactSquare == null) {
        break missingId;
      }

      id = R.id.rowFactSquareDivider;
      TableRow rowFactSquareDivider = ViewBindings.findChildViewById(rootView, id);
      if (rowFactSquareDivider == null) {
        break missingId;
      }

      id = R.id.rowFactSquareEdit;
      TableRow rowFactSquareEdit = ViewBindings.findChildViewById(rootView, id);
      if (rowFactSquareEdit == null) {
        break missingId;
      }

      id = R.id.rowManualSquare;
      TableRow rowManualSquare = ViewBindings.findChildViewById(rootView, id);
      if (rowManualSquare == null) {
        break missingId;
      }

      id = R.id.rowManualSquareDivider;
      TableRow rowManualSquareDivider = ViewBindings.findChildViewById(rootView, id);
      if (rowManualSquareDivider == null) {
        break missingId;
      }

      id = R.id.rowManualSquareEdit;
      TableRow rowManualSquareEdit = ViewBindings.findChildViewById(rootView, id);
      if (rowManualSquareEdit == null) {
        break missingId;
      }

      id = R.id.rowQualityControl;
      TableRow rowQualityControl = ViewBindings.findChildViewById(rootView, id);
      if (rowQualityControl == null) {
        break missingId;
      }

      // A view with this id that is a plain Spinner but not a SearchableSpinner would fail the
      // cast at this assignment rather than give null.
      id = R.id.spinMachine;
      SearchableSpinner spinMachine = ViewBindings.findChildViewById(rootView, id);
      if (spinMachine == null) {
        break missingId;
      }

      id = R.id.spinPerformer;
      SearchableSpinner spinPerformer = ViewBindings.findChildViewById(rootView, id);
      if (spinPerformer == null) {
        break missingId;
      }

      id = R.id.spinTool;
      SearchableSpinner spinTool = ViewBindings.findChildViewById(rootView, id);
      if (spinTool == null) {
        break missingId;
      }

      id = R.id.txtAgroperName;
      TextView txtAgroperName = ViewBindings.findChildViewById(rootView, id);
      if (txtAgroperName == null) {
        break missingId;
      }

      id = R.id.txtFactSquare;
      TextView txtFactSquare = ViewBindings.findChildViewById(rootView, id);
      if (txtFactSquare == null) {
        break missingId;
      }

      id = R.id.txtMachine;
      TextView txtMachine = ViewBindings.findChildViewById(rootView, id);
      if (txtMachine == null) {
        break missingId;
      }

      id = R.id.txtManualSquare;
      TextView txtManualSquare = ViewBindings.findChildViewById(rootView, id);
      if (txtManualSquare == null) {
        break missingId;
      }

      id = R.id.txtPerformer;
      TextView txtPerformer = ViewBindings.findChildViewById(rootView, id);
      if (txtPerformer == null) {
        break missingId;
      }

      id = R.id.txtSuboperationComment;
      TextView txtSuboperationComment = ViewBindings.findChildViewById(rootView, id);
      if (txtSuboperationComment == null) {
        break missingId;
      }

      id = R.id.txtSuboperationDateEnd;
      TextView txtSuboperationDateEnd = ViewBindings.findChildViewById(rootView, id);
      if (txtSuboperationDateEnd == null) {
        break missingId;
      }

      id = R.id.txtSuboperationDateStart;
      TextView txtSuboperationDateStart = ViewBindings.findChildViewById(rootView, id);
      if (txtSuboperationDateStart == null) {
        break missingId;
      }

      id = R.id.txtSuboperationDates;
      TextView txtSuboperationDates = ViewBindings.findChildViewById(rootView, id);
      if (txtSuboperationDates == null) {
        break missingId;
      }

      id = R.id.txtSuboperationQualityControl;
      TextView txtSuboperationQualityControl = ViewBindings.findChildViewById(rootView, id);
      if (txtSuboperationQualityControl == null) {
        break missingId;
      }

      id = R.id.txtTool;
      TextView txtTool = ViewBindings.findChildViewById(rootView, id);
      if (txtTool == null) {
        break missingId;
      }

      // Last lookup; once it passes, every local holds a non-null view of its declared type.
      id = R.id.view;
      Space view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // The cast to LinearLayout throws a ClassCastException if bind is given a root of another
      // class, even when every child id was found. The arguments must stay in the constructor's
      // parameter order.
      return new SubfragmentSuboperationInfoBinding((LinearLayout) rootView, edtFactSquare,
          edtManualSquare, edtSuboperationComment, imageView13, imageView14, imageView16,
          imageView17, imageView18, imageView19, imgDates, ivSuboperationFactSquare,
          ivSuboperationFactSquareEdit, ivSuboperationManualSquare, ivSuboperationManualSquareEdit,
          lvFertilizers, rowDates, rowDatesEdit, rowFactSquare, rowFactSquareDivider,
          rowFactSquareEdit, rowManualSquare, rowManualSquareDivider, rowManualSquareEdit,
          rowQualityControl, spinMachine, spinPerformer, spinTool, txtAgroperName, txtFactSquare,
          txtMachine, txtManualSquare, txtPerformer, txtSuboperationComment, txtSuboperationDateEnd,
          txtSuboperationDateStart, txtSuboperationDates, txtSuboperationQualityControl, txtTool,
          view);
    }
    // Reached only through a break. getResourceName turns the numeric id into a name of the form
    // package:id/entry, ending in id/txtTool if, for example, that lookup was the one that failed.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null keeps the @NonNull result of bind and of both
    // inflate methods true; the message is the fixed prefix joined to that name by concat.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
