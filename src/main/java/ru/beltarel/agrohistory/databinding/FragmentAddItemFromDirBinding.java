/*
 * Holds typed references to the views of the fragment_add_item_from_dir layout, whose root is a
 * ScrollView, so callers can reach its inputs, spinners, table rows and labels without looking up
 * ids themselves. Both inflate overloads inflate that layout and pass its root to bind. bind looks
 * up every id, wraps the included photos view in its own binding, and builds one instance through
 * the private constructor. If any required id is missing, bind throws a NullPointerException that
 * names the first missing id. Once built, an instance only hands out the same view objects it was
 * given.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner;

import ru.beltarel.agrohistory.R;

/**
 * Every field is final and is set once in the private constructor, so an instance always points at
 * one view tree for its whole life. Instances come only from inflate or bind. Binding the same
 * root twice gives two objects that share the same views, so listeners or text set through one are
 * seen through the other.
 */
public final class FragmentAddItemFromDirBinding implements ViewBinding {
    /**
     * Kept private and exposed only through getRoot. It is the same View that bind received, cast
     * to ScrollView at construction, so a layout whose root is any other type fails in bind with a
     * ClassCastException rather than here.
     */
    @NonNull
    private final ScrollView rootView;

    /**
     * Barrier is a ConstraintLayout helper, not a visible widget, yet bind still treats it as
     * required. Removing it from the layout makes every bind call throw, even though no caller may
     * read this field.
     */
    @NonNull
    public final Barrier barrier8;

    @NonNull
    public final Barrier barrier9;

    /**
     * bind finds this by its own id, independently of the other views. Nothing here checks which
     * views sit inside it, so moving a child to another container in the layout does not break
     * binding.
     */
    @NonNull
    public final ConstraintLayout constraintLayout5;

    @NonNull
    public final ConstraintLayout constraintLayout6;

    /**
     * The EditText fields hold the input boxes with matching ids. Reading text, parsing numbers
     * and handling an empty or malformed entry are left to the code that uses this binding.
     * Nothing in this class validates input.
     */
    @NonNull
    public final EditText editTextDiseaseDevelopment;

    @NonNull
    public final EditText editTextDiseaseSpread;

    @NonNull
    public final EditText editTextEpt;

    @NonNull
    public final EditText editTextEth;

    @NonNull
    public final EditText editTextFertilizerAmount;

    @NonNull
    public final EditText editTextFertilizerAmountPerSquare;

    @NonNull
    public final EditText editTextVerminBoundaryValue;

    @NonNull
    public final EditText editTextWeedAmount;

    @NonNull
    public final EditText editTextWeedHeight;

    @NonNull
    public final EditText editTextWeedRateValue;

    /**
     * These three also hold EditText views. Only the name prefix differs: edt instead of editText.
     * Because of that prefix they sort after the editText fields, which is why they come later
     * here and in bind.
     */
    @NonNull
    public final EditText edtInventoryNorm;

    @NonNull
    public final EditText edtInventorySquare;

    @NonNull
    public final EditText edtInventorySquarePercent;

    /**
     * The pan fields are TableRow containers. Each must exist in the layout for bind to succeed,
     * whatever visibility the row has at runtime. Hiding a row is fine, but deleting it from the
     * XML breaks binding.
     */
    @NonNull
    public final TableRow panDamageSpreadUnit;

    @NonNull
    public final TableRow panDirItem;

    @NonNull
    public final TableRow panDiseaseDevelopment;

    @NonNull
    public final TableRow panDiseaseSpread;

    @NonNull
    public final TableRow panDiseaseSpreadLevel;

    @NonNull
    public final TableRow panEpt;

    @NonNull
    public final TableRow panEth;

    @NonNull
    public final TableRow panFertilizerAmount;

    @NonNull
    public final TableRow panFertilizerAmountPerSquare;

    /**
     * The field name is camel case, while the id it comes from is R.id.panFertilizer_stocks with
     * an underscore. Searching the layout for panFertilizerStocks will not find it.
     */
    @NonNull
    public final TableRow panFertilizerStocks;

    @NonNull
    public final TableRow panInventoryKind;

    @NonNull
    public final TableRow panInventoryNorm;

    @NonNull
    public final TableRow panVerminBoundary;

    @NonNull
    public final TableRow panVerminBoundaryUnit;

    @NonNull
    public final TableRow panVerminBoundaryValue;

    @NonNull
    public final TableRow panVerminStage;

    @NonNull
    public final TableRow panWeedAmount;

    @NonNull
    public final TableRow panWeedHeight;

    @NonNull
    public final TableRow panWeedRate;

    @NonNull
    public final TableRow panWeedRateUnit;

    @NonNull
    public final TableRow panWeedRateValue;

    @NonNull
    public final TableRow panWeedStage;

    /**
     * Holds a nested binding, not a plain View. bind finds the view with id photosLayout and
     * passes it to PhotosAddLayoutBinding.bind, so the photo views are reached through that
     * object's own fields.
     */
    @NonNull
    public final PhotosAddLayoutBinding photosLayout;

    /**
     * Platform Spinner fields. Adapters, selection and item listeners are not set up here; the
     * binding only supplies the widget references.
     */
    @NonNull
    public final Spinner spinDamageSpreadUnit;

    @NonNull
    public final Spinner spinDiseaseSpreadLevel;

    /**
     * SearchableSpinner comes from the gr.caltalor searchablespinner library, not from the
     * platform. The layout must use that class for these ids, or the typed lookup in bind throws
     * ClassCastException.
     */
    @NonNull
    public final SearchableSpinner spinDiseaseVerminWeedDirectory;

    @NonNull
    public final SearchableSpinner spinInventoryCulture;

    @NonNull
    public final Spinner spinInventoryKind;

    @NonNull
    public final Spinner spinInventoryType;

    @NonNull
    public final SearchableSpinner spinInventoryVariety;

    @NonNull
    public final SearchableSpinner spinStockChose;

    @NonNull
    public final Spinner spinVerminBoundary;

    @NonNull
    public final Spinner spinVerminBoundaryUnit;

    @NonNull
    public final Spinner spinVerminStage;

    @NonNull
    public final Spinner spinWeedRate;

    @NonNull
    public final Spinner spinWeedRateUnit;

    @NonNull
    public final Spinner spinWeedStage;

    /**
     * Still a platform Spinner, despite the shorter spn prefix. That prefix sorts after every spin
     * name, which is why it comes last among the spinners.
     */
    @NonNull
    public final Spinner spnSquareUnit;

    /**
     * Like the other stock fields, this camel case name maps to an underscore id,
     * R.id.stock_count_title in this case. The other three use stock_count_value, stock_overdraft
     * and stock_title.
     */
    @NonNull
    public final TextView stockCountTitle;

    @NonNull
    public final TextView stockCountValue;

    @NonNull
    public final TextView stockOverdraft;

    @NonNull
    public final TextView stockTitle;

    /**
     * This is the TableLayout that owns this id, looked up separately from the TableRow fields.
     * bind does not check that the rows are its children.
     */
    @NonNull
    public final TableLayout tableLayout;

    /**
     * The txt fields are TextView labels and value displays. Setting their text, for example
     * showing units next to an entry, is done by callers.
     */
    @NonNull
    public final TextView txtDamageSpreadUnit;

    @NonNull
    public final TextView txtDiseaseDevelopment;

    @NonNull
    public final TextView txtDiseaseSpread;

    @NonNull
    public final TextView txtDiseaseSpreadLevel;

    @NonNull
    public final TextView txtEpt;

    @NonNull
    public final TextView txtEth;

    @NonNull
    public final TextView txtFertilizerAmount;

    @NonNull
    public final TextView txtFertilizerAmountPerSquare;

    @NonNull
    public final TextView txtFertilizerUnit;

    @NonNull
    public final TextView txtFertilizerUnitPerUnit;

    @NonNull
    public final TextView txtInventoryAmount;

    @NonNull
    public final TextView txtInventoryAmountTitle;

    @NonNull
    public final TextView txtInventoryAmountUnit;

    @NonNull
    public final TextView txtInventoryNorm;

    @NonNull
    public final TextView txtInventoryNormUnit;

    @NonNull
    public final TextView txtInventorySquare;

    @NonNull
    public final TextView txtInventorySquarePercent;

    @NonNull
    public final TextView txtInventorySquarePercentUnit;

    @NonNull
    public final TextView txtInventorySquareUnit;

    @NonNull
    public final TextView txtVerminBoundary;

    @NonNull
    public final TextView txtVerminBoundaryUnit;

    @NonNull
    public final TextView txtVerminBoundaryValue;

    @NonNull
    public final TextView txtVerminStage;

    @NonNull
    public final TextView txtWeedAmount;

    @NonNull
    public final TextView txtWeedHeight;

    @NonNull
    public final TextView txtWeedRate;

    @NonNull
    public final TextView txtWeedRateUnit;

    @NonNull
    public final TextView txtWeedRateValue;

    @NonNull
    public final TextView txtWeedStage;

    /**
     * Takes the views in the same order as the fields are declared and as bind passes them. Many
     * parameters share a type, such as the TextView and TableRow runs, so swapping two arguments
     * of the same type still compiles but wires a field to the wrong view. Keep the parameter
     * list, the field list and the call in bind in step.
     */
    private FragmentAddItemFromDirBinding(@NonNull ScrollView rootView, @NonNull Barrier barrier8,
            @NonNull Barrier barrier9, @NonNull ConstraintLayout constraintLayout5,
            @NonNull ConstraintLayout constraintLayout6,
            @NonNull EditText editTextDiseaseDevelopment, @NonNull EditText editTextDiseaseSpread,
            @NonNull EditText editTextEpt, @NonNull EditText editTextEth,
            @NonNull EditText editTextFertilizerAmount,
            @NonNull EditText editTextFertilizerAmountPerSquare,
            @NonNull EditText editTextVerminBoundaryValue, @NonNull EditText editTextWeedAmount,
            @NonNull EditText editTextWeedHeight, @NonNull EditText editTextWeedRateValue,
            @NonNull EditText edtInventoryNorm, @NonNull EditText edtInventorySquare,
            @NonNull EditText edtInventorySquarePercent, @NonNull TableRow panDamageSpreadUnit,
            @NonNull TableRow panDirItem, @NonNull TableRow panDiseaseDevelopment,
            @NonNull TableRow panDiseaseSpread, @NonNull TableRow panDiseaseSpreadLevel,
            @NonNull TableRow panEpt, @NonNull TableRow panEth,
            @NonNull TableRow panFertilizerAmount, @NonNull TableRow panFertilizerAmountPerSquare,
            @NonNull TableRow panFertilizerStocks, @NonNull TableRow panInventoryKind,
            @NonNull TableRow panInventoryNorm, @NonNull TableRow panVerminBoundary,
            @NonNull TableRow panVerminBoundaryUnit, @NonNull TableRow panVerminBoundaryValue,
            @NonNull TableRow panVerminStage, @NonNull TableRow panWeedAmount,
            @NonNull TableRow panWeedHeight, @NonNull TableRow panWeedRate,
            @NonNull TableRow panWeedRateUnit, @NonNull TableRow panWeedRateValue,
            @NonNull TableRow panWeedStage, @NonNull PhotosAddLayoutBinding photosLayout,
            @NonNull Spinner spinDamageSpreadUnit, @NonNull Spinner spinDiseaseSpreadLevel,
            @NonNull SearchableSpinner spinDiseaseVerminWeedDirectory,
            @NonNull SearchableSpinner spinInventoryCulture, @NonNull Spinner spinInventoryKind,
            @NonNull Spinner spinInventoryType, @NonNull SearchableSpinner spinInventoryVariety,
            @NonNull SearchableSpinner spinStockChose, @NonNull Spinner spinVerminBoundary,
            @NonNull Spinner spinVerminBoundaryUnit, @NonNull Spinner spinVerminStage,
            @NonNull Spinner spinWeedRate, @NonNull Spinner spinWeedRateUnit,
            @NonNull Spinner spinWeedStage, @NonNull Spinner spnSquareUnit,
            @NonNull TextView stockCountTitle, @NonNull TextView stockCountValue,
            @NonNull TextView stockOverdraft, @NonNull TextView stockTitle,
            @NonNull TableLayout tableLayout, @NonNull TextView txtDamageSpreadUnit,
            @NonNull TextView txtDiseaseDevelopment, @NonNull TextView txtDiseaseSpread,
            @NonNull TextView txtDiseaseSpreadLevel, @NonNull TextView txtEpt,
            @NonNull TextView txtEth, @NonNull TextView txtFertilizerAmount,
            @NonNull TextView txtFertilizerAmountPerSquare, @NonNull TextView txtFertilizerUnit,
            @NonNull TextView txtFertilizerUnitPerUnit, @NonNull TextView txtInventoryAmount,
            @NonNull TextView txtInventoryAmountTitle, @NonNull TextView txtInventoryAmountUnit,
            @NonNull TextView txtInventoryNorm, @NonNull TextView txtInventoryNormUnit,
            @NonNull TextView txtInventorySquare, @NonNull TextView txtInventorySquarePercent,
            @NonNull TextView txtInventorySquarePercentUnit,
            @NonNull TextView txtInventorySquareUnit, @NonNull TextView txtVerminBoundary,
            @NonNull TextView txtVerminBoundaryUnit, @NonNull TextView txtVerminBoundaryValue,
            @NonNull TextView txtVerminStage, @NonNull TextView txtWeedAmount,
            @NonNull TextView txtWeedHeight, @NonNull TextView txtWeedRate,
            @NonNull TextView txtWeedRateUnit, @NonNull TextView txtWeedRateValue,
            @NonNull TextView txtWeedStage) {
        // Only plain assignments follow, with no null checks or copying. The non-null promise
        // rests on bind having rejected every null lookup before it calls this constructor.
        this.rootView = rootView;
        this.barrier8 = barrier8;
        this.barrier9 = barrier9;
        this.constraintLayout5 = constraintLayout5;
        this.constraintLayout6 = constraintLayout6;
        this.editTextDiseaseDevelopment = editTextDiseaseDevelopment;
        this.editTextDiseaseSpread = editTextDiseaseSpread;
        this.editTextEpt = editTextEpt;
        this.editTextEth = editTextEth;
        this.editTextFertilizerAmount = editTextFertilizerAmount;
        this.editTextFertilizerAmountPerSquare = editTextFertilizerAmountPerSquare;
        this.editTextVerminBoundaryValue = editTextVerminBoundaryValue;
        this.editTextWeedAmount = editTextWeedAmount;
        this.editTextWeedHeight = editTextWeedHeight;
        this.editTextWeedRateValue = editTextWeedRateValue;
        this.edtInventoryNorm = edtInventoryNorm;
        this.edtInventorySquare = edtInventorySquare;
        this.edtInventorySquarePercent = edtInventorySquarePercent;
        this.panDamageSpreadUnit = panDamageSpreadUnit;
        this.panDirItem = panDirItem;
        this.panDiseaseDevelopment = panDiseaseDevelopment;
        this.panDiseaseSpread = panDiseaseSpread;
        this.panDiseaseSpreadLevel = panDiseaseSpreadLevel;
        this.panEpt = panEpt;
        this.panEth = panEth;
        this.panFertilizerAmount = panFertilizerAmount;
        this.panFertilizerAmountPerSquare = panFertilizerAmountPerSquare;
        this.panFertilizerStocks = panFertilizerStocks;
        this.panInventoryKind = panInventoryKind;
        this.panInventoryNorm = panInventoryNorm;
        this.panVerminBoundary = panVerminBoundary;
        this.panVerminBoundaryUnit = panVerminBoundaryUnit;
        this.panVerminBoundaryValue = panVerminBoundaryValue;
        this.panVerminStage = panVerminStage;
        this.panWeedAmount = panWeedAmount;
        this.panWeedHeight = panWeedHeight;
        this.panWeedRate = panWeedRate;
        this.panWeedRateUnit = panWeedRateUnit;
        this.panWeedRateValue = panWeedRateValue;
        this.panWeedStage = panWeedStage;
        // Stores the binding object made in bind, not the raw included view. The two are kept
        // apart so the photos layout keeps its own set of typed fields.
        this.photosLayout = photosLayout;
        this.spinDamageSpreadUnit = spinDamageSpreadUnit;
        this.spinDiseaseSpreadLevel = spinDiseaseSpreadLevel;
        this.spinDiseaseVerminWeedDirectory = spinDiseaseVerminWeedDirectory;
        this.spinInventoryCulture = spinInventoryCulture;
        this.spinInventoryKind = spinInventoryKind;
        this.spinInventoryType = spinInventoryType;
        this.spinInventoryVariety = spinInventoryVariety;
        this.spinStockChose = spinStockChose;
        this.spinVerminBoundary = spinVerminBoundary;
        this.spinVerminBoundaryUnit = spinVerminBoundaryUnit;
        this.spinVerminStage = spinVerminStage;
        this.spinWeedRate = spinWeedRate;
        this.spinWeedRateUnit = spinWeedRateUnit;
        this.spinWeedStage = spinWeedStage;
        this.spnSquareUnit = spnSquareUnit;
        this.stockCountTitle = stockCountTitle;
        this.stockCountValue = stockCountValue;
        this.stockOverdraft = stockOverdraft;
        this.stockTitle = stockTitle;
        this.tableLayout = tableLayout;
        this.txtDamageSpreadUnit = txtDamageSpreadUnit;
        this.txtDiseaseDevelopment = txtDiseaseDevelopment;
        this.txtDiseaseSpread = txtDiseaseSpread;
        this.txtDiseaseSpreadLevel = txtDiseaseSpreadLevel;
        this.txtEpt = txtEpt;
        this.txtEth = txtEth;
        this.txtFertilizerAmount = txtFertilizerAmount;
        this.txtFertilizerAmountPerSquare = txtFertilizerAmountPerSquare;
        this.txtFertilizerUnit = txtFertilizerUnit;
        this.txtFertilizerUnitPerUnit = txtFertilizerUnitPerUnit;
        this.txtInventoryAmount = txtInventoryAmount;
        this.txtInventoryAmountTitle = txtInventoryAmountTitle;
        this.txtInventoryAmountUnit = txtInventoryAmountUnit;
        this.txtInventoryNorm = txtInventoryNorm;
        this.txtInventoryNormUnit = txtInventoryNormUnit;
        this.txtInventorySquare = txtInventorySquare;
        this.txtInventorySquarePercent = txtInventorySquarePercent;
        this.txtInventorySquarePercentUnit = txtInventorySquarePercentUnit;
        this.txtInventorySquareUnit = txtInventorySquareUnit;
        this.txtVerminBoundary = txtVerminBoundary;
        this.txtVerminBoundaryUnit = txtVerminBoundaryUnit;
        this.txtVerminBoundaryValue = txtVerminBoundaryValue;
        this.txtVerminStage = txtVerminStage;
        this.txtWeedAmount = txtWeedAmount;
        this.txtWeedHeight = txtWeedHeight;
        this.txtWeedRate = txtWeedRate;
        this.txtWeedRateUnit = txtWeedRateUnit;
        this.txtWeedRateValue = txtWeedRateValue;
        this.txtWeedStage = txtWeedStage;
    }

    /**
     * Narrows the ViewBinding.getRoot return type to ScrollView, so callers get the scrolling
     * root, for example to return from onCreateView, without a cast.
     */
    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Same as calling the three-argument overload with a null parent and attachToParent false. The
     * root then gets no layout params from a parent until someone adds it to one.
     */
    @NonNull
    public static FragmentAddItemFromDirBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates the layout and binds it in one step, so any missing id surfaces here as the
     * NullPointerException thrown by bind.
     */
    @NonNull
    public static FragmentAddItemFromDirBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here, even when the caller asks to attach. The parent, if
        // given, is still passed so LayoutInflater can build the root's layout params from it.
        // That keeps root as the inflated ScrollView itself and not the parent, which bind needs
        // for its ScrollView cast.
        View root = inflater.inflate(R.layout.fragment_add_item_from_dir, parent, false);
        // Attachment happens manually after inflation. Passing attachToParent true with a null
        // parent therefore fails on parent.addView with a NullPointerException, so callers must
        // supply a parent whenever they ask to attach.
        if (attachToParent) {
            parent.addView(root);
        }
        // The view is already in the parent, if requested, before bind runs. If bind throws, the
        // root stays attached to the parent with no binding returned.
        return bind(root);
    }

    /**
     * rootView must be the root of this layout, or a view whose subtree holds all the ids below,
     * and it must be a ScrollView. Any missing id ends in a NullPointerException. A non-ScrollView
     * root, or a view of the wrong class behind an id, ends in a ClassCastException.
     */
    @NonNull
    public static FragmentAddItemFromDirBinding bind(@NonNull View rootView) {
        // Each lookup records its id first, so the first missing view can be named in the error.
        int id;
        // A labelled block stands in for a goto. Any break missingId skips the constructor call
        // and jumps to the code after the block, where id still holds the id that failed. Only a
        // full run reaches the return statement.
        missingId: {
            id = R.id.barrier8;
            // findChildViewById returns null when no view with this id is found under rootView.
            // Its generic result is cast to the type of the variable it is assigned to, so the
            // Barrier type on the left decides what kind of view is expected.
            Barrier barrier8 = ViewBindings.findChildViewById(rootView, id);
            if (barrier8 == null) {
                break missingId;
            }

            // The lookups run in the same order as the fields, alphabetical by field name. That
            // order only matters for errors: when several ids are missing, just the first one in
            // this sequence is reported.
            id = R.id.barrier9;
            Barrier barrier9 = ViewBindings.findChildViewById(rootView, id);
            if (barrier9 == null) {
                break missingId;
            }

            id = R.id.constraintLayout5;
            ConstraintLayout constraintLayout5 = ViewBindings.findChildViewById(rootView, id);
            if (constraintLayout5 == null) {
                break missingId;
            }

            id = R.id.constraintLayout6;
            ConstraintLayout constraintLayout6 = ViewBindings.findChildViewById(rootView, id);
            if (constraintLayout6 == null) {
                break missingId;
            }

            id = R.id.editTextDiseaseDevelopment;
            EditText editTextDiseaseDevelopment = ViewBindings.findChildViewById(rootView, id);
            if (editTextDiseaseDevelopment == null) {
                break missingId;
            }

            id = R.id.editTextDiseaseSpread;
            EditText editTextDiseaseSpread = ViewBindings.findChildViewById(rootView, id);
            if (editTextDiseaseSpread == null) {
                break missingId;
            }

            id = R.id.editTextEpt;
            EditText editTextEpt = ViewBindings.findChildViewById(rootView, id);
            if (editTextEpt == null) {
                break missingId;
            }

            id = R.id.editTextEth;
            EditText editTextEth = ViewBindings.findChildViewById(rootView, id);
            if (editTextEth == null) {
                break missingId;
            }

            id = R.id.editTextFertilizerAmount;
            EditText editTextFertilizerAmount = ViewBindings.findChildViewById(rootView, id);
            if (editTextFertilizerAmount == null) {
                break missingId;
            }

            id = R.id.editTextFertilizerAmountPerSquare;
            EditText editTextFertilizerAmountPerSquare = ViewBindings.findChildViewById(rootView, id);
            if (editTextFertilizerAmountPerSquare == null) {
                break missingId;
            }

            id = R.id.editTextVerminBoundaryValue;
            EditText editTextVerminBoundaryValue = ViewBindings.findChildViewById(rootView, id);
            if (editTextVerminBoundaryValue == null) {
                break missingId;
            }

            id = R.id.editTextWeedAmount;
            EditText editTextWeedAmount = ViewBindings.findChildViewById(rootView, id);
            if (editTextWeedAmount == null) {
                break missingId;
            }

            id = R.id.editTextWeedHeight;
            EditText editTextWeedHeight = ViewBindings.findChildViewById(rootView, id);
            if (editTextWeedHeight == null) {
                break missingId;
            }

            id = R.id.editTextWeedRateValue;
            EditText editTextWeedRateValue = ViewBindings.findChildViewById(rootView, id);
            if (editTextWeedRateValue == null) {
                break missingId;
            }

            id = R.id.edtInventoryNorm;
            EditText edtInventoryNorm = ViewBindings.findChildViewById(rootView, id);
            if (edtInventoryNorm == null) {
                break missingId;
            }

            id = R.id.edtInventorySquare;
            EditText edtInventorySquare = ViewBindings.findChildViewById(rootView, id);
            if (edtInventorySquare == null) {
                break missingId;
            }

            id = R.id.edtInventorySquarePercent;
            EditText edtInventorySquarePercent = ViewBindings.findChildViewById(rootView, id);
            if (edtInventorySquarePercent == null) {
                break missingId;
            }

            id = R.id.panDamageSpreadUnit;
            TableRow panDamageSpreadUnit = ViewBindings.findChildViewById(rootView, id);
            if (panDamageSpreadUnit == null) {
                break missingId;
            }

            id = R.id.panDirItem;
            TableRow panDirItem = ViewBindings.findChildViewById(rootView, id);
            if (panDirItem == null) {
                break missingId;
            }

            id = R.id.panDiseaseDevelopment;
            TableRow panDiseaseDevelopment = ViewBindings.findChildViewById(rootView, id);
            if (panDiseaseDevelopment == null) {
                break missingId;
            }

            id = R.id.panDiseaseSpread;
            TableRow panDiseaseSpread = ViewBindings.findChildViewById(rootView, id);
            if (panDiseaseSpread == null) {
                break missingId;
            }

            id = R.id.panDiseaseSpreadLevel;
            TableRow panDiseaseSpreadLevel = ViewBindings.findChildViewById(rootView, id);
            if (panDiseaseSpreadLevel == null) {
                break missingId;
            }

            id = R.id.panEpt;
            TableRow panEpt = ViewBindings.findChildViewById(rootView, id);
            if (panEpt == null) {
                break missingId;
            }

            id = R.id.panEth;
            TableRow panEth = ViewBindings.findChildViewById(rootView, id);
            if (panEth == null) {
                break missingId;
            }

            id = R.id.panFertilizerAmount;
            TableRow panFertilizerAmount = ViewBindings.findChildViewById(rootView, id);
            if (panFertilizerAmount == null) {
                break missingId;
            }

            id = R.id.panFertilizerAmountPerSquare;
            TableRow panFertilizerAmountPerSquare = ViewBindings.findChildViewById(rootView, id);
            if (panFertilizerAmountPerSquare == null) {
                break missingId;
            }

            // The id keeps its underscore while the local variable and field drop it. A rename in
            // the XML has to be matched here and not in the field name.
            id = R.id.panFertilizer_stocks;
            TableRow panFertilizerStocks = ViewBindings.findChildViewById(rootView, id);
            if (panFertilizerStocks == null) {
                break missingId;
            }

            id = R.id.panInventoryKind;
            TableRow panInventoryKind = ViewBindings.findChildViewById(rootView, id);
            if (panInventoryKind == null) {
                break missingId;
            }

            id = R.id.panInventoryNorm;
            TableRow panInventoryNorm = ViewBindings.findChildViewById(rootView, id);
            if (panInventoryNorm == null) {
                break missingId;
            }

            id = R.id.panVerminBoundary;
            TableRow panVerminBoundary = ViewBindings.findChildViewById(rootView, id);
            if (panVerminBoundary == null) {
                break missingId;
            }

            id = R.id.panVerminBoundaryUnit;
            TableRow panVerminBoundaryUnit = ViewBindings.findChildViewById(rootView, id);
            if (panVerminBoundaryUnit == null) {
                break missingId;
            }

            id = R.id.panVerminBoundaryValue;
            TableRow panVerminBoundaryValue = ViewBindings.findChildViewById(rootView, id);
            if (panVerminBoundaryValue == null) {
                break missingId;
            }

            id = R.id.panVerminStage;
            TableRow panVerminStage = ViewBindings.findChildViewById(rootView, id);
            if (panVerminStage == null) {
                break missingId;
            }

            id = R.id.panWeedAmount;
            TableRow panWeedAmount = ViewBindings.findChildViewById(rootView, id);
            if (panWeedAmount == null) {
                break missingId;
            }

            id = R.id.panWeedHeight;
            TableRow panWeedHeight = ViewBindings.findChildViewById(rootView, id);
            if (panWeedHeight == null) {
                break missingId;
            }

            id = R.id.panWeedRate;
            TableRow panWeedRate = ViewBindings.findChildViewById(rootView, id);
            if (panWeedRate == null) {
                break missingId;
            }

            id = R.id.panWeedRateUnit;
            TableRow panWeedRateUnit = ViewBindings.findChildViewById(rootView, id);
            if (panWeedRateUnit == null) {
                break missingId;
            }

            id = R.id.panWeedRateValue;
            TableRow panWeedRateValue = ViewBindings.findChildViewById(rootView, id);
            if (panWeedRateValue == null) {
                break missingId;
            }

            id = R.id.panWeedStage;
            TableRow panWeedStage = ViewBindings.findChildViewById(rootView, id);
            if (panWeedStage == null) {
                break missingId;
            }

            // Typed as View, not as a specific widget, because this view is only a handle handed
            // to the nested binding below. Its own class is never cast here.
            id = R.id.photosLayout;
            View photosLayout = ViewBindings.findChildViewById(rootView, id);
            if (photosLayout == null) {
                break missingId;
            }
            // Runs only after the null check above, so the nested bind never receives null. Any
            // exception thrown inside PhotosAddLayoutBinding.bind is not caught and propagates out
            // of this method unchanged.
            PhotosAddLayoutBinding binding_photosLayout = PhotosAddLayoutBinding.bind(photosLayout);

            id = R.id.spinDamageSpreadUnit;
            Spinner spinDamageSpreadUnit = ViewBindings.findChildViewById(rootView, id);
            if (spinDamageSpreadUnit == null) {
                break missingId;
            }

            id = R.id.spinDiseaseSpreadLevel;
            Spinner spinDiseaseSpreadLevel = ViewBindings.findChildViewById(rootView, id);
            if (spinDiseaseSpreadLevel == null) {
                break missingId;
            }

            id = R.id.spinDiseaseVerminWeedDirectory;
            // Same lookup pattern as the platform spinners. The only difference is the library
            // class on the left, which sets the cast applied to the result.
            SearchableSpinner spinDiseaseVerminWeedDirectory = ViewBindings.findChildViewById(rootView, id);
            if (spinDiseaseVerminWeedDirectory == null) {
                break missingId;
            }

            id = R.id.spinInventoryCulture;
            SearchableSpinner spinInventoryCulture = ViewBindings.findChildViewById(rootView, id);
            if (spinInventoryCulture == null) {
                break missingId;
            }

            id = R.id.spinInventoryKind;
            Spinner spinInventoryKind = ViewBindings.findChildViewById(rootView, id);
            if (spinInventoryKind == null) {
                break missingId;
            }

            id = R.id.spinInventoryType;
            Spinner spinInventoryType = ViewBindings.findChildViewById(rootView, id);
            if (spinInventoryType == null) {
                break missingId;
            }

            id = R.id.spinInventoryVariety;
            SearchableSpinner spinInventoryVariety = ViewBindings.findChildViewById(rootView, id);
            if (spinInventoryVariety == null) {
                break missingId;
            }

            id = R.id.spinStockChose;
            SearchableSpinner spinStockChose = ViewBindings.findChildViewById(rootView, id);
            if (spinStockChose == null) {
                break missingId;
            }

            id = R.id.spinVerminBoundary;
            Spinner spinVerminBoundary = ViewBindings.findChildViewById(rootView, id);
            if (spinVerminBoundary == null) {
                break missingId;
            }

            id = R.id.spinVerminBoundaryUnit;
            Spinner spinVerminBoundaryUnit = ViewBindings.findChildViewById(rootView, id);
            if (spinVerminBoundaryUnit == null) {
                break missingId;
            }

            id = R.id.spinVerminStage;
            Spinner spinVerminStage = ViewBindings.findChildViewById(rootView, id);
            if (spinVerminStage == null) {
                break missingId;
            }

            id = R.id.spinWeedRate;
            Spinner spinWeedRate = ViewBindings.findChildViewById(rootView, id);
            if (spinWeedRate == null) {
                break missingId;
            }

            id = R.id.spinWeedRateUnit;
            Spinner spinWeedRateUnit = ViewBindings.findChildViewById(rootView, id);
            if (spinWeedRateUnit == null) {
                break missingId;
            }

            id = R.id.spinWeedStage;
            Spinner spinWeedStage = ViewBindings.findChildViewById(rootView, id);
            if (spinWeedStage == null) {
                break missingId;
            }

            id = R.id.spnSquareUnit;
            Spinner spnSquareUnit = ViewBindings.findChildViewById(rootView, id);
            if (spnSquareUnit == null) {
                break missingId;
            }

            // The four stock TextViews come from underscore ids, stock_count_title,
            // stock_count_value, stock_overdraft and stock_title, while the locals passed on to
            // the constructor use camel case.
            id = R.id.stock_count_title;
            TextView stockCountTitle = ViewBindings.findChildViewById(rootView, id);
            if (stockCountTitle == null) {
                break missingId;
            }

            id = R.id.stock_count_value;
            TextView stockCountValue = ViewBindings.findChildViewById(rootView, id);
            if (stockCountValue == null) {
                break missingId;
            }

            id = R.id.stock_overdraft;
            TextView stockOverdraft = ViewBindings.findChildViewById(rootView, id);
            if (stockOverdraft == null) {
                break missingId;
            }

            id = R.id.stock_title;
            TextView stockTitle = ViewBindings.findChildViewById(rootView, id);
            if (stockTitle == null) {
                break missingId;
            }

            // Found by id like any leaf view, even though it is a container. A layout could wrap
            // it or rename its parent without affecting this lookup.
            id = R.id.tableLayout;
            TableLayout tableLayout = ViewBindings.findChildViewById(rootView, id);
            if (tableLayout == null) {
                break missingId;
            }

            id = R.id.txtDamageSpreadUnit;
            TextView txtDamageSpreadUnit = ViewBindings.findChildViewById(rootView, id);
            if (txtDamageSpreadUnit == null) {
                break missingId;
            }

            id = R.id.txtDiseaseDevelopment;
            TextView txtDiseaseDevelopment = ViewBindings.findChildViewById(rootView, id);
            if (txtDiseaseDevelopment == null) {
                break missingId;
            }

            id = R.id.txtDiseaseSpread;
            TextView txtDiseaseSpread = ViewBindings.findChildViewById(rootView, id);
            if (txtDiseaseSpread == null) {
                break missingId;
            }

            id = R.id.txtDiseaseSpreadLevel;
            TextView txtDiseaseSpreadLevel = ViewBindings.findChildViewById(rootView, id);
            if (txtDiseaseSpreadLevel == null) {
                break missingId;
            }

            id = R.id.txtEpt;
            TextView txtEpt = ViewBindings.findChildViewById(rootView, id);
            if (txtEpt == null) {
                break missingId;
            }

            id = R.id.txtEth;
            TextView txtEth = ViewBindings.findChildViewById(rootView, id);
            if (txtEth == null) {
                break missingId;
            }

            id = R.id.txtFertilizerAmount;
            TextView txtFertilizerAmount = ViewBindings.findChildViewById(rootView, id);
            if (txtFertilizerAmount == null) {
                break missingId;
            }

            id = R.id.txtFertilizerAmountPerSquare;
            TextView txtFertilizerAmountPerSquare = ViewBindings.findChildViewById(rootView, id);
            if (txtFertilizerAmountPerSquare == null) {
                break missingId;
            }

            id = R.id.txtFertilizerUnit;
            TextView txtFertilizerUnit = ViewBindings.findChildViewById(rootView, id);
            if (txtFertilizerUnit == null) {
                break missingId;
            }

            id = R.id.txtFertilizerUnitPerUnit;
            TextView txtFertilizerUnitPerUnit = ViewBindings.findChildViewById(rootView, id);
            if (txtFertilizerUnitPerUnit == null) {
                break missingId;
            }

            id = R.id.txtInventoryAmount;
            TextView txtInventoryAmount = ViewBindings.findChildViewById(rootView, id);
            if (txtInventoryAmount == null) {
                break missingId;
            }

            id = R.id.txtInventoryAmountTitle;
            TextView txtInventoryAmountTitle = ViewBindings.findChildViewById(rootView, id);
            if (txtInventoryAmountTitle == null) {
                break missingId;
            }

            id = R.id.txtInventoryAmountUnit;
            TextView txtInventoryAmountUnit = ViewBindings.findChildViewById(rootView, id);
            if (txtInventoryAmountUnit == null) {
                break missingId;
            }

            id = R.id.txtInventoryNorm;
            TextView txtInventoryNorm = ViewBindings.findChildViewById(rootView, id);
            if (txtInventoryNorm == null) {
                break missingId;
            }

            id = R.id.txtInventoryNormUnit;
            TextView txtInventoryNormUnit = ViewBindings.findChildViewById(rootView, id);
            if (txtInventoryNormUnit == null) {
                break missingId;
            }

            id = R.id.txtInventorySquare;
            TextView txtInventorySquare = ViewBindings.findChildViewById(rootView, id);
            if (txtInventorySquare == null) {
                break missingId;
            }

            id = R.id.txtInventorySquarePercent;
            TextView txtInventorySquarePercent = ViewBindings.findChildViewById(rootView, id);
            if (txtInventorySquarePercent == null) {
                break missingId;
            }

            id = R.id.txtInventorySquarePercentUnit;
            TextView txtInventorySquarePercentUnit = ViewBindings.findChildViewById(rootView, id);
            if (txtInventorySquarePercentUnit == null) {
                break missingId;
            }

            id = R.id.txtInventorySquareUnit;
            TextView txtInventorySquareUnit = ViewBindings.findChildViewById(rootView, id);
            if (txtInventorySquareUnit == null) {
                break missingId;
            }

            id = R.id.txtVerminBoundary;
            TextView txtVerminBoundary = ViewBindings.findChildViewById(rootView, id);
            if (txtVerminBoundary == null) {
                break missingId;
            }

            id = R.id.txtVerminBoundaryUnit;
            TextView txtVerminBoundaryUnit = ViewBindings.findChildViewById(rootView, id);
            if (txtVerminBoundaryUnit == null) {
                break missingId;
            }

            id = R.id.txtVerminBoundaryValue;
            TextView txtVerminBoundaryValue = ViewBindings.findChildViewById(rootView, id);
            if (txtVerminBoundaryValue == null) {
                break missingId;
            }

            id = R.id.txtVerminStage;
            TextView txtVerminStage = ViewBindings.findChildViewById(rootView, id);
            if (txtVerminStage == null) {
                break missingId;
            }

            id = R.id.txtWeedAmount;
            TextView txtWeedAmount = ViewBindings.findChildViewById(rootView, id);
            if (txtWeedAmount == null) {
                break missingId;
            }

            id = R.id.txtWeedHeight;
            TextView txtWeedHeight = ViewBindings.findChildViewById(rootView, id);
            if (txtWeedHeight == null) {
                break missingId;
            }

            id = R.id.txtWeedRate;
            TextView txtWeedRate = ViewBindings.findChildViewById(rootView, id);
            if (txtWeedRate == null) {
                break missingId;
            }

            id = R.id.txtWeedRateUnit;
            TextView txtWeedRateUnit = ViewBindings.findChildViewById(rootView, id);
            if (txtWeedRateUnit == null) {
                break missingId;
            }

            id = R.id.txtWeedRateValue;
            TextView txtWeedRateValue = ViewBindings.findChildViewById(rootView, id);
            if (txtWeedRateValue == null) {
                break missingId;
            }

            // This is the last lookup. Passing its check means every id above resolved to a
            // non-null view of the expected type, so the constructor gets only non-null arguments.
            id = R.id.txtWeedStage;
            TextView txtWeedStage = ViewBindings.findChildViewById(rootView, id);
            if (txtWeedStage == null) {
                break missingId;
            }

            // The cast to ScrollView happens only here, after all lookups succeed. A layout with a
            // different root type therefore gets through every id check and fails at this point
            // with a ClassCastException. The argument order must follow the constructor's
            // parameter list exactly.
            return new FragmentAddItemFromDirBinding((ScrollView) rootView, barrier8, barrier9,
                    constraintLayout5, constraintLayout6, editTextDiseaseDevelopment,
                    editTextDiseaseSpread, editTextEpt, editTextEth, editTextFertilizerAmount,
                    editTextFertilizerAmountPerSquare, editTextVerminBoundaryValue,
                    editTextWeedAmount, editTextWeedHeight, editTextWeedRateValue, edtInventoryNorm,
                    edtInventorySquare, edtInventorySquarePercent, panDamageSpreadUnit, panDirItem,
                    panDiseaseDevelopment, panDiseaseSpread, panDiseaseSpreadLevel, panEpt, panEth,
                    panFertilizerAmount, panFertilizerAmountPerSquare, panFertilizerStocks,
                    panInventoryKind, panInventoryNorm, panVerminBoundary, panVerminBoundaryUnit,
                    panVerminBoundaryValue, panVerminStage, panWeedAmount, panWeedHeight,
                    panWeedRate, panWeedRateUnit, panWeedRateValue, panWeedStage,
                    binding_photosLayout, spinDamageSpreadUnit, spinDiseaseSpreadLevel,
                    spinDiseaseVerminWeedDirectory, spinInventoryCulture, spinInventoryKind,
                    spinInventoryType, spinInventoryVariety, spinStockChose, spinVerminBoundary,
                    spinVerminBoundaryUnit, spinVerminStage, spinWeedRate, spinWeedRateUnit,
                    spinWeedStage, spnSquareUnit, stockCountTitle, stockCountValue, stockOverdraft,
                    stockTitle, tableLayout, txtDamageSpreadUnit, txtDiseaseDevelopment,
                    txtDiseaseSpread, txtDiseaseSpreadLevel, txtEpt, txtEth, txtFertilizerAmount,
                    txtFertilizerAmountPerSquare, txtFertilizerUnit, txtFertilizerUnitPerUnit,
                    txtInventoryAmount, txtInventoryAmountTitle, txtInventoryAmountUnit,
                    txtInventoryNorm, txtInventoryNormUnit, txtInventorySquare,
                    txtInventorySquarePercent, txtInventorySquarePercentUnit,
                    txtInventorySquareUnit, txtVerminBoundary, txtVerminBoundaryUnit,
                    txtVerminBoundaryValue, txtVerminStage, txtWeedAmount, txtWeedHeight,
                    txtWeedRate, txtWeedRateUnit, txtWeedRateValue, txtWeedStage);
        }
        // Reached only through a break. Here id is the first id whose lookup returned null, and
        // getResourceName turns it into a readable name of the form package:id/entry, for example
        // ending in id/panEth if that row were missing.
        String missingId = rootView.getResources().getResourceName(id);
        // NullPointerException is the failure type for any missing view. Code that catches
        // exceptions around inflate or bind should expect this type rather than an inflation
        // error, and only the first missing id appears in the message.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
