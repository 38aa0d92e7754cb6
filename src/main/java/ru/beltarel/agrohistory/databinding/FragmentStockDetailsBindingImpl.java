/*
 * Resolves the stock details layout's views and binds no data: there are no variables, no observed
 * fields and no expressions. sViewsWithIds maps 43 view ids to slots 1..43. mapBindings fills a
 * 44-slot array from the root, with the root ConstraintLayout in slot 0. The private constructor
 * casts each slot into the base class's parameter order. The dirty-flag methods keep the usual
 * invalidate, check and execute cycle, but executeBindings only clears the flag.
 */
package ru.beltarel.agrohistory.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ru.beltarel.agrohistory.R;

public class FragmentStockDetailsBindingImpl extends FragmentStockDetailsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The layout has no include tags, so there are no included bindings to set up.
        sIncludes = null;
        // Each value is a slot in the bindings array. For example, R.id.check_overdraft maps to
        // 15, and bindings[15] becomes checkOverdraft, the first view argument below.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.container_view, 1);
        sViewsWithIds.put(R.id.title, 2);
        sViewsWithIds.put(R.id.res_list, 3);
        sViewsWithIds.put(R.id.empty_list, 4);
        sViewsWithIds.put(R.id.scroll, 5);
        sViewsWithIds.put(R.id.container_new_and_edit, 6);
        sViewsWithIds.put(R.id.title_new_and_edit, 7);
        sViewsWithIds.put(R.id.stock_title, 8);
        sViewsWithIds.put(R.id.stock_edit_name, 9);
        sViewsWithIds.put(R.id.type_title, 10);
        sViewsWithIds.put(R.id.spn_type_stock, 11);
        sViewsWithIds.put(R.id.type_own, 12);
        sViewsWithIds.put(R.id.spn_type_own, 13);
        sViewsWithIds.put(R.id.check_sort, 14);
        sViewsWithIds.put(R.id.check_overdraft, 15);
        sViewsWithIds.put(R.id.fin_resp, 16);
        sViewsWithIds.put(R.id.spn_fin_resp, 17);
        sViewsWithIds.put(R.id.panLayer, 18);
        sViewsWithIds.put(R.id.imgAddLayer, 19);
        sViewsWithIds.put(R.id.spinLayer, 20);
        sViewsWithIds.put(R.id.tvLayerHeader, 21);
        sViewsWithIds.put(R.id.stock_group, 22);
        sViewsWithIds.put(R.id.stock_day, 23);
        sViewsWithIds.put(R.id.stock_day_type, 24);
        sViewsWithIds.put(R.id.stock_edit_day, 25);
        sViewsWithIds.put(R.id.stock_total, 26);
        sViewsWithIds.put(R.id.stock_total_type, 27);
        sViewsWithIds.put(R.id.stock_edit_total, 28);
        sViewsWithIds.put(R.id.stock_crops_amount_title, 29);
        sViewsWithIds.put(R.id.stock_crops_amount_count, 30);
        sViewsWithIds.put(R.id.stock_external_title, 31);
        sViewsWithIds.put(R.id.stock_edit_external, 32);
        sViewsWithIds.put(R.id.stock_size, 33);
        sViewsWithIds.put(R.id.size_edit, 34);
        sViewsWithIds.put(R.id.stock_edit_length, 35);
        sViewsWithIds.put(R.id.stock_edit_width, 36);
        sViewsWithIds.put(R.id.stock_edit_height, 37);
        sViewsWithIds.put(R.id.stock_square_title, 38);
        sViewsWithIds.put(R.id.stock_edit_square, 39);
        sViewsWithIds.put(R.id.stock_coordinates_title, 40);
        sViewsWithIds.put(R.id.coordinats_edit, 41);
        sViewsWithIds.put(R.id.stock_edit_latitude, 42);
        sViewsWithIds.put(R.id.stock_edit_longitude, 43);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentStockDetailsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 44 is the 43 id slots plus slot 0 for the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 44, sIncludes, sViewsWithIds));
    }
    private FragmentStockDetailsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed fields. The arguments follow the base constructor's alphabetical order, so
        // the slots look shuffled: checkOverdraft takes bindings[15] and checkSort takes
        // bindings[14]. Any slot change here must match sViewsWithIds, and a wrong widget type
        // fails with a ClassCastException at construction.
        super(bindingComponent, root, 0
            , (android.widget.CheckBox) bindings[15]
            , (android.widget.CheckBox) bindings[14]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[41]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[16]
            , (android.widget.ImageView) bindings[19]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[18]
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            , (androidx.core.widget.NestedScrollView) bindings[5]
            , (android.widget.LinearLayout) bindings[34]
            , (ru.beltarel.agrohistory.frg.directory.stocks.MultiSpinner) bindings[20]
            , (gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner) bindings[17]
            , (gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner) bindings[13]
            , (gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner) bindings[11]
            , (android.widget.TextView) bindings[40]
            , (android.widget.EditText) bindings[30]
            , (android.widget.TextView) bindings[29]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[24]
            , (android.widget.EditText) bindings[25]
            , (android.widget.EditText) bindings[32]
            , (android.widget.EditText) bindings[37]
            , (android.widget.EditText) bindings[42]
            , (android.widget.EditText) bindings[35]
            , (android.widget.EditText) bindings[43]
            , (android.widget.EditText) bindings[9]
            , (android.widget.EditText) bindings[39]
            , (android.widget.EditText) bindings[28]
            , (android.widget.EditText) bindings[36]
            , (android.widget.TextView) bindings[31]
            , (android.widget.ExpandableListView) bindings[22]
            , (android.widget.TextView) bindings[33]
            , (android.widget.TextView) bindings[38]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[10]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's tag before setRootTag stores this binding on the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the flag so the first rebind request has work to report.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The single flag 0x1 marks a full rebind. While it is set, hasPendingBindings
                // returns true until executeBindings runs.
                mDirtyFlags = 0x1L;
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
        // With no variables, every id is ignored but still reported as handled.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The switch is empty because nothing is observed, so every change report returns false
        // and never triggers a rebind.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There are no expressions to evaluate, so clearing the flag is the whole rebind.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
