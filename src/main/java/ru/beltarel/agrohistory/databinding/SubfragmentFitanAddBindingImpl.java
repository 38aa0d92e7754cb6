/*
 * Binds a screen layout that has forty-five indexed views, an included inventory-request layout
 * and one Boolean variable, inlinePictures. The constructor collects every view into a bindings
 * array using the static id and include tables, passes the array to the superclass, and schedules
 * a first full rebind. Setters and the included binding's change callback record what changed as
 * bits in mDirtyFlags, under the object's lock. executeBindings later takes and clears those bits,
 * sets the visibility of five views from inlinePictures, and then runs the included binding's own
 * pending work. Lifecycle owner, invalidation and pending-work checks are passed on to the
 * included binding so the two stay in step.
 */
package ru.beltarel.agrohistory.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.BR;
import ru.beltarel.agrohistory.R;

public class SubfragmentFitanAddBindingImpl extends SubfragmentFitanAddBinding {

    /**
     * Include table: the container view at slot 7 holds layout_inventory_request, and that
     * layout's binding is stored in slot 9 of the bindings array.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // 45 must equal the slot count given to mapBindings in the public constructor, which
        // covers slots 0 through 44.
        sIncludes = new ViewDataBinding.IncludedLayouts(45);
        sIncludes.setIncludes(7, 
            new String[] {"layout_inventory_request"},
            new int[] {9},
            new int[] {R.layout.layout_inventory_request});
        // Maps resource ids to array slots for views that are found by id. Slots 0 to 7 and slot 9
        // are absent here; those views are reached through their view tags or through the include
        // table.
        sViewsWithIds = new SparseIntArray();
        // Slot 8 is stored as a plain view, and the constructor wraps it with
        // SubfragmentFitanInfoBinding.bind only when the view is present.
        sViewsWithIds.put(R.id.infoPage, 8);
        sViewsWithIds.put(R.id.fitanTabs, 10);
        sViewsWithIds.put(R.id.fitanTabHeaderInfo, 11);
        sViewsWithIds.put(R.id.fitanTabHeaderParams, 12);
        sViewsWithIds.put(R.id.fitanTabHeaderAdditionalParams, 13);
        sViewsWithIds.put(R.id.fitanTabHeaderDiseases, 14);
        sViewsWithIds.put(R.id.fitanTabHeaderWeeds, 15);
        sViewsWithIds.put(R.id.fitanTabHeaderVermin, 16);
        sViewsWithIds.put(R.id.fitanTabHeaderDamages, 17);
        sViewsWithIds.put(R.id.fitanTabHeaderInventoryRequest, 18);
        sViewsWithIds.put(R.id.layoutTabContainer, 19);
        sViewsWithIds.put(R.id.layoutTopPart, 20);
        sViewsWithIds.put(R.id.tvFitanTemplate, 21);
        sViewsWithIds.put(R.id.rvFitanPics, 22);
        sViewsWithIds.put(R.id.paramsTab, 23);
        sViewsWithIds.put(R.id.fitanParamsList, 24);
        sViewsWithIds.put(R.id.diseasesTab, 25);
        sViewsWithIds.put(R.id.tvAddDiseaseHint, 26);
        sViewsWithIds.put(R.id.rvDiseases, 27);
        sViewsWithIds.put(R.id.fabAddDisease, 28);
        sViewsWithIds.put(R.id.weedsTab, 29);
        sViewsWithIds.put(R.id.tvAddWeedHint, 30);
        sViewsWithIds.put(R.id.rvWeeds, 31);
        sViewsWithIds.put(R.id.fabAddWeed, 32);
        sViewsWithIds.put(R.id.verminTab, 33);
        sViewsWithIds.put(R.id.tvAddVerminHint, 34);
        sViewsWithIds.put(R.id.rvVermin, 35);
        sViewsWithIds.put(R.id.fabAddVermin, 36);
        sViewsWithIds.put(R.id.damagesTab, 37);
        sViewsWithIds.put(R.id.tvAddDamageHint, 38);
        sViewsWithIds.put(R.id.rvDamages, 39);
        sViewsWithIds.put(R.id.fabAddDamage, 40);
        sViewsWithIds.put(R.id.additionalParamsTab, 41);
        sViewsWithIds.put(R.id.fitanAdditionalParamsList, 42);
        sViewsWithIds.put(R.id.tvAddInventoryRequestHint, 43);
        sViewsWithIds.put(R.id.fabAddInventoryRequest, 44);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * The plain view in slot 5 is kept as a field because its visibility follows inlinePictures
     * together with the four other views.
     */
    @NonNull
    private final android.view.View mboundView5;

    // 0x1: inventoryRequest changed, 0x2: inlinePictures changed, 0x4: full rebind
    private long mDirtyFlags = -1L;
    /**
     * mapBindings walks the root view and fills a 45-element array from sIncludes and
     * sViewsWithIds, and the private constructor then reads that array.
     */
    public SubfragmentFitanAddBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 45, sIncludes, sViewsWithIds));
    }
    private SubfragmentFitanAddBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields. The included inventoryRequest binding is
        // that field, with local id 0, which onFieldChange switches on. The other arguments are
        // array slots cast in the order the superclass expects, so any slot change in the static
        // tables has to be repeated here.
        super(bindingComponent, root, 1
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[41]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[37]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[25]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[40]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[28]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[44]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[36]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[32]
            , (androidx.recyclerview.widget.RecyclerView) bindings[42]
            , (androidx.recyclerview.widget.RecyclerView) bindings[24]
            , (com.google.android.material.tabs.TabItem) bindings[13]
            , (com.google.android.material.tabs.TabItem) bindings[17]
            , (com.google.android.material.tabs.TabItem) bindings[14]
            , (com.google.android.material.tabs.TabItem) bindings[11]
            , (com.google.android.material.tabs.TabItem) bindings[18]
            , (com.google.android.material.tabs.TabItem) bindings[12]
            , (com.google.android.material.tabs.TabItem) bindings[16]
            , (com.google.android.material.tabs.TabItem) bindings[15]
            , (com.google.android.material.tabs.TabLayout) bindings[10]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[4]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[2]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[3]
            , bindings[8] != null ? ru.beltarel.agrohistory.databinding.SubfragmentFitanInfoBinding.bind((android.view.View) bindings[8]) : null
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (ru.beltarel.agrohistory.databinding.LayoutInventoryRequestBinding) bindings[9]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
            , (android.widget.RelativeLayout) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[19]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[20]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[23]
            , (androidx.recyclerview.widget.RecyclerView) bindings[39]
            , (androidx.recyclerview.widget.RecyclerView) bindings[27]
            , (androidx.recyclerview.widget.RecyclerView) bindings[22]
            , (androidx.recyclerview.widget.RecyclerView) bindings[35]
            , (androidx.recyclerview.widget.RecyclerView) bindings[31]
            , (android.widget.TextView) bindings[38]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[43]
            , (android.widget.TextView) bindings[34]
            , (android.widget.TextView) bindings[30]
            , (android.widget.TextView) bindings[21]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[33]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[29]
            );
        // Clears the tags on views that were found by tag now that they are held in fields.
        this.floatButtonPhoto.setTag(null);
        this.floatButtonQr.setTag(null);
        this.floatButtonVideo.setTag(null);
        this.infoTab.setTag(null);
        // Registers the included binding as contained by this one.
        setContainedBinding(this.inventoryRequest);
        this.inventoryRequestTab.setTag(null);
        this.layoutFitanPics.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView5 = (android.view.View) bindings[5];
        this.mboundView5.setTag(null);
        // Links the root view to this binding, so a later lookup of a binding by that view returns
        // this object.
        setRootTag(root);
        // Replaces the initial all-bits value of -1 with the full-rebind bit and schedules the
        // first executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment rather than OR, because a full rebind covers every partial bit.
                mDirtyFlags = 0x4L;
        }
        // The included layout is invalidated as well; executeBindingsOn at the end of
        // executeBindings then runs its pending work.
        inventoryRequest.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Bindings are pending if this binding has any dirty bit or if the included layout still
        // has work; the included layout is checked outside the lock.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (inventoryRequest.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 28 is also the id that setInlinePictures passes to notifyPropertyChanged. Any other id
        // changes nothing and returns false. A value that is not a Boolean makes the cast throw
        // ClassCastException.
        if (28 == variableId) {
            setInlinePictures((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setInlinePictures(@Nullable java.lang.Boolean InlinePictures) {
        // The field is written before the dirty bit is set, so the rebind that requestRebind
        // triggers reads the new value.
        this.mInlinePictures = InlinePictures;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Observers of property 28 are notified here; the view update itself is deferred through
        // requestRebind and does not run inside this call.
        notifyPropertyChanged(28);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the owner on so the included binding uses the same lifecycle owner.
        inventoryRequest.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the included inventoryRequest binding, the single field declared by the
        // count of 1 in the constructor.
        switch (localFieldId) {
            case 0 :
                return onChangeInventoryRequest((ru.beltarel.agrohistory.databinding.LayoutInventoryRequestBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeInventoryRequest(ru.beltarel.agrohistory.databinding.LayoutInventoryRequestBinding inventoryRequest, int fieldId) {
        // Only a whole-object change (BR._all) sets bit 0x1. Any other property id of the included
        // binding returns false and causes no rebind here.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes a copy of the flags and clears them under the lock, so a setter running at the
        // same time sets fresh bits for the next pass and its change is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean inlinePictures = mInlinePictures;
        boolean androidXDatabindingViewDataBindingSafeUnboxInlinePictures = false;
        int viewVisibleViewGoneInlinePicturesViewGONEViewVISIBLE = 0;

        // Mask 0x6 covers an inlinePictures change (0x2) and a full rebind (0x4). A change of the
        // included layout alone (0x1) skips the visibility work.
        if ((dirtyFlags & 0x6L) != 0) {



                // If inlinePictures is null, the unboxed value stays false, so null hides the
                // views just like Boolean.FALSE.
                if (inlinePictures != null) {
                    // read androidx.databinding.ViewDataBinding.safeUnbox(inlinePictures)
                    androidXDatabindingViewDataBindingSafeUnboxInlinePictures = androidx.databinding.ViewDataBinding.safeUnbox(inlinePictures);
                }
            if((dirtyFlags & 0x6L) != 0) {
                if(androidXDatabindingViewDataBindingSafeUnboxInlinePictures) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
                // read androidx.databinding.ViewDataBinding.safeUnbox(inlinePictures) ? View.VISIBLE : View.GONE
                viewVisibleViewGoneInlinePicturesViewGONEViewVISIBLE = ((androidXDatabindingViewDataBindingSafeUnboxInlinePictures) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Example: setInlinePictures(true) sets 0x2, the value unboxes to true, and all five views
        // become VISIBLE. setInlinePictures(null) or false makes them GONE.
        if ((dirtyFlags & 0x6L) != 0) {

            this.floatButtonPhoto.setVisibility(viewVisibleViewGoneInlinePicturesViewGONEViewVISIBLE);
            this.floatButtonQr.setVisibility(viewVisibleViewGoneInlinePicturesViewGONEViewVISIBLE);
            this.floatButtonVideo.setVisibility(viewVisibleViewGoneInlinePicturesViewGONEViewVISIBLE);
            this.layoutFitanPics.setVisibility(viewVisibleViewGoneInlinePicturesViewGONEViewVISIBLE);
            this.mboundView5.setVisibility(viewVisibleViewGoneInlinePicturesViewGONEViewVISIBLE);
        }
        // Runs on every pass regardless of the flags, so the included layout's pending bindings
        // are executed together with this binding's.
        executeBindingsOn(inventoryRequest);
    }
}
