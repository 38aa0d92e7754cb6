/*
 * Implements the read-only title-and-value binding with a three-bit pending mask: 0x1 for title,
 * 0x2 for value and 0x4 for a full refresh. Setters store the variable, set their bit under the
 * lock, notify observers and request a rebind. executeBindings swaps the mask out and calls
 * setText only for the text views whose bit, or the refresh bit, is set.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;


public class ValueWithTitleLayoutBindingImpl extends ValueWithTitleLayoutBinding {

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

  public ValueWithTitleLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings returns three views: root at 0, title at 1, value at 2.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  private ValueWithTitleLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[2]
    );
    // Overwritten by invalidateAll, whose 0x4 bit makes the first pass set both texts.
    this.mDirtyFlags = -1L;
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.tvValueLayoutTitle.setTag(null);
    this.tvValueLayoutValue.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x4L;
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
   * Only ids 49 (title) and 51 (value) are accepted; any other id returns false and stores
   * nothing.
   */
  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      if (49 == variableId) {
        setTitle((CharSequence) variable);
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
  @Override
  public void setValue(@Nullable CharSequence Value) {
    this.mValue = Value;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(51);
    super.requestRebind();
  }

  /**
   * Nothing observable is registered, so this reports no change for every call.
   */
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Taking and clearing under one lock keeps bits that setters add during the pass for the next
    // one.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.CharSequence titleValue = mTitle;
    java.lang.CharSequence valueValue = mValue;
    // 0x5 is title or refresh. Example: setValue alone leaves mask 0x2, so this test misses and
    // the title is untouched while the 0x6 test below hits.
    if ((dirtyFlags & 0x5L) != 0) {
        TextViewBindingAdapter.setText(this.tvValueLayoutTitle, titleValue);
    }
    if ((dirtyFlags & 0x6L) != 0) {
        TextViewBindingAdapter.setText(this.tvValueLayoutValue, valueValue);
    }
  }
}
