/*
 * Binds one combination resource row: five variables (amount coefficient, write-off list mode,
 * consumption flag, resource and mode) come in through setVariable or the typed setters, and each
 * setter records a dirty bit and schedules a rebind. When the data-binding framework later calls
 * executeBindings, it takes and clears the dirty bits under a lock. It then derives texts, icons,
 * tint, enabled states and visibilities from the variables, and writes to the views only those
 * groups whose inputs changed. The low six bits of mDirtyFlags mark changed inputs, the sixth
 * meaning everything. Higher bits are set only on the local copy, to record which side of each
 * condition was taken, so later steps compute only the values they need. The constructor ends with
 * invalidateAll so the first pass sets every bound view.
 */
package ru.beltarel.agrohistory.databinding;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner;

import java.util.ArrayList;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.commons.EditTextView;
import ru.beltarel.agrohistory.commons.TextViewExt;
import ru.beltarel.agrohistory.obj.CombinationResource;
import ru.beltarel.agrohistory.util.ImageInfo;
import ru.beltarel.agrohistory.util.UKt;

/**
 * Binding for the combination resource row layout; the views live in fields of
 * CombinationResourceBinding, and the state is the five variable fields plus mDirtyFlags.
 */
public class CombinationResourceBindingImpl extends CombinationResourceBinding  {

    /**
     * No included layouts, so mapBindings gets null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // These two views are referenced by id only, not by any expression; their slots 12 and 13
        // in the bindings array match the casts passed to the superclass.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.imgCombinationResourceEdit, 12);
        sViewsWithIds.put(R.id.imgCombinationResourceMenu, 13);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    /**
     * mapBindings walks the root view and fills a 14-slot array: slot 0 is the root, 1 to 11 are
     * the expression-bound views, and 12 and 13 are the id-only views.
     */
    public CombinationResourceBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    /**
     * The third superclass argument, 0, is the number of observable local fields, which matches
     * onFieldChange tracking none.
     */
    private CombinationResourceBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (EditTextView) bindings[5]
            , (Flow) bindings[7]
            , (ImageView) bindings[12]
            , (ImageView) bindings[13]
            , (ImageView) bindings[8]
            , (ImageView) bindings[9]
            , (ImageView) bindings[10]
            , (ImageView) bindings[11]
            , (AppCompatImageView) bindings[1]
            , (SearchableSpinner) bindings[2]
            , (TextView) bindings[6]
            , (TextView) bindings[4]
            , (TextViewExt) bindings[3]
            );
        // Clearing the tags removes the binding markers that mapBindings used to locate these
        // views.
        this.etvCombinationResourceAmount.setTag(null);
        this.flowCombinationResourceImages.setTag(null);
        this.ivCombinationResourceImage1.setTag(null);
        this.ivCombinationResourceImage2.setTag(null);
        this.ivCombinationResourceImage3.setTag(null);
        this.ivCombinationResourceImage4.setTag(null);
        this.ivCombinationResourceType.setTag(null);
        // The root layout is kept only here; its tag is cleared like the others before setRootTag
        // stores this binding on the root.
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.spnCombinationResourceMaterial.setTag(null);
        this.tvCombinationResourceAmountUnit.setTag(null);
        this.tvCombinationResourceCompactInfo.setTag(null);
        this.tvCombinationResourceMaterial.setTag(null);
        setRootTag(root);
        // Forces a full first bind: mDirtyFlags starts as all ones, and invalidateAll replaces it
        // with the single 0x20 bit, which every mask in executeBindings includes.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Assigning rather than OR-ing is enough, because 0x20 alone already passes every update
        // mask.
        synchronized(this) {
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including the all-ones initial value.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Dispatches on binding variable ids. An id this layout does not use returns false and
        // changes nothing, and a value of the wrong type throws ClassCastException at the cast.
        boolean variableSet = true;
        if (2 == variableId) {
            setAmountCoefficient((java.lang.Double) variable);
        }
        else if (55 == variableId) {
            setWriteoffListMode((java.lang.Boolean) variable);
        }
        else if (29 == variableId) {
            setIsConsumption((java.lang.Boolean) variable);
        }
        else if (43 == variableId) {
            setResource((CombinationResource) variable);
        }
        else if (36 == variableId) {
            setMode((java.lang.Integer) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setAmountCoefficient(@Nullable Double AmountCoefficient) {
        // Each setter follows the same order: store the value, set its bit under the lock (0x1
        // here, then 0x2, 0x4, 0x8 and 0x10 in the following setters), notify the property id used
        // in setVariable, then request a rebind that runs executeBindings.
        this.mAmountCoefficient = AmountCoefficient;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setWriteoffListMode(@Nullable Boolean WriteoffListMode) {
        // Write-off list mode feeds the type/material/compact-info visibility (0x22), the amount
        // visibility (0x2a) and the image visibility (0x2e).
        this.mWriteoffListMode = WriteoffListMode;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(55);
        super.requestRebind();
    }
    @Override
    public void setIsConsumption(@Nullable Boolean IsConsumption) {
        // Consumption only affects image visibility, so among the view updates its bit 0x4 appears
        // only in the 0x2e mask.
        this.mIsConsumption = IsConsumption;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(29);
        super.requestRebind();
    }
    @Override
    public void setResource(@Nullable CombinationResource Resource) {
        // The resource bit 0x8 is in every update mask except 0x22, so a new resource refreshes
        // every view group but the type/material/compact-info visibility.
        this.mResource = Resource;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(43);
        super.requestRebind();
    }
    @Override
    public void setMode(@Nullable Integer Mode) {
        // Mode only feeds the enabled state of the amount field and the type icon (mask 0x38).
        this.mMode = Mode;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(36);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and clearing the flags under the lock means a setter running during this pass
        // sets a fresh bit and schedules another pass, and its change is not lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Double amountCoefficient = mAmountCoefficient;
        java.lang.Boolean isWriteoffList = mWriteoffListMode;
        java.lang.Boolean isConsumption = mIsConsumption;
        CombinationResource resource = mResource;
        java.lang.Integer mode = mMode;

        // Mask 0x2a (write-off, resource, all) gates reading the write-off flag; a null Boolean
        // unboxes to false. Bits 0x200000/0x100000 record its branch for the amount-visibility
        // step, and 0x200000000000/0x100000000000 record it for the 0x22 step.
        long dirtyFlagsWriteoffResource = dirtyFlags & 0x2aL;
        boolean writeoffListMode;
        int compactInfoVisibility;
        int materialVisibility;
        if (dirtyFlagsWriteoffResource != 0) {
            writeoffListMode = ViewDataBinding.safeUnbox(isWriteoffList);
            if (dirtyFlagsWriteoffResource != 0) {
                if (writeoffListMode) {
                        dirtyFlags |= 0x200000L;
                } else {
                        dirtyFlags |= 0x100000L;
                }
            }
            if ((dirtyFlags & 0x22L) != 0) {
                if (writeoffListMode) {
                        dirtyFlags |= 0x200000000000L;
                } else {
                        dirtyFlags |= 0x100000000000L;
                }
            }
            long dirtyFlagsWriteoff = dirtyFlags & 0x22L;
            // Runs only when write-off or full invalidation is dirty: compact info shows in
            // write-off list mode, and the type icon and material text show otherwise, so exactly
            // one of the two is visible.
            if (dirtyFlagsWriteoff != 0) {
                boolean notWriteoffListMode = !writeoffListMode;
                compactInfoVisibility = writeoffListMode ? View.VISIBLE : View.GONE;
                if (dirtyFlagsWriteoff != 0) {
                    dirtyFlags |= notWriteoffListMode ? 0x2000000L : 0x1000000L;
                }
                materialVisibility = notWriteoffListMode ? View.VISIBLE : View.GONE;
            } else {
                // Zero equals View.VISIBLE, but these defaults are never written, because the 0x22
                // view update is skipped in this case.
                materialVisibility = 0;
                compactInfoVisibility = 0;
            }
        } else {
            materialVisibility = 0;
            writeoffListMode = false;
            compactInfoVisibility = 0;
        }

        java.lang.String resourceId = null;
        double amount = 0;
        int typeColor;
        boolean hasAmount;
        boolean hasFirstImage;
        boolean hasSecondImage;
        boolean hasThirdImage;
        boolean hasFourthImage;
        boolean isFertilizer;
        int resourceType;
        java.lang.String unitName;
        boolean isEditing;
        java.lang.CharSequence resourceName;
        // Mask 0x3f means any input changed; each sub-step below re-tests its own narrower mask.
        if ((dirtyFlags & 0x3fL) != 0) {
            long dirtyFlagsItems = dirtyFlags & 0x29L;
            // Items step (coefficient, resource or all). With a null resource the amount stays 0
            // and the type 0, so the checks below treat it as a fertilizer with an amount set.
            if (dirtyFlagsItems != 0) {
                if (resource != null) {
                    amount = resource.amount;
                    resourceName = resource.getItemName();
                    resourceType = resource.resourceType;
                    unitName = resource.getUnitName();
                } else {
                    resourceType = 0;
                    unitName = null;
                    resourceName = null;
                }
                // an amount of -1 means that no amount is set
                hasAmount = amount != -1.0;
                // resource type 0 is a fertilizer
                isFertilizer = resourceType == 0;
                // Bit 0x2000000000 marks that an amount is set, and it is the only trigger for
                // formatting amountText later.
                if (dirtyFlagsItems != 0) {
                    if (hasAmount) {
                            dirtyFlags |= 0x2000000000L;
                    } else {
                            dirtyFlags |= 0x1000000000L;
                    }
                }
                // Fertilizer branch bits: 0x80/0x40 serve the drawable step (0x28) and
                // 0x20000000000/0x10000000000 serve the compact-info step (0x29). The
                // non-fertilizer bits 0x40 and 0x10000000000 later gate the seed test.
                if ((dirtyFlags & 0x28L) != 0) {
                    if (isFertilizer) {
                            dirtyFlags |= 0x80L;
                    } else {
                            dirtyFlags |= 0x40L;
                    }
                }
                if ((dirtyFlags & 0x29L) != 0) {
                    if (isFertilizer) {
                            dirtyFlags |= 0x20000000000L;
                    } else {
                            dirtyFlags |= 0x10000000000L;
                    }
                }
                long dirtyFlagsType = dirtyFlags & 0x28L;
                // The type colour needs a resource or full change: type -1 tints the type icon
                // holo red, and any other type uses textColorDark.
                if (dirtyFlagsType != 0) {
                    boolean isInvalidType = resourceType == -1;
                    if (dirtyFlagsType != 0) {
                        dirtyFlags |= isInvalidType ? 0x80000000L : 0x40000000L;
                    }
                    if (isInvalidType) {
                        typeColor = getColorFromResource(this.ivCombinationResourceType, android.R.color.holo_red_light);
                    } else {
                        typeColor = getColorFromResource(this.ivCombinationResourceType, R.color.textColorDark);
                    }
                } else {
                    typeColor = 0;
                }
            } else {
                typeColor = 0;
                resourceType = 0;
                hasAmount = false;
                isFertilizer = false;
                unitName = null;
                resourceName = null;
            }
            // isEditing depends on resource, mode or all (0x38); a null resource counts as not
            // editing. Its true bit 0x80000000000 is later required to enable the amount field.
            long dirtyFlagsIsEditing = dirtyFlags & 0x38L;
            if (dirtyFlagsIsEditing != 0) {
                if (resource != null) {
                    isEditing = resource.isEditing;
                } else {
                    isEditing = false;
                }
                if (dirtyFlagsIsEditing != 0) {
                    if (isEditing) {
                        dirtyFlags |= 0x80000000000L;
                    } else {
                        dirtyFlags |= 0x40000000000L;
                    }
                }
            } else {
                isEditing = false;
            }
            // A null resource or null list gives a count of 0. For example, 3 images give first,
            // second and third true and fourth false. The has-image bits 0x200, 0x8000, 0x80000
            // and 0x800000000 make up the consumption mask below.
            long dirtyFlagsImages = dirtyFlags & 0x2eL;
            if (dirtyFlagsImages != 0) {
                ArrayList<ImageInfo> images;
                if (resource != null) {
                    images = resource.getImages();
                } else {
                    images = null;
                }
                int imageCount;
                if (images != null) {
                    imageCount = images.size();
                } else {
                    imageCount = 0;
                }
                hasThirdImage = imageCount > 2;
                hasSecondImage = imageCount > 1;
                hasFourthImage = imageCount > 3;
                hasFirstImage = imageCount > 0;
                if (dirtyFlagsImages != 0) {
                    dirtyFlags |= hasThirdImage ? 0x80000L : 0x40000L;
                }
                if ((dirtyFlags & 0x2eL) != 0) {
                    dirtyFlags |= hasSecondImage ? 0x8000L : 0x4000L;
                }
                if ((dirtyFlags & 0x2eL) != 0) {
                    dirtyFlags |= hasFourthImage ? 0x800000000L : 0x400000000L;
                }
                if ((dirtyFlags & 0x2eL) != 0) {
                    dirtyFlags |= hasFirstImage ? 0x200L : 0x100L;
                }
            } else {
                hasFirstImage = false;
                hasThirdImage = false;
                hasSecondImage = false;
                hasFourthImage = false;
            }
        } else {
            hasFirstImage = false;
            hasThirdImage = false;
            isEditing = false;
            hasSecondImage = false;
            hasFourthImage = false;
            isFertilizer = false;
            typeColor = 0;
            resourceType = 0;
            hasAmount = false;
            unitName = null;
            amount = 0.0;
            resourceName = null;
        }

        java.lang.String amountText;
        // Formatted only when an amount is set: the amount times the coefficient (a null
        // coefficient unboxes to 0) is passed with the "%.2f" pattern. For example, 2.5 and 2.0
        // give the product 5.0.
        if ((dirtyFlags & 0x2000000000L) != 0) {
            amountText = UKt.toStrNoTrailingZeroes(amount * ViewDataBinding.safeUnbox(amountCoefficient), "%.2f");
        } else {
            amountText = null;
        }

        // Consumption is read only when at least one image exists; a null Boolean counts as false,
        // which makes notConsumption true. Bit 0x400000000000 (consumption true) later triggers a
        // fresh read of writeoffListMode.
        long dirtyFlagsConsumption = dirtyFlags & 0x800088200L;
        boolean notConsumption;
        if (dirtyFlagsConsumption != 0) {
            notConsumption = !ViewDataBinding.safeUnbox(isConsumption);
            if (dirtyFlagsConsumption != 0) {
                dirtyFlags |= notConsumption ? 0x800000000000L : 0x400000000000L;
            }
        } else {
            notConsumption = false;
        }

        boolean isSeed;
        // The seed test runs only on the non-fertilizer paths (bits 0x10000000000 and 0x40). Bits
        // 0x2000/0x1000 record the result for the label step, and 0x20000/0x10000 for the icon
        // step.
        if ((dirtyFlags & 0x10000000040L) != 0) {
            if (resource != null) {
                resourceType = resource.resourceType;
            }
            // resource type 2 is a seed
            isSeed = resourceType == 2;
            if ((dirtyFlags & 0x10000000000L) != 0) {
                if (isSeed) {
                        dirtyFlags |= 0x2000L;
                } else {
                        dirtyFlags |= 0x1000L;
                }
            }
            if ((dirtyFlags & 0x40L) != 0) {
                if (isSeed) {
                        dirtyFlags |= 0x20000L;
                } else {
                        dirtyFlags |= 0x10000L;
                }
            }
        } else {
            isSeed = false;
        }

        boolean amountEnabled;
        // The amount field can be enabled only while the resource is editing and mode is not 1; a
        // null mode unboxes to 0 and so allows it.
        if ((dirtyFlags & 0x80000000000L) != 0 && ViewDataBinding.safeUnbox(mode) != 1) {
            amountEnabled = true;
        } else {
            amountEnabled = false;
        }

        java.lang.String amountWithUnit;
        // For example, amountText "5" and unit "kg" give ", 5 kg", which is appended to the
        // compact info; without an amount the number part is empty.
        if ((dirtyFlags & 0x29L) != 0) {
            if (!hasAmount) {
                amountText = "";
            }
            amountWithUnit = ", " + amountText + " " + unitName;
        } else {
            amountWithUnit = null;
            amountText = null;
        }
        // Also false when the edit-related inputs did not change, but then the 0x38 view update is
        // skipped anyway.
        if ((dirtyFlags & 0x38L) == 0 || !isEditing) {
            amountEnabled = false;
        }

        java.lang.String typeInfo;
        Drawable typeDrawable;
        // Plant protection (type 1) is tested only for resources that are neither fertilizer nor
        // seed (bits 0x1000 and 0x10000). Any other type falls back to the question-mark string
        // and icon.
        if ((dirtyFlags & 0x11000L) != 0) {
            // resource type 1 is a plant protection product
            boolean isPlantProtection = resourceType == 1;
            if ((dirtyFlags & 0x1000L) != 0) {
                dirtyFlags |= isPlantProtection ? 0x8000000L : 0x4000000L;
            }
            if ((dirtyFlags & 0x10000L) != 0) {
                dirtyFlags |= isPlantProtection ? 0x2000000000000L : 0x1000000000000L;
            }
            if ((dirtyFlags & 0x1000L) != 0) {
                if (isPlantProtection) {
                    typeInfo = this.tvCombinationResourceCompactInfo.getResources().getString(R.string.writeoff_info_soil_protection);
                } else {
                    typeInfo = this.tvCombinationResourceCompactInfo.getResources().getString(R.string.question_mark);
                }
            } else {
                typeInfo = null;
            }
            if ((dirtyFlags & 0x10000L) != 0) {
                typeDrawable = AppCompatResources.getDrawable(this.ivCombinationResourceType.getContext(),
                        isPlantProtection ? R.drawable.ic_plant_protection : R.drawable.ic_question);
            } else {
                typeDrawable = null;
            }
        } else {
            typeInfo = null;
            typeDrawable = null;
        }

        // When consumption is true, the images depend on write-off list mode. If only the
        // consumption bit was dirty, the 0x2a step did not run and writeoffListMode still holds
        // false, so it is read here.
        if ((dirtyFlags & 0x400000000000L) != 0) {
            writeoffListMode = ViewDataBinding.safeUnbox(isWriteoffList);
            if ((dirtyFlags & 0x2aL) != 0) {
                if (writeoffListMode) {
                        dirtyFlags |= 0x200000L;
                } else {
                        dirtyFlags |= 0x100000L;
                }
            }
            if ((dirtyFlags & 0x22L) != 0) {
                dirtyFlags |= writeoffListMode ? 0x200000000000L : 0x100000000000L;
            }
        }
        // A seed label overrides the plant-protection or question-mark label. Outside the
        // non-fertilizer label path the label is null; the fertilizer label is chosen at the
        // compact-info step.
        if ((dirtyFlags & 0x10000000000L) != 0) {
            if (isSeed) {
                typeInfo = this.tvCombinationResourceCompactInfo.getResources().getString(R.string.writeoff_info_seed);
            }
        } else {
            typeInfo = null;
        }
        // Same override for the icon: seeds get ic_seeds.
        if ((dirtyFlags & 0x40L) != 0) {
            if (isSeed) {
                typeDrawable = AppCompatResources.getDrawable(this.ivCombinationResourceType.getContext(), R.drawable.ic_seeds);
            }
        } else {
            typeDrawable = null;
        }

        boolean imagesVisible;
        // Images show for a non-consumption row, or in write-off list mode; with no images at all
        // this stays false.
        if ((dirtyFlags & 0x800088200L) != 0) {
            if (notConsumption) {
                imagesVisible = true;
            } else {
                imagesVisible = writeoffListMode;
            }
        } else {
            imagesVisible = false;
        }

        // The fertilizer icon overrides any earlier choice, giving the order fertilizer, seed,
        // plant protection, then question mark. With 0x28 clear the drawable is null, but it is
        // not applied then either.
        if ((dirtyFlags & 0x28L) != 0) {
            if (isFertilizer) {
                typeDrawable = AppCompatResources.getDrawable(this.ivCombinationResourceType.getContext(), R.drawable.ic_fertilizer);
            }
        } else {
            typeDrawable = null;
        }

        long dirtyFlagsImageViews = dirtyFlags & 0x2eL;
        int image1Visibility;
        int image2Visibility;
        int image3Visibility;
        int image4Visibility;
        // Each image view shows only if its index exists and images are visible. For example, two
        // images give VISIBLE, VISIBLE, GONE, GONE. The flow container follows the first image, so
        // it hides when there are no images.
        if (dirtyFlagsImageViews != 0) {
            boolean showImage1 = hasFirstImage ? imagesVisible : false;
            boolean showImage2 = hasSecondImage ? imagesVisible : false;
            boolean showImage3 = hasThirdImage ? imagesVisible : false;
            boolean showImage4 = hasFourthImage ? imagesVisible : false;
            if (dirtyFlagsImageViews != 0) {
                dirtyFlags |= showImage1 ? 0x20000000L : 0x10000000L;
            }
            if ((dirtyFlags & 0x2eL) != 0) {
                dirtyFlags |= showImage2 ? 0x800000L : 0x400000L;
            }
            if ((dirtyFlags & 0x2eL) != 0) {
                dirtyFlags |= showImage3 ? 0x800L : 0x400L;
            }
            if ((dirtyFlags & 0x2eL) != 0) {
                dirtyFlags |= showImage4 ? 0x200000000L : 0x100000000L;
            }
            image1Visibility = showImage1 ? View.VISIBLE : View.GONE;
            image2Visibility = showImage2 ? View.VISIBLE : View.GONE;
            image3Visibility = showImage3 ? View.VISIBLE : View.GONE;
            image4Visibility = showImage4 ? View.VISIBLE : View.GONE;
        } else {
            image2Visibility = 0;
            image1Visibility = 0;
            image3Visibility = 0;
            image4Visibility = 0;
        }

        SpannableStringBuilder compactInfoText = null;
        // The label is the fertilizer string for type 0 and typeInfo otherwise.
        // UKt.twoColoredParamValue combines it with the resource name, and amountWithUnit is
        // appended to the result.
        if ((dirtyFlags & 0x29L) != 0) {
            SpannableStringBuilder compactInfo = SpannableStringBuilder.valueOf(UKt.twoColoredParamValue(isFertilizer
                    ? this.tvCombinationResourceCompactInfo.getResources().getString(R.string.writeoff_info_fertilizer) : typeInfo,
                    resourceName));
            if (compactInfo != null) {
                compactInfoText = compactInfo.append(amountWithUnit);
            }
        }

        boolean noResourceId;
        // The resource id is checked only outside write-off list mode (bit 0x100000). An empty id
        // hides the amount, while a null id or a null resource leaves it visible.
        if ((dirtyFlags & 0x100000L) != 0) {
            if (resource != null) {
                resourceId = resource.resourceId;
            }
            if (resourceId != null) {
                noResourceId = resourceId.isEmpty();
            } else {
                noResourceId = false;
            }
        } else {
            noResourceId = false;
        }

        long dirtyFlagsAmountVisibility = dirtyFlags & 0x2aL;
        int amountVisibility;
        if (dirtyFlagsAmountVisibility != 0) {
            // the amount is hidden in write-off list mode and for a resource without id
            if (writeoffListMode) {
                noResourceId = true;
            }
            if (dirtyFlagsAmountVisibility != 0) {
                dirtyFlags |= noResourceId ? 0x8000000000L : 0x4000000000L;
            }
            amountVisibility = !noResourceId ? View.VISIBLE : View.GONE;
        } else {
            amountVisibility = 0;
        }

        // Views are written only for groups whose inputs changed; for example, a coefficient
        // change (0x1) updates just the two texts.
        if ((dirtyFlags & 0x38L) != 0) {
            this.etvCombinationResourceAmount.setEnabled(amountEnabled);
            this.ivCombinationResourceType.setEnabled(amountEnabled);
        }
        if ((dirtyFlags & 0x29L) != 0) {
            TextViewBindingAdapter.setText(this.etvCombinationResourceAmount, amountText);
            TextViewBindingAdapter.setText(this.tvCombinationResourceCompactInfo, compactInfoText);
        }
        if ((dirtyFlags & 0x2aL) != 0) {
            this.etvCombinationResourceAmount.setVisibility(amountVisibility);
            this.tvCombinationResourceAmountUnit.setVisibility(amountVisibility);
        }
        if ((dirtyFlags & 0x2eL) != 0) {
            this.flowCombinationResourceImages.setVisibility(image1Visibility);
            this.ivCombinationResourceImage1.setVisibility(image1Visibility);
            this.ivCombinationResourceImage2.setVisibility(image2Visibility);
            this.ivCombinationResourceImage3.setVisibility(image3Visibility);
            this.ivCombinationResourceImage4.setVisibility(image4Visibility);
        }
        if ((dirtyFlags & 0x28L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.ivCombinationResourceType, typeDrawable);
            // The spinner follows isEditing alone, regardless of mode, unlike the amount field.
            this.spnCombinationResourceMaterial.setEnabled(isEditing);
            TextViewBindingAdapter.setText(this.tvCombinationResourceAmountUnit, unitName);
            TextViewBindingAdapter.setText(this.tvCombinationResourceMaterial, resourceName);
            // Image tint lists need API 21, so on older devices the icon is left untinted.
            if(getBuildSdkInt() >= 21) {
                this.ivCombinationResourceType.setImageTintList(Converters.convertColorToColorStateList(typeColor));
            }
        }
        if ((dirtyFlags & 0x22L) != 0) {
            this.ivCombinationResourceType.setVisibility(materialVisibility);
            this.tvCombinationResourceCompactInfo.setVisibility(compactInfoVisibility);
            this.tvCombinationResourceMaterial.setVisibility(materialVisibility);
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
