/*
 * Fills the detailed consignment card from a Consignment. The QR icon is shown only for
 * consignments marked isFromQr, and the title comes from a string resource formatted with the
 * consignment name and rendered as HTML. The setter records the change in mDirtyFlags and requests
 * a rebind. executeBindings then takes and clears those flags under the object lock, and writes
 * the views only when the consignment bit or the invalidate-all bit is set. The card, the
 * separator and the RecyclerView are located by id but never written here.
 */
package ru.beltarel.agrohistory.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;

public class ConsignmentDetailedInfoListItemBindingImpl extends ConsignmentDetailedInfoListItemBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Maps ids of views that carry no binding expressions to slots 3 to 5 of the bindings array;
    // slots 0 to 2 hold the root and the two bound views.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.consignmentInfoCardView, 3);
    sViewsWithIds.put(R.id.viewConsignmentInfoHeaderSeparator, 4);
    sViewsWithIds.put(R.id.rvConsignmentInfoItems, 5);
  }
  // views
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
  // dirty flags
  private long mDirtyFlags = 0xffffffffffffffffL;

  public ConsignmentDetailedInfoListItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings walks the root view and returns six views, which the private constructor casts
    // into the typed fields.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  private ConsignmentDetailedInfoListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (com.google.android.material.card.MaterialCardView) bindings[3]
        , (android.widget.ImageView) bindings[1]
        , (androidx.recyclerview.widget.RecyclerView) bindings[5]
        , (android.widget.TextView) bindings[2]
        , (android.view.View) bindings[4]
        );
    this.ivConsignmentInfoFromQr.setTag(null);
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.tvConsignmentInfoTitle.setTag(null);
    // setRootTag ties the root view to this binding so that a later bind on that view can find it
    // again.
    setRootTag(root);
    // Marks everything dirty so the first pass fills the views even if setConsignment is never
    // called.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Bit 0x2 means invalidate all and bit 0x1 means the consignment changed; executeBindings
        // acts when either is set (mask 0x3).
        mDirtyFlags = 0x2L;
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

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // 12 is the same id setConsignment passes to notifyPropertyChanged; any other id leaves the
    // binding untouched and returns false.
    if (12 == variableId) {
      setConsignment((ru.beltarel.agrohistory.obj.Consignment) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setConsignment(@Nullable ru.beltarel.agrohistory.obj.Consignment Consignment) {
    this.mConsignment = Consignment;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(12);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are registered (local field count 0), so only the setter and
    // invalidateAll mark this binding dirty.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Copying and clearing the flags under the lock means a setter that runs during this pass sets
    // fresh bits and triggers another rebind, so its change is not lost.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    ru.beltarel.agrohistory.obj.Consignment consignment = mConsignment;
    java.lang.String consignmentName = null;
    java.sql.Timestamp consignmentDate = null;
    int ivConsignmentInfoFromQrVisible = 0;
    boolean consignmentIsFromQr = false;

    if ((dirtyFlags & 0x3L) != 0) {



        // With a null consignment the name stays null and isFromQr stays false, so the QR icon
        // becomes GONE and null is passed as the title format argument.
        if (consignment != null) {
          // read consignment.name
          consignmentName = consignment.getName();
          // read consignment.isFromQr
          consignmentIsFromQr = consignment.isFromQr;
          // read consignment.date
          consignmentDate = consignment.date;
        }
      if((dirtyFlags & 0x3L) != 0) {
        if(consignmentIsFromQr) {
            dirtyFlags |= 0x8L;
        }
        else {
            dirtyFlags |= 0x4L;
        }
      }


        // read consignment.isFromQr ? View.VISIBLE : View.GONE
        ivConsignmentInfoFromQrVisible = ((consignmentIsFromQr) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
    }
    // batch finished
    if ((dirtyFlags & 0x3L) != 0) {
      // api target 1

      this.ivConsignmentInfoFromQr.setVisibility(ivConsignmentInfoFromQrVisible);
      // The name (which holds the date) is put into the resource string, and the whole result is
      // parsed as HTML. Markup that comes from the name is interpreted too.
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvConsignmentInfoTitle, android.text.Html.fromHtml(tvConsignmentInfoTitle.getResources().getString(R.string.consignment_info_title, consignmentName)));
    }
  }
}
