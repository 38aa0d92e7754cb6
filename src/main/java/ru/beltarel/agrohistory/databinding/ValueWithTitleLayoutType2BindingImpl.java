/*
 * Implements the type-2 title-and-value binding with a pending mask: title 0x1, editMode 0x2,
 * value 0x4 and full refresh 0x8. Each setter stores its variable, sets its bit under the lock,
 * notifies observers and requests a rebind. executeBindings takes and clears the mask, then sets
 * the title text, the enabled state of both the spinner and the value view, and the value text,
 * each only when its own bit or the refresh bit is set.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;


public class ValueWithTitleLayoutType2BindingImpl extends ValueWithTitleLayoutType2Binding {

  private static final ViewDataBinding.IncludedLayouts sIncludes;

  static {
    sIncludes = null;

  }

  private static final android.util.SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = null;

  }
  // views
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
  private long mDirtyFlags;

  public ValueWithTitleLayoutType2BindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Four slots: root at 0, title at 1, value view at 2, spinner at 3.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  private ValueWithTitleLayoutType2BindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner) bindings[3]
        , (android.widget.TextView) bindings[1]
        , (ru.beltarel.agrohistory.commons.TextViewExt) bindings[2]
    );
    // Replaced by invalidateAll's 0x8 so the first pass runs every update.
    this.mDirtyFlags = -1L;
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.spnInvisibleSpinner.setTag(null);
    this.tvValueLayoutTitle.setTag(null);
    this.tvValueLayoutValue.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x8L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * Ids 49, 20 and 51 route to title, editMode and value; this layout has no hint variable, so any
   * other id returns false.
   */
  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      if (49 == variableId) {
        setTitle((CharSequence) variable);
      }
      else if (20 == variableId) {
        setEditMode((Boolean) variable);
      }
      else if (51 == variableId) {
        setValue((CharSequence) variable);
      }
      else {
        variableSet = false;
      }
    return variableSet;
  }

  @Override
  public void setTitle(@Nullable CharSequence Title) {
    this.mTitle = Title;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(49);
    super.requestRebind();
  }
  /**
   * Observers are notified with id 20, the same id setVariable maps to editMode.
   */
  @Override
  public void setEditMode(@Nullable Boolean EditMode) {
    this.mEditMode = EditMode;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(20);
    super.requestRebind();
  }
  @Override
  public void setValue(@Nullable CharSequence Value) {
    this.mValue = Value;
    synchronized(this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(51);
    super.requestRebind();
  }

  /**
   * No observable fields are tracked, so this returns false for every call.
   */
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Copying and zeroing under the lock means a setter running during the pass leaves its bit for
    // the next pass.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.CharSequence titleValue = mTitle;
    java.lang.Boolean editModeValue = mEditMode;
    java.lang.CharSequence valueValue = mValue;
    // 0x9 is title or refresh.
    if ((dirtyFlags & 0x9L) != 0) {
        TextViewBindingAdapter.setText(this.tvValueLayoutTitle, titleValue);
    }
    // 0xa is editMode or refresh; safeUnbox turns null into false. Example: setEditMode(null) sets
    // bit 0x2, so the spinner and the value view are both disabled.
    if ((dirtyFlags & 0xaL) != 0) {
        boolean editModeValue_ = false;
        if ((dirtyFlags & 0xaL) != 0) {
            editModeValue_ = ViewDataBinding.safeUnbox(editModeValue);
        }
        this.spnInvisibleSpinner.setEnabled(editModeValue_);
        this.tvValueLayoutValue.setEnabled(editModeValue_);
    }
    // 0xc is value or refresh; the text is set regardless of editMode, so a disabled value view
    // still shows it.
    if ((dirtyFlags & 0xcL) != 0) {
        TextViewBindingAdapter.setText(this.tvValueLayoutValue, valueValue);
    }
  }
}
