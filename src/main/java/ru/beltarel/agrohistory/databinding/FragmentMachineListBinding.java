/*
 * Gives typed access to nine child views of the fragment_machine_list layout: two check boxes (one
 * of them the project's CheckBoxTriStates), two floating action buttons, a Flow helper, two nested
 * ConstraintLayouts, a ListView and an ExpandableListView. inflate inflates the layout and always
 * goes through bind. bind checks each ID in a fixed order and throws an exception naming the first
 * ID absent from the tree. The root must be a ConstraintLayout. It is stored apart from
 * layoutMachinesList and layoutMachinesListControls, which are views found beneath it.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.commons.CheckBoxTriStates;

@SuppressWarnings("unused")
public final class FragmentMachineListBinding implements ViewBinding {
  /**
   * Top-level view; bind casts the inflated root to this type, so any other root class fails
   * there.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox cbMachinesGroupByType;

  /**
   * A project-specific check box class; because the lookup returns it already typed, the layout
   * must declare that class at this ID or the assignment throws ClassCastException.
   */
  @NonNull
  public final CheckBoxTriStates cbSelectAllMachines;

  @NonNull
  public final FloatingActionButton fabMachineTrackShow;

  @NonNull
  public final FloatingActionButton fabShowMachinesOnMap;

  /**
   * Flow is a ConstraintLayout helper that positions the views it references; it is still a View
   * with an ID, so it is found and required like the others.
   */
  @NonNull
  public final Flow flowMachinesListControls;

  @NonNull
  public final ConstraintLayout layoutMachinesList;

  @NonNull
  public final ConstraintLayout layoutMachinesListControls;

  @NonNull
  public final ExpandableListView lvMachinesByType;

  @NonNull
  public final ListView lvMachinesList;

  /**
   * Only bind calls this, after all nine lookups succeeded, so no field is ever null.
   */
  private FragmentMachineListBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox cbMachinesGroupByType, @NonNull CheckBoxTriStates cbSelectAllMachines,
      @NonNull FloatingActionButton fabMachineTrackShow,
      @NonNull FloatingActionButton fabShowMachinesOnMap, @NonNull Flow flowMachinesListControls,
      @NonNull ConstraintLayout layoutMachinesList,
      @NonNull ConstraintLayout layoutMachinesListControls,
      @NonNull ExpandableListView lvMachinesByType, @NonNull ListView lvMachinesList) {
    this.rootView = rootView;
    this.cbMachinesGroupByType = cbMachinesGroupByType;
    this.cbSelectAllMachines = cbSelectAllMachines;
    this.fabMachineTrackShow = fabMachineTrackShow;
    this.fabShowMachinesOnMap = fabShowMachinesOnMap;
    this.flowMachinesListControls = flowMachinesListControls;
    this.layoutMachinesList = layoutMachinesList;
    this.layoutMachinesListControls = layoutMachinesListControls;
    this.lvMachinesByType = lvMachinesByType;
    this.lvMachinesList = lvMachinesList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMachineListBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root has no container layout params until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMachineListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build layout params; the inflater never attaches the root itself.
    View root = inflater.inflate(R.layout.fragment_machine_list, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMachineListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step writes its ID into id first; a null result jumps past the block with id naming
    // that view, so only the first missing view in this order is reported.
    missingId: {
      id = R.id.cbMachinesGroupByType;
      CheckBox cbMachinesGroupByType = ViewBindings.findChildViewById(rootView, id);
      if (cbMachinesGroupByType == null) {
        break missingId;
      }

      id = R.id.cbSelectAllMachines;
      CheckBoxTriStates cbSelectAllMachines = ViewBindings.findChildViewById(rootView, id);
      if (cbSelectAllMachines == null) {
        break missingId;
      }

      id = R.id.fabMachineTrackShow;
      FloatingActionButton fabMachineTrackShow = ViewBindings.findChildViewById(rootView, id);
      if (fabMachineTrackShow == null) {
        break missingId;
      }

      id = R.id.fabShowMachinesOnMap;
      FloatingActionButton fabShowMachinesOnMap = ViewBindings.findChildViewById(rootView, id);
      if (fabShowMachinesOnMap == null) {
        break missingId;
      }

      id = R.id.flowMachinesListControls;
      Flow flowMachinesListControls = ViewBindings.findChildViewById(rootView, id);
      if (flowMachinesListControls == null) {
        break missingId;
      }

      id = R.id.layoutMachinesList;
      // findChildViewById searches the views below rootView, excluding rootView itself, so these
      // nested layouts are found wherever they sit in the hierarchy.
      ConstraintLayout layoutMachinesList = ViewBindings.findChildViewById(rootView, id);
      if (layoutMachinesList == null) {
        break missingId;
      }

      id = R.id.layoutMachinesListControls;
      ConstraintLayout layoutMachinesListControls = ViewBindings.findChildViewById(rootView, id);
      if (layoutMachinesListControls == null) {
        break missingId;
      }

      id = R.id.lvMachinesByType;
      ExpandableListView lvMachinesByType = ViewBindings.findChildViewById(rootView, id);
      if (lvMachinesByType == null) {
        break missingId;
      }

      id = R.id.lvMachinesList;
      ListView lvMachinesList = ViewBindings.findChildViewById(rootView, id);
      if (lvMachinesList == null) {
        break missingId;
      }

      // Even when every child was found, this cast throws ClassCastException if the root is not a
      // ConstraintLayout.
      return new FragmentMachineListBinding((ConstraintLayout) rootView, cbMachinesGroupByType,
          cbSelectAllMachines, fabMachineTrackShow, fabShowMachinesOnMap, flowMachinesListControls,
          layoutMachinesList, layoutMachinesListControls, lvMachinesByType, lvMachinesList);
    }
    // The resource name, in package:id/name form, makes the message name the missing view instead
    // of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
