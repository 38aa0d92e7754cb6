/*
 * Gives typed, final references to the views of the subfragment_fitan_info layout, whose root is a
 * ScrollView. Callers normally start with one of the inflate methods. Those build the view tree
 * and hand its root to bind, which finds every required descendant by resource id. bind then
 * passes the views, in a fixed order, to the private constructor. If any id is not found, bind
 * throws before any instance exists, so an instance never holds a null field. After construction
 * nothing is reassigned, so a binding always refers to the same views as long as the caller keeps
 * it.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner;

import ru.beltarel.agrohistory.R;

/**
 * Every field is final and every constructor argument is non-null. Since the constructor is
 * private, an instance can only come from bind, directly or through inflate, and bind creates one
 * only when all 73 public view fields and the root were found.
 */
public final class SubfragmentFitanInfoBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it with the narrower ScrollView
   * type. The cast that makes this possible happens once in bind.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * The declared type of each public field must match the class the layout uses for that id. bind
   * assigns each lookup result to a variable of this type, and a mismatch fails there with a
   * ClassCastException rather than later at use.
   */
  @NonNull
  public final CheckBox cbFitanExperimental;

  /**
   * There are fourteen divider rows and fourteen pan rows, but their suffixes do not pair up one
   * to one: dividerQrList has no pan counterpart, and panDate has no divider counterpart. Code
   * that shows or hides rows in pairs by suffix has to handle those two on their own.
   */
  @NonNull
  public final TableRow dividerComment;

  @NonNull
  public final TableRow dividerCropPile;

  @NonNull
  public final TableRow dividerCropfield;

  @NonNull
  public final TableRow dividerCulture;

  @NonNull
  public final TableRow dividerCultureStage;

  @NonNull
  public final TableRow dividerDangerDegree;

  @NonNull
  public final TableRow dividerNote;

  @NonNull
  public final TableRow dividerQrList;

  @NonNull
  public final TableRow dividerRow;

  @NonNull
  public final TableRow dividerRowPart;

  @NonNull
  public final TableRow dividerSelectArea;

  @NonNull
  public final TableRow dividerState;

  @NonNull
  public final TableRow dividerTreesCount;

  @NonNull
  public final TableRow dividerVariety;

  /**
   * Both editable fields are plain EditText. Any text they hold is read and written by the caller;
   * the binding only stores the references.
   */
  @NonNull
  public final EditText edtFitanNote;

  @NonNull
  public final EditText edtTreesCount;

  /**
   * Six ImageView references, taken as the layout declares them. The binding adds no click
   * handling or images; the caller attaches any behaviour.
   */
  @NonNull
  public final ImageView imageView20;

  @NonNull
  public final ImageView ivAddFitanComment;

  @NonNull
  public final ImageView ivClearDangerDegree;

  @NonNull
  public final ImageView ivClearStage;

  @NonNull
  public final ImageView ivClearState;

  @NonNull
  public final ImageView ivCropfieldPick;

  /**
   * The containers are a mix of LinearLayout and ConstraintLayout. Changing a container's class in
   * the layout means changing its field type, the constructor parameter and its lookup in bind
   * together, or binding fails at runtime.
   */
  @NonNull
  public final LinearLayout layoutCropfield;

  @NonNull
  public final LinearLayout layoutCropfieldEdit;

  @NonNull
  public final ConstraintLayout layoutFitanComment;

  /**
   * The pan rows are TableRow references, like the divider rows. panDate is looked up in bind
   * between panDangerDegree and panNote, so its position in the failure order follows that
   * sequence.
   */
  @NonNull
  public final TableRow panComment;

  @NonNull
  public final TableRow panCropPile;

  @NonNull
  public final TableRow panCropfield;

  @NonNull
  public final TableRow panCulture;

  @NonNull
  public final TableRow panCultureStage;

  @NonNull
  public final TableRow panDangerDegree;

  @NonNull
  public final TableRow panDate;

  @NonNull
  public final TableRow panNote;

  @NonNull
  public final TableRow panRow;

  @NonNull
  public final TableRow panRowPart;

  @NonNull
  public final TableRow panSelectArea;

  @NonNull
  public final TableRow panState;

  @NonNull
  public final TableRow panTreesCount;

  @NonNull
  public final TableRow panVariety;

  /**
   * Its layout id is qr_container, written with underscores, while the field is camelCase.
   * Renaming the id in the layout changes the R.id constant that bind uses.
   */
  @NonNull
  public final TableRow qrContainer;

  /**
   * Only the reference is kept here. No adapter or layout manager is set, so whatever the list
   * shows depends entirely on how the caller configures it.
   */
  @NonNull
  public final RecyclerView qrList;

  /**
   * Five fields use the imported SearchableSpinner and four use the platform Spinner. Three
   * ConstraintLayout fields have names ending in Layout. A spinner's field type and the class used
   * in the layout must change together.
   */
  @NonNull
  public final SearchableSpinner spinCropfield;

  @NonNull
  public final SearchableSpinner spinCulture;

  @NonNull
  public final Spinner spinDangerDegree;

  @NonNull
  public final ConstraintLayout spinDangerDegreeLayout;

  @NonNull
  public final SearchableSpinner spinMultiState;

  @NonNull
  public final SearchableSpinner spinRow;

  @NonNull
  public final Spinner spinRowPart;

  @NonNull
  public final Spinner spinStage;

  @NonNull
  public final ConstraintLayout spinStageLayout;

  @NonNull
  public final Spinner spinState;

  @NonNull
  public final ConstraintLayout spinStateLayout;

  @NonNull
  public final SearchableSpinner spinVariety;

  /**
   * Most tv fields and txtArrow are declared as AppCompatTextView, while tvFitanExperimental and
   * the other txt fields are declared as TextView. An AppCompatTextView field fails to bind if the
   * layout puts a plain TextView there.
   */
  @NonNull
  public final AppCompatTextView tvCropfield;

  @NonNull
  public final AppCompatTextView tvDangerDegree;

  @NonNull
  public final TextView tvFitanExperimental;

  @NonNull
  public final AppCompatTextView tvStage;

  @NonNull
  public final AppCompatTextView tvState;

  @NonNull
  public final AppCompatTextView txtArrow;

  @NonNull
  public final TextView txtCropPile;

  @NonNull
  public final TextView txtCulture;

  @NonNull
  public final TextView txtFitanComment;

  @NonNull
  public final TextView txtFitanDate;

  @NonNull
  public final TextView txtFitanNote;

  @NonNull
  public final TextView txtRow;

  @NonNull
  public final TextView txtRowPart;

  @NonNull
  public final TextView txtSelectArea;

  @NonNull
  public final TextView txtTreesCount;

  @NonNull
  public final TextView txtVariety;

  /**
   * Declared as plain View, so bind imposes no class constraint on these three beyond the id being
   * present.
   */
  @NonNull
  public final View viewColor1;

  @NonNull
  public final View viewColor2;

  @NonNull
  public final View viewPadding;

  /**
   * All arguments are positional, and many in a row share the type TableRow, TextView or Spinner.
   * Swapping two neighbours here or in the call at the end of bind would still compile but would
   * silently wire the wrong view to a field. The parameter order must stay exactly the order of
   * the arguments bind passes.
   */
  private SubfragmentFitanInfoBinding(@NonNull ScrollView rootView,
      @NonNull CheckBox cbFitanExperimental, @NonNull TableRow dividerComment,
      @NonNull TableRow dividerCropPile, @NonNull TableRow dividerCropfield,
      @NonNull TableRow dividerCulture, @NonNull TableRow dividerCultureStage,
      @NonNull TableRow dividerDangerDegree, @NonNull TableRow dividerNote,
      @NonNull TableRow dividerQrList, @NonNull TableRow dividerRow,
      @NonNull TableRow dividerRowPart, @NonNull TableRow dividerSelectArea,
      @NonNull TableRow dividerState, @NonNull TableRow dividerTreesCount,
      @NonNull TableRow dividerVariety, @NonNull EditText edtFitanNote,
      @NonNull EditText edtTreesCount, @NonNull ImageView imageView20,
      @NonNull ImageView ivAddFitanComment, @NonNull ImageView ivClearDangerDegree,
      @NonNull ImageView ivClearStage, @NonNull ImageView ivClearState,
      @NonNull ImageView ivCropfieldPick, @NonNull LinearLayout layoutCropfield,
      @NonNull LinearLayout layoutCropfieldEdit, @NonNull ConstraintLayout layoutFitanComment,
      @NonNull TableRow panComment, @NonNull TableRow panCropPile, @NonNull TableRow panCropfield,
      @NonNull TableRow panCulture, @NonNull TableRow panCultureStage,
      @NonNull TableRow panDangerDegree, @NonNull TableRow panDate, @NonNull TableRow panNote,
      @NonNull TableRow panRow, @NonNull TableRow panRowPart, @NonNull TableRow panSelectArea,
      @NonNull TableRow panState, @NonNull TableRow panTreesCount, @NonNull TableRow panVariety,
      @NonNull TableRow qrContainer, @NonNull RecyclerView qrList,
      @NonNull SearchableSpinner spinCropfield, @NonNull SearchableSpinner spinCulture,
      @NonNull Spinner spinDangerDegree, @NonNull ConstraintLayout spinDangerDegreeLayout,
      @NonNull SearchableSpinner spinMultiState, @NonNull SearchableSpinner spinRow,
      @NonNull Spinner spinRowPart, @NonNull Spinner spinStage,
      @NonNull ConstraintLayout spinStageLayout, @NonNull Spinner spinState,
      @NonNull ConstraintLayout spinStateLayout, @NonNull SearchableSpinner spinVariety,
      @NonNull AppCompatTextView tvCropfield, @NonNull AppCompatTextView tvDangerDegree,
      @NonNull TextView tvFitanExperimental, @NonNull AppCompatTextView tvStage,
      @NonNull AppCompatTextView tvState, @NonNull AppCompatTextView txtArrow,
      @NonNull TextView txtCropPile, @NonNull TextView txtCulture,
      @NonNull TextView txtFitanComment, @NonNull TextView txtFitanDate,
      @NonNull TextView txtFitanNote, @NonNull TextView txtRow, @NonNull TextView txtRowPart,
      @NonNull TextView txtSelectArea, @NonNull TextView txtTreesCount,
      @NonNull TextView txtVariety, @NonNull View viewColor1, @NonNull View viewColor2,
      @NonNull View viewPadding) {
    // Each final field is set exactly once. The order of these assignments has no effect, since
    // none reads another field.
    this.rootView = rootView;
    this.cbFitanExperimental = cbFitanExperimental;
    this.dividerComment = dividerComment;
    this.dividerCropPile = dividerCropPile;
    this.dividerCropfield = dividerCropfield;
    this.dividerCulture = dividerCulture;
    this.dividerCultureStage = dividerCultureStage;
    this.dividerDangerDegree = dividerDangerDegree;
    this.dividerNote = dividerNote;
    this.dividerQrList = dividerQrList;
    this.dividerRow = dividerRow;
    this.dividerRowPart = dividerRowPart;
    this.dividerSelectArea = dividerSelectArea;
    this.dividerState = dividerState;
    this.dividerTreesCount = dividerTreesCount;
    this.dividerVariety = dividerVariety;
    this.edtFitanNote = edtFitanNote;
    this.edtTreesCount = edtTreesCount;
    this.imageView20 = imageView20;
    this.ivAddFitanComment = ivAddFitanComment;
    this.ivClearDangerDegree = ivClearDangerDegree;
    this.ivClearStage = ivClearStage;
    this.ivClearState = ivClearState;
    this.ivCropfieldPick = ivCropfieldPick;
    this.layoutCropfield = layoutCropfield;
    this.layoutCropfieldEdit = layoutCropfieldEdit;
    this.layoutFitanComment = layoutFitanComment;
    this.panComment = panComment;
    this.panCropPile = panCropPile;
    this.panCropfield = panCropfield;
    this.panCulture = panCulture;
    this.panCultureStage = panCultureStage;
    this.panDangerDegree = panDangerDegree;
    this.panDate = panDate;
    this.panNote = panNote;
    this.panRow = panRow;
    this.panRowPart = panRowPart;
    this.panSelectArea = panSelectArea;
    this.panState = panState;
    this.panTreesCount = panTreesCount;
    this.panVariety = panVariety;
    this.qrContainer = qrContainer;
    this.qrList = qrList;
    this.spinCropfield = spinCropfield;
    this.spinCulture = spinCulture;
    this.spinDangerDegree = spinDangerDegree;
    this.spinDangerDegreeLayout = spinDangerDegreeLayout;
    this.spinMultiState = spinMultiState;
    this.spinRow = spinRow;
    this.spinRowPart = spinRowPart;
    this.spinStage = spinStage;
    this.spinStageLayout = spinStageLayout;
    this.spinState = spinState;
    this.spinStateLayout = spinStateLayout;
    this.spinVariety = spinVariety;
    this.tvCropfield = tvCropfield;
    this.tvDangerDegree = tvDangerDegree;
    this.tvFitanExperimental = tvFitanExperimental;
    this.tvStage = tvStage;
    this.tvState = tvState;
    this.txtArrow = txtArrow;
    this.txtCropPile = txtCropPile;
    this.txtCulture = txtCulture;
    this.txtFitanComment = txtFitanComment;
    this.txtFitanDate = txtFitanDate;
    this.txtFitanNote = txtFitanNote;
    this.txtRow = txtRow;
    this.txtRowPart = txtRowPart;
    this.txtSelectArea = txtSelectArea;
    this.txtTreesCount = txtTreesCount;
    this.txtVariety = txtVariety;
    this.viewColor1 = viewColor1;
    this.viewColor2 = viewColor2;
    this.viewPadding = viewPadding;
  }

  /**
   * Narrows the View return of ViewBinding.getRoot to ScrollView, so callers can use scroll
   * methods without a cast. Each call returns the same instance.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false. The inflated root therefore gets no layout params from a
   * parent and is not attached anywhere. The caller must add it to a container or set it as
   * content.
   */
  @NonNull
  public static SubfragmentFitanInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Pass attachToParent true only with a non-null parent. Otherwise parent.addView throws a
   * NullPointerException after inflation has already happened.
   */
  @NonNull
  public static SubfragmentFitanInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed to the inflater, even when the caller asked to attach. The inflater
    // therefore returns the layout's own root instead of the parent, which bind needs as its
    // starting point. A non-null parent still supplies layout params for the root.
    View root = inflater.inflate(R.layout.subfragment_fitan_info, parent, false);
    // Attaching after inflation with addView appends the root as the parent's last child. The
    // binding is still created afterwards, so its lookups run while the root is already in the
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Inflation and attachment finish before any lookup. A missing view therefore throws from bind
    // even when the root was already added to the parent.
    return bind(root);
  }

  /**
   * Accepts an already inflated tree, for example one created elsewhere from the same layout. The
   * tree must contain every required id, and rootView itself must be a ScrollView for the final
   * cast to succeed.
   */
  @NonNull
  public static SubfragmentFitanInfoBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the exception below.
    int id;
    // The labelled block and the String variable below both use the name missingId. Java keeps
    // labels and variables in separate namespaces, so the break targets the block and does not
    // refer to the string.
    missingId: {
      // id is assigned before each lookup, never after. That way, at a break, it always holds the
      // id whose lookup returned null. Moving an assignment below its lookup would make the
      // exception name the previous view.
      id = R.id.cbFitanExperimental;
      // The lookup result is cast to the variable's type at this assignment. A view with the right
      // id but a different class throws ClassCastException here, not the NullPointerException used
      // for an absent id.
      CheckBox cbFitanExperimental = ViewBindings.findChildViewById(rootView, id);
      if (cbFitanExperimental == null) {
        break missingId;
      }

      id = R.id.dividerComment;
      TableRow dividerComment = ViewBindings.findChildViewById(rootView, id);
      if (dividerComment == null) {
        break missingId;
      }

      id = R.id.dividerCropPile;
      TableRow dividerCropPile = ViewBindings.findChildViewById(rootView, id);
      if (dividerCropPile == null) {
        break missingId;
      }

      id = R.id.dividerCropfield;
      TableRow dividerCropfield = ViewBindings.findChildViewById(rootView, id);
      if (dividerCropfield == null) {
        break missingId;
      }

      id = R.id.dividerCulture;
      TableRow dividerCulture = ViewBindings.findChildViewById(rootView, id);
      if (dividerCulture == null) {
        break missingId;
      }

      id = R.id.dividerCultureStage;
      TableRow dividerCultureStage = ViewBindings.findChildViewById(rootView, id);
      if (dividerCultureStage == null) {
        break missingId;
      }

      id = R.id.dividerDangerDegree;
      TableRow dividerDangerDegree = ViewBindings.findChildViewById(rootView, id);
      if (dividerDangerDegree == null) {
        break missingId;
      }

      id = R.id.dividerNote;
      TableRow dividerNote = ViewBindings.findChildViewById(rootView, id);
      if (dividerNote == null) {
        break missingId;
      }

      // Another underscore id, divider_qr_list, bound to the camelCase field dividerQrList. The
      // constant name follows the layout id, not the field.
      id = R.id.divider_qr_list;
      TableRow dividerQrList = ViewBindings.findChildViewById(rootView, id);
      if (dividerQrList == null) {
        break missingId;
      }

      id = R.id.dividerRow;
      TableRow dividerRow = ViewBindings.findChildViewById(rootView, id);
      if (dividerRow == null) {
        break missingId;
      }

      id = R.id.dividerRowPart;
      TableRow dividerRowPart = ViewBindings.findChildViewById(rootView, id);
      if (dividerRowPart == null) {
        break missingId;
      }

      id = R.id.dividerSelectArea;
      TableRow dividerSelectArea = ViewBindings.findChildViewById(rootView, id);
      if (dividerSelectArea == null) {
        break missingId;
      }

      id = R.id.dividerState;
      TableRow dividerState = ViewBindings.findChildViewById(rootView, id);
      if (dividerState == null) {
        break missingId;
      }

      id = R.id.dividerTreesCount;
      TableRow dividerTreesCount = ViewBindings.findChildViewById(rootView, id);
      if (dividerTreesCount == null) {
        break missingId;
      }

      id = R.id.dividerVariety;
      TableRow dividerVariety = ViewBindings.findChildViewById(rootView, id);
      if (dividerVariety == null) {
        break missingId;
      }

      id = R.id.edtFitanNote;
      EditText edtFitanNote = ViewBindings.findChildViewById(rootView, id);
      if (edtFitanNote == null) {
        break missingId;
      }

      id = R.id.edtTreesCount;
      EditText edtTreesCount = ViewBindings.findChildViewById(rootView, id);
      if (edtTreesCount == null) {
        break missingId;
      }

      id = R.id.imageView20;
      ImageView imageView20 = ViewBindings.findChildViewById(rootView, id);
      if (imageView20 == null) {
        break missingId;
      }

      id = R.id.ivAddFitanComment;
      ImageView ivAddFitanComment = ViewBindings.findChildViewById(rootView, id);
      if (ivAddFitanComment == null) {
        break missingId;
      }

      id = R.id.ivClearDangerDegree;
      ImageView ivClearDangerDegree = ViewBindings.findChildViewById(rootView, id);
      if (ivClearDangerDegree == null) {
        break missingId;
      }

      id = R.id.ivClearStage;
      ImageView ivClearStage = ViewBindings.findChildViewById(rootView, id);
      if (ivClearStage == null) {
        break missingId;
      }

      id = R.id.ivClearState;
      ImageView ivClearState = ViewBindings.findChildViewById(rootView, id);
      if (ivClearState == null) {
        break missingId;
      }

      id = R.id.ivCropfieldPick;
      ImageView ivCropfieldPick = ViewBindings.findChildViewById(rootView, id);
      if (ivCropfieldPick == null) {
        break missingId;
      }

      id = R.id.layoutCropfield;
      LinearLayout layoutCropfield = ViewBindings.findChildViewById(rootView, id);
      if (layoutCropfield == null) {
        break missingId;
      }

      id = R.id.layoutCropfieldEdit;
      LinearLayout layoutCropfieldEdit = ViewBindings.findChildViewById(rootView, id);
      if (layoutCropfieldEdit == null) {
        break missingId;
      }

      id = R.id.layoutFitanComment;
      ConstraintLayout layoutFitanComment = ViewBindings.findChildViewById(rootView, id);
      if (layoutFitanComment == null) {
        break missingId;
      }

      id = R.id.panComment;
      TableRow panComment = ViewBindings.findChildViewById(rootView, id);
      if (panComment == null) {
        break missingId;
      }

      id = R.id.panCropPile;
      TableRow panCropPile = ViewBindings.findChildViewById(rootView, id);
      if (panCropPile == null) {
        break missingId;
      }

      id = R.id.panCropfield;
      TableRow panCropfield = ViewBindings.findChildViewById(rootView, id);
      if (panCropfield == null) {
        break missingId;
      }

      id = R.id.panCulture;
      TableRow panCulture = ViewBindings.findChildViewById(rootView, id);
      if (panCulture == null) {
        break missingId;
      }

      id = R.id.panCultureStage;
      TableRow panCultureStage = ViewBindings.findChildViewById(rootView, id);
      if (panCultureStage == null) {
        break missingId;
      }

      id = R.id.panDangerDegree;
      TableRow panDangerDegree = ViewBindings.findChildViewById(rootView, id);
      if (panDangerDegree == null) {
        break missingId;
      }

      // Reaching this line means all 33 earlier lookups succeeded. If panDate and txtRow were both
      // absent, the exception would name panDate, because lookups stop at the first null.
      id = R.id.panDate;
      TableRow panDate = ViewBindings.findChildViewById(rootView, id);
      if (panDate == null) {
        break missingId;
      }

      id = R.id.panNote;
      TableRow panNote = ViewBindings.findChildViewById(rootView, id);
      if (panNote == null) {
        break missingId;
      }

      id = R.id.panRow;
      TableRow panRow = ViewBindings.findChildViewById(rootView, id);
      if (panRow == null) {
        break missingId;
      }

      id = R.id.panRowPart;
      TableRow panRowPart = ViewBindings.findChildViewById(rootView, id);
      if (panRowPart == null) {
        break missingId;
      }

      id = R.id.panSelectArea;
      TableRow panSelectArea = ViewBindings.findChildViewById(rootView, id);
      if (panSelectArea == null) {
        break missingId;
      }

      id = R.id.panState;
      TableRow panState = ViewBindings.findChildViewById(rootView, id);
      if (panState == null) {
        break missingId;
      }

      id = R.id.panTreesCount;
      TableRow panTreesCount = ViewBindings.findChildViewById(rootView, id);
      if (panTreesCount == null) {
        break missingId;
      }

      id = R.id.panVariety;
      TableRow panVariety = ViewBindings.findChildViewById(rootView, id);
      if (panVariety == null) {
        break missingId;
      }

      // qr_container and qr_list are looked up one after another. If both were missing, only
      // qr_container would appear in the message.
      id = R.id.qr_container;
      TableRow qrContainer = ViewBindings.findChildViewById(rootView, id);
      if (qrContainer == null) {
        break missingId;
      }

      id = R.id.qr_list;
      RecyclerView qrList = ViewBindings.findChildViewById(rootView, id);
      if (qrList == null) {
        break missingId;
      }

      // Declared as SearchableSpinner, so an id that exists in the layout but belongs to a plain
      // Spinner fails at this assignment with a class cast error.
      id = R.id.spinCropfield;
      SearchableSpinner spinCropfield = ViewBindings.findChildViewById(rootView, id);
      if (spinCropfield == null) {
        break missingId;
      }

      id = R.id.spinCulture;
      SearchableSpinner spinCulture = ViewBindings.findChildViewById(rootView, id);
      if (spinCulture == null) {
        break missingId;
      }

      // A platform Spinner. A SearchableSpinner placed under this id would pass only if it is a
      // Spinner subclass, which the code here does not show.
      id = R.id.spinDangerDegree;
      Spinner spinDangerDegree = ViewBindings.findChildViewById(rootView, id);
      if (spinDangerDegree == null) {
        break missingId;
      }

      id = R.id.spinDangerDegreeLayout;
      ConstraintLayout spinDangerDegreeLayout = ViewBindings.findChildViewById(rootView, id);
      if (spinDangerDegreeLayout == null) {
        break missingId;
      }

      id = R.id.spinMultiState;
      SearchableSpinner spinMultiState = ViewBindings.findChildViewById(rootView, id);
      if (spinMultiState == null) {
        break missingId;
      }

      id = R.id.spinRow;
      SearchableSpinner spinRow = ViewBindings.findChildViewById(rootView, id);
      if (spinRow == null) {
        break missingId;
      }

      id = R.id.spinRowPart;
      Spinner spinRowPart = ViewBindings.findChildViewById(rootView, id);
      if (spinRowPart == null) {
        break missingId;
      }

      id = R.id.spinStage;
      Spinner spinStage = ViewBindings.findChildViewById(rootView, id);
      if (spinStage == null) {
        break missingId;
      }

      id = R.id.spinStageLayout;
      ConstraintLayout spinStageLayout = ViewBindings.findChildViewById(rootView, id);
      if (spinStageLayout == null) {
        break missingId;
      }

      id = R.id.spinState;
      Spinner spinState = ViewBindings.findChildViewById(rootView, id);
      if (spinState == null) {
        break missingId;
      }

      id = R.id.spinStateLayout;
      ConstraintLayout spinStateLayout = ViewBindings.findChildViewById(rootView, id);
      if (spinStateLayout == null) {
        break missingId;
      }

      id = R.id.spinVariety;
      SearchableSpinner spinVariety = ViewBindings.findChildViewById(rootView, id);
      if (spinVariety == null) {
        break missingId;
      }

      id = R.id.tvCropfield;
      AppCompatTextView tvCropfield = ViewBindings.findChildViewById(rootView, id);
      if (tvCropfield == null) {
        break missingId;
      }

      id = R.id.tvDangerDegree;
      AppCompatTextView tvDangerDegree = ViewBindings.findChildViewById(rootView, id);
      if (tvDangerDegree == null) {
        break missingId;
      }

      // Looked up as TextView, unlike the AppCompatTextView lookups around it. Any TextView
      // subclass under this id binds successfully.
      id = R.id.tvFitanExperimental;
      TextView tvFitanExperimental = ViewBindings.findChildViewById(rootView, id);
      if (tvFitanExperimental == null) {
        break missingId;
      }

      id = R.id.tvStage;
      AppCompatTextView tvStage = ViewBindings.findChildViewById(rootView, id);
      if (tvStage == null) {
        break missingId;
      }

      id = R.id.tvState;
      AppCompatTextView tvState = ViewBindings.findChildViewById(rootView, id);
      if (tvState == null) {
        break missingId;
      }

      id = R.id.txtArrow;
      AppCompatTextView txtArrow = ViewBindings.findChildViewById(rootView, id);
      if (txtArrow == null) {
        break missingId;
      }

      id = R.id.txtCropPile;
      TextView txtCropPile = ViewBindings.findChildViewById(rootView, id);
      if (txtCropPile == null) {
        break missingId;
      }

      id = R.id.txtCulture;
      TextView txtCulture = ViewBindings.findChildViewById(rootView, id);
      if (txtCulture == null) {
        break missingId;
      }

      id = R.id.txtFitanComment;
      TextView txtFitanComment = ViewBindings.findChildViewById(rootView, id);
      if (txtFitanComment == null) {
        break missingId;
      }

      id = R.id.txtFitanDate;
      TextView txtFitanDate = ViewBindings.findChildViewById(rootView, id);
      if (txtFitanDate == null) {
        break missingId;
      }

      id = R.id.txtFitanNote;
      TextView txtFitanNote = ViewBindings.findChildViewById(rootView, id);
      if (txtFitanNote == null) {
        break missingId;
      }

      id = R.id.txtRow;
      TextView txtRow = ViewBindings.findChildViewById(rootView, id);
      if (txtRow == null) {
        break missingId;
      }

      id = R.id.txtRowPart;
      TextView txtRowPart = ViewBindings.findChildViewById(rootView, id);
      if (txtRowPart == null) {
        break missingId;
      }

      id = R.id.txtSelectArea;
      TextView txtSelectArea = ViewBindings.findChildViewById(rootView, id);
      if (txtSelectArea == null) {
        break missingId;
      }

      id = R.id.txtTreesCount;
      TextView txtTreesCount = ViewBindings.findChildViewById(rootView, id);
      if (txtTreesCount == null) {
        break missingId;
      }

      id = R.id.txtVariety;
      TextView txtVariety = ViewBindings.findChildViewById(rootView, id);
      if (txtVariety == null) {
        break missingId;
      }

      // The plain View lookups accept any class, so for these three only absence of the id can
      // stop binding.
      id = R.id.viewColor1;
      View viewColor1 = ViewBindings.findChildViewById(rootView, id);
      if (viewColor1 == null) {
        break missingId;
      }

      id = R.id.viewColor2;
      View viewColor2 = ViewBindings.findChildViewById(rootView, id);
      if (viewColor2 == null) {
        break missingId;
      }

      // Last of the 73 lookups. Once it succeeds, every view is known to be non-null and the cast
      // below is the only step left that can fail.
      id = R.id.viewPadding;
      View viewPadding = ViewBindings.findChildViewById(rootView, id);
      if (viewPadding == null) {
        break missingId;
      }

      // The ScrollView cast runs only after all lookups succeed. A tree whose root is some other
      // type therefore fails with ClassCastException, while a tree that is also missing views
      // fails first on the missing view.
      return new SubfragmentFitanInfoBinding((ScrollView) rootView, cbFitanExperimental,
          dividerComment, dividerCropPile, dividerCropfield, dividerCulture, dividerCultureStage,
          dividerDangerDegree, dividerNote, dividerQrList, dividerRow, dividerRowPart,
          dividerSelectArea, dividerState, dividerTreesCount, dividerVariety, edtFitanNote,
          edtTreesCount, imageView20, ivAddFitanComment, ivClearDangerDegree, ivClearStage,
          ivClearState, ivCropfieldPick, layoutCropfield, layoutCropfieldEdit, layoutFitanComment,
          panComment, panCropPile, panCropfield, panCulture, panCultureStage, panDangerDegree,
          panDate, panNote, panRow, panRowPart, panSelectArea, panState, panTreesCount, panVariety,
          qrContainer, qrList, spinCropfield, spinCulture, spinDangerDegree, spinDangerDegreeLayout,
          spinMultiState, spinRow, spinRowPart, spinStage, spinStageLayout, spinState,
          spinStateLayout, spinVariety, tvCropfield, tvDangerDegree, tvFitanExperimental, tvStage,
          tvState, txtArrow, txtCropPile, txtCulture, txtFitanComment, txtFitanDate, txtFitanNote,
          txtRow, txtRowPart, txtSelectArea, txtTreesCount, txtVariety, viewColor1, viewColor2,
          viewPadding);
    }
    // Reached only through a break, so id still holds the id that failed. The message names the
    // first missing view in lookup order. If panDate were the first absent, it would end in
    // "ru.beltarel.agrohistory:id/panDate", the package:type/entry form that getResourceName
    // returns.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning a partly filled binding, so callers never see an instance with a
    // null field. The exception type is NullPointerException even though the cause is a missing
    // id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
