/*
 * Turns a ConsignmentItem and an editing flag into the state of one consignment row: number,
 * material name, amount text, unit, a tinted type icon, and which controls are enabled or visible.
 * Each setter stores its value, sets its bit in mDirtyFlags and requests a rebind. executeBindings
 * takes the bits under the lock and derives values in stages, recording each branch taken as an
 * extra bit, and writes only the views whose inputs are dirty. Item-driven views follow bit 0x1,
 * editing-driven views follow 0x2, and 0x4 from invalidateAll stands for both.
 */
package ru.beltarel.agrohistory.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;

public class ConsignmentItemBindingImpl extends ConsignmentItemBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Only the two overdraft text views are looked up by id; slots 0 to 7 hold the root and the
    // bound views, whose tags the constructor clears.
    sViewsWithIds.put(R.id.stock_overdraft, 8);
    sViewsWithIds.put(R.id.stock_overdraft_value, 9);
  }
  // views
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
  // dirty flags
  private long mDirtyFlags = 0xffffffffffffffffL;

  public ConsignmentItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // Ten slots: the root, seven bound views and the two overdraft views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }
  private ConsignmentItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (ru.beltarel.agrohistory.commons.EditTextView) bindings[5]
        , (android.widget.ImageView) bindings[7]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
        , (gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner) bindings[3]
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[9]
        , (android.widget.TextView) bindings[6]
        , (ru.beltarel.agrohistory.commons.TextViewExt) bindings[4]
        , (android.widget.TextView) bindings[1]
        );
    this.etvConsignmentItemAmount.setTag(null);
    this.imgConsignmentItemMenu.setTag(null);
    this.ivConsignmentItemType.setTag(null);
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.spnConsignmentItemMaterial.setTag(null);
    this.tvConsignmentItemAmountUnit.setTag(null);
    this.tvConsignmentItemMaterial.setTag(null);
    this.tvConsignmentItemNumber.setTag(null);
    setRootTag(root);
    // Sets the invalidate-all bit so the first pass writes every bound view even if no setter is
    // called.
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

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // 33 and 31 are the ids setItem and setIsEditing pass to notifyPropertyChanged; any other id
    // returns false without changing anything.
    if (33 == variableId) {
      setItem((ru.beltarel.agrohistory.obj.ConsignmentItem) variable);
    }
    else if (31 == variableId) {
      setIsEditing((java.lang.Boolean) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setItem(@Nullable ru.beltarel.agrohistory.obj.ConsignmentItem Item) {
    this.mItem = Item;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(33);
    super.requestRebind();
  }

  @Override
  public void setIsEditing(@Nullable java.lang.Boolean IsEditing) {


    this.mIsEditing = IsEditing;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(31);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      // Taking and clearing the flags under the lock lets a setter that races with this pass set
      // new bits for the next rebind.
      mDirtyFlags = 0;
    }
    ru.beltarel.agrohistory.obj.ConsignmentItem item = mItem;
    java.lang.Boolean isEditing = mIsEditing;
    int itemNumber = 0;
    java.lang.String itemUnitName = null;
    java.lang.CharSequence itemName = null;
    java.lang.String itemNumberString = null;
    double itemAmount = 0.0;
    java.lang.String itemResourceId = null;
    int itemAmountInt0 = 0;
    int itemType = 0;
    boolean itemIsEditing = false;
    boolean isFertilizer = false;
    boolean isItemError = false;
    boolean itemResourceIdEmpty = false;
    int itemAmountViewVisibility = 0;
    int ivConsignmentItemTypeTintColor = 0;
    boolean isEditingUnboxed = false;
    int imgConsignmentItemMenuVisibility = 0;
    boolean tvConsignmentItemMaterialEnabled = false;
    boolean isSeeds = false;
    boolean isPlantProtection = false;
    java.lang.String etvConsignmentItemAmountText = null;
    android.graphics.drawable.Drawable otherTypeDrawable = null;
    android.graphics.drawable.Drawable ivConsignmentItemTypeDrawable = null;

    if ((dirtyFlags & 0x5L) != 0) {



        // With a null item every local keeps its default: number 0, amount 0.0 (so the amount text
        // is the formatted zero), type 0 (fertilizer icon, dark tint) and a null resourceId, which
        // counts as not empty and keeps the amount views visible.
        if (item != null) {
          // read item.getUnitName()
          itemUnitName = item.getUnitName();
          // read item.getItemName()
          itemName = item.getItemName();
          // read item.number
          itemNumber = item.number;
          // read item.resourceId
          itemResourceId = item.resourceId;
          // read item.isEditing
          itemIsEditing = item.isEditing;
          // read item.getAmount()
          itemAmount = item.getAmount();
          // read item.type
          itemType = item.type;
        }
        // read Integer.toString(item.number)
        itemNumberString = Integer.toString(itemNumber);
        // read item.getAmount() != -1
        itemAmountInt0 = ((itemAmount != -1) ? 1 : 0);
        // read item.type == 0
        isFertilizer = (itemType == 0);
        // read item.type == -1
        isItemError = (itemType == -1);
      if((dirtyFlags & 0x5L) != 0) {
        if(itemAmountInt0 != 0) {
            dirtyFlags |= 0x4000L;
        }
        else {
            dirtyFlags |= 0x2000L;
        }
      }
      if((dirtyFlags & 0x5L) != 0) {
        if(isFertilizer) {
            dirtyFlags |= 0x400L;
        }
        else {
            dirtyFlags |= 0x200L;
        }
      }
      if((dirtyFlags & 0x5L) != 0) {
        if(isItemError) {
            dirtyFlags |= 0x1000L;
        }
        else {
            dirtyFlags |= 0x800L;
        }
      }
        // read item.resourceId.isEmpty()
        if (itemResourceId != null) {
          // Only a non-null, empty resourceId hides the amount field and its unit; a null
          // resourceId keeps both visible.
          itemResourceIdEmpty = itemResourceId.isEmpty();
        }
      if((dirtyFlags & 0x5L) != 0) {
        if(itemResourceIdEmpty) {
                dirtyFlags |= 0x10L;
        }
        else {
                dirtyFlags |= 0x8L;
        }
      }

        // Tint for the type icon: holo_red_light for type -1, textColorDark for every other type.
        if(isItemError) {
            ivConsignmentItemTypeTintColor = getColorFromResource(ivConsignmentItemType, android.R.color.holo_red_light);
        }
        else {
            ivConsignmentItemTypeTintColor = getColorFromResource(ivConsignmentItemType, R.color.textColorDark);
        }

          // read item.resourceId.isEmpty() ? View.GONE : View.VISIBLE
          itemAmountViewVisibility = (itemResourceIdEmpty) ? (View.GONE) : (View.VISIBLE);
    }
    // safeUnbox turns a null isEditing into false, so a row with no flag behaves as not editing.
    if ((dirtyFlags & 0x7L) != 0) {



        // read ViewDataBinding.safeUnbox(isEditing)
        isEditingUnboxed = ViewDataBinding.safeUnbox(isEditing);
      if((dirtyFlags & 0x7L) != 0) {
        if(isEditingUnboxed) {
            dirtyFlags |= 0x100L;
        }
        else {
            dirtyFlags |= 0x80L;
        }
      }
      // The menu icon is visible only while editing; otherwise it is GONE and takes no space.
      if((dirtyFlags & 0x6L) != 0) {
        if(isEditingUnboxed) {
            dirtyFlags |= 0x40000L;
        }
        else {
            dirtyFlags |= 0x20000L;
        }

        // read ViewDataBinding.safeUnbox(isEditing) ? View.VISIBLE : View.GONE
        imgConsignmentItemMenuVisibility = ((isEditingUnboxed) ? (View.VISIBLE) : (View.GONE));
      }
    }
    // batch finished
    if ((dirtyFlags & 0x300L) != 0) {

        // Runs when editing (0x100) or when the type is not fertilizer (0x200). item.type is read
        // again because the item block above is skipped when only isEditing changed, which would
        // leave the local at 0.
        if (item != null) {
          // read item.type
          itemType = item.type;
        }
        // read ViewDataBinding.safeUnbox(isEditing) ? item.type != -1 : false
        tvConsignmentItemMaterialEnabled = ((dirtyFlags & 0x100L) != 0) && (itemType != -1);
      // The seeds check runs only for non-fertilizer types; 0x20 marks not-seeds and leads to the
      // plant protection check below.
      if ((dirtyFlags & 0x200L) != 0) {
          // read item.type == 2
          isSeeds = (itemType == 2);
        if(isSeeds) {
            dirtyFlags |= 0x40L;
        }
        else {
            dirtyFlags |= 0x20L;
        }
      }
    }
    // 0x4000 is set only when the amount is not -1; for example, 12.5 is passed with "%.2f" to
    // toStrNoTrailingZeroes.
    if ((dirtyFlags & 0x4000L) != 0) {
        // read item.getAmount().toStrNoTrailingZeroes("%.2f")
        etvConsignmentItemAmountText = ru.beltarel.agrohistory.util.UKt.toStrNoTrailingZeroes(itemAmount, "%.2f");
    }
    // Enforces editing && type != -1: when no input is dirty or editing is off, the material text
    // stays disabled whatever the block above computed.
    if ((dirtyFlags & 0x7L) == 0 || !isEditingUnboxed) {
        tvConsignmentItemMaterialEnabled = false;
    }
    // When the item is dirty and its amount is -1, the field is blanked. When the item is not
    // dirty, the text is discarded because the setText below is skipped.
    if ((dirtyFlags & 0x5L) != 0) {
        // read item.getAmount() != -1 ? item.getAmount().toStrNoTrailingZeroes("%.2f") : ""
        if (itemAmountInt0 == 0) {
          etvConsignmentItemAmountText = "";
        }
    }
    else {
        etvConsignmentItemAmountText = null;
    }
    // Reached for types other than 0 and 2: type 1 selects ic_plant_protection, and anything else,
    // including -1, selects ic_question.
    if ((dirtyFlags & 0x20L) != 0) {
      // read item.type == 1
      isPlantProtection = (itemType == 1);
      if(isPlantProtection) {
          dirtyFlags |= 0x10000L;
      }
      else {
          dirtyFlags |= 0x8000L;
      }
      otherTypeDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(ivConsignmentItemType.getContext(), (isPlantProtection) ? (R.drawable.ic_plant_protection) : (R.drawable.ic_question));
    }
    // A seeds type replaces the drawable with ic_seeds; with 0x200 clear (fertilizer) the
    // other-type drawable is dropped because ic_fertilizer is chosen below.
    if ((dirtyFlags & 0x200L) != 0) {
      if (isSeeds) {
        otherTypeDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(ivConsignmentItemType.getContext(), R.drawable.ic_seeds);
      }
    }
    else {
      otherTypeDrawable = null;
    }
    // Worked example: type 0 gives ic_fertilizer, 1 gives ic_plant_protection, 2 gives ic_seeds,
    // and 5 gives ic_question.
    if ((dirtyFlags & 0x5L) != 0) {
      // read item.type == 0 ? ic_fertilizer : the drawable for the other types
      ivConsignmentItemTypeDrawable = (isFertilizer) ? (androidx.appcompat.content.res.AppCompatResources.getDrawable(ivConsignmentItemType.getContext(), R.drawable.ic_fertilizer)) : (otherTypeDrawable);
    }
    // The amount field and the type icon are enabled by the binding's isEditing value, not by
    // item.isEditing.
    if ((dirtyFlags & 0x6L) != 0) {
      // api target 1

      this.etvConsignmentItemAmount.setEnabled(isEditingUnboxed);
      this.imgConsignmentItemMenu.setVisibility(imgConsignmentItemMenuVisibility);
      this.ivConsignmentItemType.setEnabled(isEditingUnboxed);
    }
    if ((dirtyFlags & 0x5L) != 0) {
      // api target 1

      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.etvConsignmentItemAmount, etvConsignmentItemAmountText);
      this.etvConsignmentItemAmount.setVisibility(itemAmountViewVisibility);
      androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.ivConsignmentItemType, ivConsignmentItemTypeDrawable);
      // The spinner follows the item's own isEditing field instead, so it changes only when the
      // item is dirty.
      this.spnConsignmentItemMaterial.setEnabled(itemIsEditing);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvConsignmentItemAmountUnit, itemUnitName);
      this.tvConsignmentItemAmountUnit.setVisibility(itemAmountViewVisibility);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvConsignmentItemMaterial, itemName);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvConsignmentItemNumber, itemNumberString);
      // setImageTintList exists only from API 21, so on older builds the computed tint is not
      // applied.
      if (getBuildSdkInt() >= 21) {
        // api target 21

        this.ivConsignmentItemType.setImageTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(ivConsignmentItemTypeTintColor));
      }
    }
    // Written whenever any input is dirty, because its value depends on both the item type and
    // isEditing.
    if ((dirtyFlags & 0x7L) != 0) {
      // api target 1

      this.tvConsignmentItemMaterial.setEnabled(tvConsignmentItemMaterialEnabled);
    }
  }
}
