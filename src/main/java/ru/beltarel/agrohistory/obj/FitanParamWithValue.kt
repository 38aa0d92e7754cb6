/*
 * Models one field-inspection parameter together with its stored value and turns that value into
 * UI text, list selections, checkbox state and parcelable bundles. The Room columns are folded at
 * construction into a single flatType code, which every later method switches on. Options, option
 * names, images and the measurement unit are loaded lazily from the database or directory once,
 * unless a stored list set from outside overrides them. Calculated parameters evaluate a tokenized
 * formula recursively from parameter values pushed in through setFormulaParamValue, which notifies
 * the UI on the main thread.
 */
package ru.beltarel.agrohistory.obj

import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.databinding.ViewDataBinding
import androidx.room.ColumnInfo
import androidx.room.Ignore
import androidx.lifecycle.LifecycleOwner
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.CompoundGuid
import ru.beltarel.agrohistory.commons.InputFilterMax
import ru.beltarel.agrohistory.commons.InputFilterMinMax
import ru.beltarel.agrohistory.commons.SearchableSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.CropfieldSpinnerAdapter
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.util.ImageInfo
import ru.beltarel.agrohistory.util.ImageUtil
import ru.beltarel.agrohistory.util.dropLast
import ru.beltarel.agrohistory.util.fromInvariantLocale
import ru.beltarel.agrohistory.util.fromLocalizedString
import ru.beltarel.agrohistory.util.strikeTrough
import ru.beltarel.agrohistory.util.toInvariantLocale
import ru.beltarel.agrohistory.util.toLocalizedString
import ru.beltarel.agrohistory.util.toStrNoTrailingZeroes

data class FitanParamWithValue(
    val id: String,
    @ColumnInfo(name = "client_id") val clientId: String = ru.beltarel.agrohistory.AgrohistoryApp.currentUser.clientId,
    val name: String,
    val code: String?,
    @ColumnInfo(name = "fixed_id") val fixedId: Int?,
    @ColumnInfo(name = "type") val _type: Int,
    @ColumnInfo(name = "photo_availability") val photoAvailability: Int,
    @ColumnInfo(name = "measurement_unit_id") val measurementUnitId: String?,
    @ColumnInfo(name = "is_main") val isMain: Boolean,
    @ColumnInfo(name = "is_read_only") val isReadOnly: Boolean,
    @ColumnInfo(name = "allowed_values") val allowedValues: Int?,
    @ColumnInfo(name = "source_type") val sourceType: Int?, // 0: Directory, 1: Custom
    @ColumnInfo(name = "guide_controller_name") val guideControllerName: String?,
    @ColumnInfo(name = "guide_name") val guideName: String?,
    @ColumnInfo(name = "min_value") val minValue: Double?,
    @ColumnInfo(name = "max_value") val maxValue: Double?,
    val step: Double?,
    @ColumnInfo(name = "is_deleted") val isDeleted: Boolean,
    @ColumnInfo(name = "formula_items") val formulaItems: List<String>,
    var value: String?,
    @ColumnInfo(name = "owner_id") var ownerId: String?
) {
    /**
     * Display kind derived from _type and its sub-fields: 0 string, 2 number, 3 custom list, 4
     * date and time, 5 for allowed values 2 or 3, 6 directory guide, 7 custom options, 8 checkbox,
     * 9 calculated, -1 unknown. Only setCustomOptions changes it after construction.
     */
    @Ignore var flatType = -1
        private set

    /**
     * Runs before the lazy delegates below are first read, so lazyOptions and lazyOptionsNames see
     * the final type. For example, _type 1 with sourceType 0 gives 6.
     */
    init {
        flatType = when (_type) {
            0 -> { // VALUE
                when (allowedValues) {
                    0 -> 0 // string
                    1 -> 2 // number
                    2, 3 -> 5
                    4 -> 4 // date and time
                    else -> -1
                }
            }
            1 -> { // LIST
                when (sourceType) {
                    0 -> 6 // db guide
                    1 -> 3 // custom list
                    else -> -1
                }
            }
            2 -> 9 // calculated
            3 -> 8 // checkbox
            else -> -1
        }
    }

    /**
     * An empty stored list is treated as unset, so assigning an empty list makes images fall back
     * to the database copy again.
     */
    @Ignore private var storedImages = ArrayList<ImageInfo>()

    /**
     * Keyed by the compound of ownerId and id; with no ownerId it is an empty list. Evaluated
     * once, so a later ownerId change does not reload it.
     */
    private val lazyImages: ArrayList<ImageInfo> by lazy {
        ownerId?.let { ImageUtil.loadListFromDB(CompoundGuid(it, id).toString()) } ?: ArrayList()
    }

    var images: ArrayList<ImageInfo>
        get() = storedImages.ifEmpty { lazyImages }
        set(value) {
            storedImages = value
        }

    val measurementUnit: MeasurementUnit? by lazy {
        measurementUnitId?.let { AppDb.getInstance().DAO().loadMeasurementUnit(it) }
    }

    @Ignore private var storedOptions = listOf<FitanParamOption>()

    /**
     * Only custom lists (3) and checkboxes (8) have rows in the options table; other types get an
     * empty list without a query.
     */
    private val lazyOptions: List<FitanParamOption> by lazy {
        if (flatType == 3 || flatType == 8)
            AppDb.getInstance().DAO().loadFitanParamOptions(id)
        else
            listOf()
    }

    private val currentOptions
        get() = storedOptions.ifEmpty { lazyOptions }

    @Ignore private var storedOptionsNames = listOf<CharSequence>()

    /**
     * Directory guides take names from the directory named by guideControllerName, and custom
     * lists take them from the option rows.
     */
    private val lazyOptionsNames: List<CharSequence> by lazy {
        when (flatType) {
            6 -> guideControllerName?.let { Directory.getDirectory(it) }?.map { it.formattedName } ?: listOf()
            3 -> currentOptions.map { it.name }
            else -> listOf()
        }
    }
    val optionsNames get() = storedOptionsNames.ifEmpty { lazyOptionsNames }

    /**
     * Values of formula parameters keyed by their token; a missing or null entry makes the whole
     * calculation null.
     */
    @Ignore private val formulaParamsValues = mutableMapOf<String, Double?>()

    /**
     * A filter is only built when maxValue is set; a minValue without a maxValue gives no filter.
     */
    @Ignore val inputFilter =
        if (maxValue != null)
            if (minValue != null)
                InputFilterMinMax(minValue, maxValue)
            else
                InputFilterMax(maxValue)
        else
            null

    @Ignore var isVisible = true
    @Ignore var isNecessary = false

    @Ignore var isCustom = false
        private set

    @Ignore var customAdapter: SearchableSpinnerAdapter<*, *>? = null
        private set

    @Ignore var customOnItemSelectedListener: ((FitanParamWithValue, Int) -> Unit)? = null

    @Ignore var onFormulaParametersChanged: (() -> Unit)? = null

    @Ignore var viewBinding: ViewDataBinding? = null

    /**
     * Invalidating the binding makes the bound views re-read this flag.
     */
    @Ignore var editingDisabled = false
        set(value) {
            field = value
            viewBinding?.invalidateAll()
        }

    /**
     * Declared after the stored option fields, so that setCustomOptions, which writes them, finds
     * them already initialized.
     */
    init {
        if (flatType == 6 && guideControllerName == "FieldsController") {
            createCropfieldsCustomParam()
        }
    }

    /**
     * Deleted parameters are struck through; a measurement unit is appended in parentheses,
     * coloured light over its whole span, e.g. "Height (cm)".
     */
    val formattedName: CharSequence get() {
        val formattedName = if (isDeleted) name.strikeTrough() else name
        val unit = measurementUnit?.let { val s = SpannableStringBuilder(" (").append(it.formattedName).append(")"); s.setSpan(ForegroundColorSpan(AgrohistoryApp.getColorRes(R.color.textColorLight)), 0, s.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE); s }
        return if (unit == null) formattedName else SpannableStringBuilder(formattedName).append(unit)
    }

    val isNotEmpty: Boolean get() {
        // Calculated parameters always count as filled; others need a non-empty value or at least
        // one image.
        return if (flatType == 9) true else !value.isNullOrEmpty() || images.isNotEmpty()
    }

    // Shown with an options spinner: custom list (3), directory guide (6) or custom options (7)
    val isList: Boolean get() = flatType == 3 || flatType == 6 || flatType == 7

    /**
     * Switches the parameter to custom options (7) and replaces both the option list and the names
     * shown in the spinner. Every option is re-pointed at this parameter's id.
     */
    fun setCustomOptions(customOptions: List<FitanParamOption>, customAdapter: SearchableSpinnerAdapter<*, *>?) {
        isCustom = true
        flatType = 7
        storedOptions = customOptions
        currentOptions.forEachIndexed { i, option -> option.paramId = id }
        storedOptionsNames = currentOptions.map { it.name }
        this.customAdapter = customAdapter
    }

    /**
     * Called for directory guides on fields: the cropfield list arrives asynchronously through the
     * cache, each cropfield becomes an option whose id is its featureId and whose order is its
     * position, and the options plus a non-checkable cropfield adapter are installed via
     * setCustomOptions. Until the callback runs the parameter keeps type 6.
     */
    private fun createCropfieldsCustomParam() {
        AgrohistoryApp.objectsCache.getCropfieldsWithStyleSimpleAsync(AgrohistoryApp.mainActivity as LifecycleOwner) {
            val customParamOptions = it.mapIndexed { i, cropfield ->
                FitanParamOption(
                    cropfield.featureId, AgrohistoryApp.currentUser.clientId, this.id, cropfield.formattedName, i
                )
            }
            val customAdapter = CropfieldSpinnerAdapter(
                it.map { c -> CropfieldSpinnerAdapter.CropfieldSpinnerItem(c, false) }.toTypedArray(),
                AgrohistoryApp.mainActivity as LifecycleOwner, checkable = false, treatEmptyAsAll = false
            ).apply {
                this.nothingSelectedHint = AgrohistoryApp.getStringRes(R.string.fitan_param_option_hint)
            }
            this.setCustomOptions(customParamOptions, customAdapter)
        }
    }

    /**
     * Accepts tokens split by underscores whose second part is "const" and parses the third part
     * in invariant locale; fewer than three parts, another marker or a NaN result give null.
     */
    private fun parseConstValue(str: String): Double? {
        val parts = str.split("_")
        if (parts.size >= 3 && parts[1] == "const")
            return Double.fromInvariantLocale(parts[2]).let { if (it.isNaN()) null else it }
        return null
    }

    // true when the opening bracket at the start is closed by the bracket at the end
    private fun isWrappedInBrackets(expression: List<String>): Boolean {
        // Depth falls back to zero before the last token whenever the first bracket closes early.
        // For "(a)+(b)" depth is zero at index 2, so the result is false.
        var depth = 0
        for (i in expression.indices) {
            when (FitanParam.getOperator(expression[i])) {
                FitanParam.Operator.OPEN_BRACKET -> depth++
                FitanParam.Operator.CLOSE_BRACKET -> depth--
                else -> {}
            }
            if (depth == 0 && i < expression.lastIndex) return false
        }
        return true
    }

    /**
     * Splits an expression at its rightmost top-level plus or minus, or, if there is none, at its
     * rightmost top-level multiply or divide, and cuts the tokens after that operator off the
     * list, leaving the left operand and the operator behind. For [a,+,b,*,c] it returns [b,*,c]
     * and leaves [a,+], so lower-priority operators are applied last and equal operators associate
     * to the left.
     */
    private fun getAndCutRightOperand(expression: MutableList<String>): List<String>? {
        if (expression.isEmpty()) return null

        var lastPlusIndex = -1
        var lastMultIndex = -1

        // A fully bracketed expression is unwrapped and split again; if a single token remains it
        // is returned and the list emptied, which calcExpression treats as having no operator.
        if (FitanParam.getOperator(expression.first()) == FitanParam.Operator.OPEN_BRACKET
            && FitanParam.getOperator(expression.last()) == FitanParam.Operator.CLOSE_BRACKET
            && isWrappedInBrackets(expression)
        ) {
            expression.removeFirst()
            expression.removeLast()
            if (expression.size == 1) return expression.toList().also { expression.clear() }
            return getAndCutRightOperand(expression)
        }

        // find the right operand for the operator, scanning all the items and
        // checking lastPlusIndex/lastMultIndex but also openCount.
        var openCount = 0
        // Scans right to left, so a close bracket raises openCount and operators only count while
        // it is zero, i.e. outside any brackets.
        for (i in expression.indices.reversed()) {
            when (FitanParam.getOperator(expression[i])) {
                FitanParam.Operator.OPEN_BRACKET ->
                    openCount--
                FitanParam.Operator.CLOSE_BRACKET ->
                    openCount++
                FitanParam.Operator.PLUS, FitanParam.Operator.MINUS -> {
                    if (openCount == 0 && lastPlusIndex == -1)
                        lastPlusIndex = i
                }
                FitanParam.Operator.MULT, FitanParam.Operator.DIV -> {
                    if (openCount == 0 && lastMultIndex == -1)
                        lastMultIndex = i
                }
                // Any unknown token makes the whole formula unparsable.
                FitanParam.Operator.UNKNOWN -> return null
                else -> {}
            }
        }
        if (openCount < 0) return null
        if (lastPlusIndex > 0)
            return expression.dropLast(expression.size - 1 - lastPlusIndex)
        if (lastMultIndex > 0)
            return expression.dropLast(expression.size - 1 - lastMultIndex)
        return null
    }

    /**
     * Recursive evaluation: a single token is a parameter value or a constant, otherwise the right
     * operand is cut off and evaluated, the operator is popped, and the remaining left part is
     * evaluated. Any null on the way, or division by zero, makes the result null.
     */
    private fun calcExpression(expression: MutableList<String>): Double? {
        if (expression.size == 1) {
            return when (FitanParam.getOperator(expression[0])) {
                FitanParam.Operator.PARAM -> formulaParamsValues[expression[0]]
                FitanParam.Operator.CONST_VAL -> parseConstValue(expression[0])
                else -> null
            }
        }
        val right = getAndCutRightOperand(expression)?.toMutableList()
            ?: return null
        val inputValRight = calcExpression(right) ?: return null
        // An empty remainder means the right operand was the whole expression, as after unwrapping
        // brackets.
        val op = if (expression.isNotEmpty()) FitanParam.getOperator(expression.removeLast()) else return inputValRight
        val inputValLeft = calcExpression(expression)
        if (inputValLeft != null) {
            return when (op) {
                FitanParam.Operator.PLUS -> inputValLeft + inputValRight
                FitanParam.Operator.MINUS -> inputValLeft - inputValRight
                FitanParam.Operator.MULT -> inputValLeft * inputValRight
                FitanParam.Operator.DIV -> if (inputValRight != 0.0) inputValLeft / inputValRight else null
                else -> null
            }
        } else
            return null
    }

    /**
     * Tokens the caller must supply values for through setFormulaParamValue.
     */
    fun getFormulaParams() = formulaItems.filter { FitanParam.getOperator(it) == FitanParam.Operator.PARAM }

    fun setFormulaParamValue(paramId: String, value: Double?) {
        formulaParamsValues[paramId] = value
        // The callback is posted to the main looper so that UI code it runs is on the main thread
        // whatever thread called this.
        Handler(Looper.getMainLooper()).post { onFormulaParametersChanged?.invoke() }
    }

    /**
     * Text for read-only display: null when a non-calculated value is missing, "?" for unknown
     * option ids, failed calculations or any exception, which is also logged and sent to
     * Crashlytics. Calculated values use three decimals without trailing zeroes.
     */
    fun getValueToDisplay(): CharSequence? {
        try {
            if (flatType != 9 && value == null) return null
            return when (flatType) {
                5, 0 -> value
                6 -> guideControllerName?.let { Directory.getDirectory(it)?.find { item -> item.id == value } }?.formattedName ?: "?"
                1, 2 -> value?.run { Double.fromInvariantLocale(this).toLocalizedString() }
                3, 7 -> currentOptions.find { it.id == value }?.name ?: "?"
                4 -> getDateTime()?.format(DateTimeFormatter.ofPattern("dd.MM HH:mm"))
                9 -> calcExpression(formulaItems.toMutableList())?.toStrNoTrailingZeroes("%.3f") ?: "?"
                else -> value
            }
        } catch (e: Exception) {
            Exception("Error parsing value $value of parameter '$name': ${e.localizedMessage}").let {
                it.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(it)
            }
        }
        return "?"
    }

    /**
     * Only date-time parameters parse; a null or malformed value lands in the catch and yields
     * null.
     */
    fun getDateTime() = if (flatType == 4) {
        try {
            LocalDateTime.parse(value!!)
        } catch (ex: Exception) {
            null
        }
    } else null

    fun getDate(): String? = getDateTime()?.format(DateTimeFormatter.ofPattern("dd.MM"))

    fun getTime(): String? = getDateTime()?.format(DateTimeFormatter.ofPattern("HH:mm"))

    fun getChecked(): Boolean {
        when (flatType) {
            8 -> {
                return value == "true"
            }
        }
        return false
    }

    /**
     * Position of the selected option in the current options or the directory list, or -1 when
     * nothing matches or the type is not a list.
     */
    fun getOptionValueWithOffset(): Int {
        when (flatType) {
            3, 7 ->
                currentOptions.forEachIndexed { i, elem ->
                    if (elem.id == value) return i
                }
            6 ->
                guideControllerName?.let { Directory.getDirectory(it) }?.forEachIndexed { i, elem ->
                    if (elem.id == value) return i
                }
        }
        return -1
    }

    /**
     * Inverse of getOptionValueWithOffset; an out-of-range position or a non-list type clears the
     * value.
     */
    fun setOptionValueWithOffset(v: Int) {
        when (flatType) {
            3, 7 ->
                value = currentOptions.getOrNull(v)?.id
            6 -> {
                value = guideControllerName?.let { Directory.getDirectory(it) }?.getOrNull(v)?.id
            }
            else -> value = null
        }
    }

    /**
     * Matches by option name rather than id and returns an empty string when none matches.
     */
    fun getCheckboxValueId() = currentOptions.find { it.name == value }?.id ?: ""

    /**
     * Numbers are stored in invariant locale and converted for editing; a parse failure is logged
     * and gives null.
     */
    fun getLocalizedValue(): String? {
        if (value == null)
            return null

        return when (flatType) {
            1, 2 -> try {
                Double.fromInvariantLocale(value!!).toLocalizedString()
            } catch (e: Exception) {
                Exception("Error parsing value $value of parameter '$name': ${e.localizedMessage}").let {
                    it.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(it)
                }
                null
            }
            else -> value
        }
    }

    /**
     * Only plain and numeric value types accept edited text. Numbers are clamped to the bounds
     * before being stored in invariant locale: with min 0 and max 100, input 150 is stored as 100.
     * Text that does not parse stores null.
     */
    fun setLocalizedValue(v: String?) {
        if (flatType != 5 && flatType != 0 && flatType != 1 && flatType != 2)
            return

        value = if (v != null) {
            when (flatType) {
                1, 2 -> {
                    var doubleV = Double.fromLocalizedString(v)
                    if (minValue != null && doubleV != null && doubleV < minValue) doubleV = minValue
                    if (maxValue != null && doubleV != null && doubleV > maxValue) doubleV = maxValue
                    doubleV?.toInvariantLocale()
                }
                else -> v
            }
        } else null
    }

    fun setValueAndUpdateUi(v: String?) {
        value = v
        viewBinding?.invalidateAll()
    }

    /**
     * Parcel form of a value and its images; the field order in writeToParcel must match the read
     * order in the Parcel constructor.
     */
    data class ValueForBundle(
        val paramId: String,
        val value: String?,
        val images: ArrayList<ImageInfo>
    ): Parcelable {
        companion object CREATOR : Parcelable.Creator<ValueForBundle> {
            override fun createFromParcel(parcel: Parcel) = ValueForBundle(parcel)
            override fun newArray(size: Int) = arrayOfNulls<ValueForBundle?>(size)
        }

        constructor(parcel: Parcel) : this(
            parcel.readString() ?: "00000000-0000-0000-0000-000000000000",
            parcel.readString(),
            parcel.createTypedArrayList(ImageInfo.CREATOR) ?: arrayListOf()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(paramId)
            parcel.writeString(value)
            parcel.writeTypedList(images)
        }

        override fun describeContents() = 0
    }

    /**
     * Returns null for empty parameters unless keepEmpty is set; calculated parameters always
     * produce a bundle because they never count as empty.
     */
    fun getValueForBundle(keepEmpty: Boolean = false): ValueForBundle? {
        return if (isNotEmpty || keepEmpty)
            ValueForBundle(id, value, images)
        else
            null
    }
}
