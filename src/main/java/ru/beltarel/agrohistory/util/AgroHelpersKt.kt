@file:JvmName("UKt")

package ru.beltarel.agrohistory.util

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.database.sqlite.SQLiteDatabaseLockedException
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.format.DateFormat
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.util.Base64
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.autoSaver
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import androidx.core.view.children
import androidx.databinding.BindingAdapter
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.compose.saveable
import androidx.work.Data

import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.mapbox.geojson.Point
import com.mapbox.maps.CoordinateBounds
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor

import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.sql.Timestamp
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.Year
import java.time.YearMonth
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Date
import java.util.Locale
import java.util.zip.ZipInputStream

import jonathanfinerty.once.Once

import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.properties.PropertyDelegateProvider
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import org.osmdroid.util.BoundingBox

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.GlideApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.adapters.LayerSpinnerAdapter
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.net.ServerSync
import ru.beltarel.agrohistory.obj.ControlActThumbnailRequest
import ru.beltarel.agrohistory.obj.Cropfield
import ru.beltarel.agrohistory.obj.CropfieldFast
import ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple
import ru.beltarel.agrohistory.obj.CultureItemWithStyle
import ru.beltarel.agrohistory.obj.EntityWithMedia
import ru.beltarel.agrohistory.obj.FitanThumbnailRequest
import ru.beltarel.agrohistory.obj.GardeningFitanThumbnailRequest
import ru.beltarel.agrohistory.obj.Layer
import ru.beltarel.agrohistory.obj.MapProgress
import ru.beltarel.agrohistory.obj.MediaFile
import ru.beltarel.agrohistory.obj.QualityEvaluationThumbnailRequest
import ru.beltarel.agrohistory.obj.ThumbnailRequest
import ru.beltarel.agrohistory.obj.WriteoffThumbnailRequest

var reportIsInProgress = false

/**
 * Closes every non-null resource in array order once block ends. If block threw, close failures
 * are added to it as suppressed. Otherwise the first close failure is thrown straight from the
 * loop.
 */
inline fun <T : Closeable?> Array<T>.use(block: () -> Unit) {
    var primaryException: Throwable? = null
    try {
        block()
    } catch (e: Throwable) {
        primaryException = e
        throw e
    } finally {
        for (resource in this) {
            if (resource != null) {
                try {
                    resource.close()
                } catch (closeException: Throwable) {
                    if (primaryException != null) {
                        primaryException.addSuppressed(closeException)
                    } else {
                        throw closeException
                    }
                }
            }
        }
    }
}

fun Map<String, CultureItemWithStyle>.getColor(cultureId: String): Int {
    return try {
        // area_color is hex without "#": "FF0000" gives 0xFF0000 and Color.rgb(255, 0, 0), opaque
        // red. Only the low 24 bits are used and alpha is always 255. Strings above 7FFFFFFF
        // overflow toInt and fall back to transparent.
        val color = this[cultureId]?.style?.area_color?.toInt(16) // получаем цвет в формате FF0000
        if (color != null) {
            val colorInt = Color.rgb(
                color shr 16 and 255,  //  преобразуем в цвет Color
                color shr 8 and 255,
                color and 255
            )
            colorInt
        } else {
            Color.argb(0, 255, 255, 255) // полностью прозрачный цвет
        }
    } catch (err: NumberFormatException) {
        // что-то не число в цвете,
        Color.argb(0, 255, 255, 255) // полностью прозрачный цвет
    }
}

/**
 * Безопасное приведение коллекции с неопределённым типом данных к типу с определённым типом данных
 */
@Suppress("UNCHECKED_CAST")
inline fun <reified T> Collection<*>.asListOfType(): Collection<T>? =
    if (all { it is T }) this as Collection<T> else null

/**
 * Позволяет отображать дату и время из переменной Timestamp в текстовом виджете
 *
 * @param textView     текстовый виджет
 * @param timestamp    дата и время
 * @param format       формат отображения даты и времени, используется шаблоны SimpleDateFormat
 *
 * Пример использования в layout:
 *
 * <TextView
 * android:id="@+id/textView"
 * android:layout_width="wrap_content"
 * android:layout_height="wrap_content"
 * app:timestamp="@{myTimestamp}"
 * app:format="@{`dd.MM.yyyy`}" />
 *
 */
@BindingAdapter(value = ["timestamp", "format"])
fun setTimestampToTextView(textView: TextView, timestamp: Timestamp?, format: String) {
    if (null != timestamp) {
        // A new formatter is made on each call, since SimpleDateFormat is not thread-safe.
        val dateFormat = SimpleDateFormat(format, java.util.Locale.getDefault())
        textView.text = dateFormat.format(timestamp)
    } else {
        textView.text = ""
    }
}

/**
 * Позволяет отображать дату и время из переменной Timestamp в текстовом виджете
 *
 */
@BindingAdapter(value = ["timestampWithTime"])
fun setTimestampFullToTextView(view: TextView, timestamp: Timestamp?) {
    view.text = (timestamp.toDateTimeString() ?: "?")
}


@BindingAdapter(value = ["timestamp", "default"], requireAll = false)
fun setTimestampToTextViewWithDefault(view: TextView, timestamp: Timestamp?, default: String?) {
    view.text = (timestamp.toDateString() ?: default ?: "?")
}

/**
 * Позволяет отображать дату из переменной LocalDate в текстовом виджете
 *
 */
@BindingAdapter(value = ["date", "dateFormat", "default"], requireAll = false)
fun setDateToTextView(textView: TextView, date: LocalDate?, dateFormat: FormatStyle?, default: String?) {
    textView.text = date.toDateString(dateFormat ?: FormatStyle.SHORT) ?: default ?: ""
}

/**
 * Позволяет устанавливать ширину виджета задавая размер в пикселях
 *
 */
@BindingAdapter("android:layout_width")
fun setLayoutWidth(view: View, width: Float) {
    val layoutParams = view.layoutParams
    // width is in raw pixels and its fraction is dropped. The view must already have layout
    // params.
    layoutParams.width = width.toInt()
    view.layoutParams = layoutParams
}

/**
 * Для TableRow или прочих ViewGroup позволяет устанавливать минимальную высоту в dp
 *
 */
@BindingAdapter("minHeight")
fun setMinHeight(view: View, minHeight: Float) {
    view.minimumHeight = U.dp2px(minHeight).roundToInt()
}

fun colorWithTransparency(color: Int, transparency: Int): Int {
    // transparency is a percentage mapped into the alpha byte: 50 gives 127.5, rounded to 128
    // (0x80), and 100 gives 0xFF, fully opaque. It is ORed in, so color must carry zero alpha
    // bits. 0x00FF0000 with 50 becomes 0x80FF0000.
    return color or ((transparency / 100.0 * 255).roundToInt() shl 24)
}

@BindingAdapter("cropfieldWithColor")
fun setCropfieldColorToView(view: View, cropfieldWithColor: CropfieldWithStyleSimple?) {
    // A null cropfield gives color 0 with alpha 0, fully transparent.
    setCultureColorToView(
        view, colorWithTransparency(
            cropfieldWithColor?.areaColor ?: 0,
            cropfieldWithColor?.areaTransparent ?: 0
        )
    )
}

@BindingAdapter("cultureColor")
fun setCultureColorToView(view: View, color: Int) {
    view.setBackgroundColor(color)
}

@BindingAdapter("imageBitmap")
fun loadImage(iv: ImageView, bitmap: Bitmap?) {
    iv.setImageBitmap(bitmap)
}

@BindingAdapter("textSize")
fun bindTextSize(textView: TextView, size: Int) {
    // size is read as sp.
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.toFloat())
}

@BindingAdapter("imageUri")
fun loadImageUri(iv: ImageView, uri: Uri?) {
    GlideApp.with(iv.context).load(uri).into(iv)
}

fun String.toIntDef(fallback: Int): Int {
    return try {
        this.toInt()
    } catch (e: NumberFormatException) {
        fallback
    }
}

fun String.toDoubleDef(fallback: Double): Double {
    return try {
        this.toDouble()
    } catch (e: NumberFormatException) {
        fallback
    }
}

/**
 * A null or out-of-range index, including a negative one, gives fallback.
 */
fun <T> getOrElseNullSafe(array: Array<T>, index: Int?, fallback: T): T =
    if (index == null) {
        fallback
    } else try {
        array[index]
    } catch (e: ArrayIndexOutOfBoundsException) {
        fallback
    }

inline fun TapTarget.setOptions(): TapTarget {
    return this
        .outerCircleColor(R.color.colorPrimary) // Specify a color for the outer circle
        .outerCircleAlpha(0.96f) // Specify the alpha amount for the outer circle
        .targetCircleColor(R.color.colorAccent) // Specify a color for the target circle
        .titleTextSize(20) // Specify the size (in sp) of the title
        .descriptionTextSize(14) // Specify the size (in sp) of the description
        .textColorInt(Color.WHITE) // Specify a color for both the title and description text
        .dimColorInt(Color.BLACK) // Specify a color to dim the area behind the view
        .drawShadow(true) // Whether to draw a drop shadow or not
        .cancelable(true) // Whether tapping outside the outer circle dismisses the view
        .tintTarget(true) // Whether to tint the target view's color
        .transparentTarget(false) // Specify whether the target is transparent (displays the content underneath)
        .targetRadius(40) // Specify the target radius (in dp)
}

fun String.toIntNull(): Int? {
    return this.toIntOrNull()
}

fun showTapTargetToolbarOnce(
    itemId: Int,
    title: Int,
    description: Int,
    tag: String
) {
    if (AgrohistoryApp.mainActivity == null) {
        return
    }
    try {
        if (!Once.beenDone(Once.THIS_APP_INSTALL, tag)) {
            // On first install the hint is skipped, but the tag is still marked done below, so it
            // never shows for this install.
            if (!AgrohistoryApp.isFirstInstall) { // при первой установке подсказки не показываем
                TapTargetView.showFor(
                    AgrohistoryApp.mainActivity,
                    TapTarget.forToolbarMenuItem(
                        AgrohistoryApp.mainActivity?.findViewById<View>(R.id.defaultToolbar) as Toolbar,
                        itemId,
                        AgrohistoryApp.getStringRes(title),
                        AgrohistoryApp.getStringRes(description)
                    ).setOptions()
                )
            }
            Once.markDone(tag)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}


fun showTapTargetOnce(
    target: View,
    title: Int,
    description: Int,
    tag: String
) {
    if (AgrohistoryApp.mainActivity == null) {
        return
    }
    // Unlike the toolbar variant, the tag is not marked on first install, so the hint can appear
    // on a later call. Exceptions here are not caught.
    if (!Once.beenDone(Once.THIS_APP_INSTALL, tag) &&
        !AgrohistoryApp.isFirstInstall) { // при первой установке подсказки не показываем
        TapTargetView.showFor(
            AgrohistoryApp.mainActivity,
            TapTarget.forView(
                target,
                AgrohistoryApp.getStringRes(title),
                AgrohistoryApp.getStringRes(description)
            ).setOptions()
        )
        Once.markDone(tag)
    }
}

fun parseIsoDate(dateStr: String): Timestamp {
    return try {
        // An offset is detected by a trailing 'Z' or by a colon past index 20. In
        // "yyyy-MM-ddTHH:mm:ss+hh:mm" the offset colon is at index 22, while the seconds colon is
        // at 16, with or without milliseconds.
        val parser: SimpleDateFormat = if (
            dateStr.endsWith('Z') ||
            dateStr.lastIndexOf(':') > 20 // двоеточие после 20-го символа означает, что в строке записан UTC-OFFSET
        ) {
            if (dateStr.indexOf('.') != -1) // время с миллисекундами
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.getDefault())
            else // только время до секунд
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.getDefault())
        } else { // у строки нет обозначения сдвига ни по UTC, ни по Time Zone
            // Strings without an offset are read in the device time zone.
            if (dateStr.indexOf('.') != -1) // время с миллисекундами
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault())
            else // только время до секунд
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        }
        Timestamp(parser.parse(dateStr)?.time ?: 0)
    } catch (e: Exception) {
        e.printStackTrace()
        FirebaseCrashlytics.getInstance().recordException(e)
        Timestamp(0)
    }
}

fun Timestamp?.toDateString(): String? {
    return if (this != null)
        SimpleDateFormat(
            AgrohistoryApp.getStringRes(R.string.date_format),
            Locale.getDefault()
        ).format(
            this
        ) else
        null
}

fun Timestamp?.toDateTimeString(): String? {
    return if (this != null)
        SimpleDateFormat(
            AgrohistoryApp.getStringRes(R.string.date_time_format),
            Locale.getDefault()
        ).format(this) else
        null
}

/**
 * The locale is the first one of the system Resources configuration, not of the app context.
 */
fun LocalDate?.toDateString(): String? {
    return if (this != null)
        format(
            DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT).withLocale(
                Resources.getSystem().configuration.locales.get(
                    0
                )
            )
        )
    else
        null
}

fun LocalDateTime?.toDateString(): String? {
    return if (this != null)
        toLocalDate().format(
            DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT).withLocale(
                Resources.getSystem().configuration.locales.get(
                    0
                )
            )
        )
    else
        null
}

fun LocalDateTime?.toDateTimeString(): String? {
    return if (this != null)
        format(
            DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT).withLocale(
                Resources.getSystem().configuration.locales.get(
                    0
                )
            )
        )
    else
        null
}

/** Конвертируем Local DateTime в Offset DateTime с текущим сдвигом во времени
 *
 */
fun LocalDateTime.toCurrentOffsetDateTime(): OffsetDateTime {
    // A local time inside a DST gap is shifted forward by the gap, and in an overlap the earlier
    // offset is used.
    return this.atZone(ZoneId.systemDefault()).toOffsetDateTime()
}

fun ZonedDateTime?.toDateString(): String? {
    return if (this != null)
        // The date is taken after conversion to the device zone, so 23:30 at +00:00 shows the next
        // day at +03:00.
        DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT).withLocale(
            Resources.getSystem().configuration.locales.get(
                0
            )
        ).format(this.withZoneSameInstant(ZoneId.systemDefault()))
    else
        null
}

fun OffsetDateTime?.toDateString(): String? {
    return if (this != null)
        DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT).withLocale(
            Resources.getSystem().configuration.locales.get(
                0
            )
        ).format(this.atZoneSameInstant(ZoneId.systemDefault()))
    else
        null
}

fun OffsetDateTime?.toDateTimeString(): String? {
    return if (this != null)
        DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT)
            .withLocale(Resources.getSystem().configuration.locales.get(0))
            .format(this.atZoneSameInstant(ZoneId.systemDefault()))
    else
        null
}

/**
 * Formats in the value's own zone, unlike OffsetDateTime.toTimeString, which converts to the
 * device zone.
 */
fun ZonedDateTime?.toTimeString(): String? {
    return if (this != null)
        DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).withLocale(
            Resources.getSystem().configuration.locales.get(
                0
            )
        ).format(this)
    else
        null
}

/** Дата и время в локализованном строковом виде в текущем часовом поясе
 *
 */
inline fun OffsetDateTime.toDateTimeStringNonNull(formatStyle: FormatStyle = FormatStyle.SHORT): String {
    return DateTimeFormatter.ofLocalizedDateTime(formatStyle)
        .withLocale(Resources.getSystem().configuration.locales.get(0))
        .format(this.atZoneSameInstant(ZoneId.systemDefault()))
}

fun OffsetDateTime.toTimeString(formatStyle: FormatStyle = FormatStyle.SHORT): String {
    return DateTimeFormatter.ofLocalizedTime(formatStyle).withLocale(
        Resources.getSystem().configuration.locales.get(
            0
        )
    ).format(this.atZoneSameInstant(ZoneId.systemDefault()))
}

fun LocalDate?.toDateString(format: FormatStyle): String? {
    return if (this != null)
        format(
            DateTimeFormatter.ofLocalizedDate(format).withLocale(
                Resources.getSystem().configuration.locales.get(
                    0
                )
            )
        )
    else
        null
}

fun LocalDate.toIsoString(): String {
    return this.format(DateTimeFormatter.ISO_DATE)
}

fun LocalDateTime.toIsoString(): String {
    return this.format(DateTimeFormatter.ISO_DATE_TIME)
}

fun OffsetDateTime.toIsoString(): String {
    return this.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
}

fun LocalDate.toEpochMilli(): Long {
    // Midnight of this date in the device zone, so the value differs between zones.
    return atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
}

fun deepChangeTextColor(parentLayout: ViewGroup, color: Int) {
    // Recurses into nested groups. EditText and other TextView subclasses are recolored too, hint
    // included.
    parentLayout.children.forEach() {
        when (it) {
            is TextView -> {
                it.setTextColor(color)
                it.setHintTextColor(color)
            }

            is ViewGroup -> {
                deepChangeTextColor(it, color)
            }
        }
    }
}

/**
 * A null EditText gives the text "null", which does not parse, so the result is null.
 */
fun getIntFromEditText(et: EditText?): Int? = et?.text.toString().toIntOrNull()

fun getFloatFromEditText(et: EditText?): Float? = et?.text.toString().toFloatOrNull()

/**
 * Отступ на границах при отображении областей на карте (fitView и подобных методов)
 *
 */
fun getMapObjectsPadding(): Int {
    val metrics = AgrohistoryApp.context.resources.displayMetrics // получаем размеры экрана
    // 10% of the shorter screen side: 1080×2340 gives 108 px.
    return (min(metrics.widthPixels, metrics.heightPixels) * 0.1).toInt() // возвращаем 10% от меньшей стороны экрана
}

/** Позволяет корректно установить статус Visible или Gone, если элемент null,
 * то ничего не делаем, а не выкидываем исключение.
 *
 * @param view   вид, видимость которого нужно изменить
 * @param visibility   статус видимости View.GONE или View.VISIBLE
 */
fun setVisibility(view: View?, visibility: Int) {
    view?.setVisibility(visibility)
}

/** Форматированное число с удалением нулей в конце числа
 *
 * Например, 100.00 -> 100, 1.50 -> 1.5
 */
fun Double.toStrNoTrailingZeroes(format: String) =
    String.format(format, this).trimEnd('0').trimEnd('.', ',')

/**
 * Скачиваем и сохраняем изображения
 *
 */
suspend fun downloadAndSaveImages(
    callback: U.OnDownloadProgress?,
    media: List<MediaFile>,
    mediaSubFolder: String
) {
    media.forEach() {
        // "no-photo" files are neither loaded nor recorded.
        if (!it.fileName.contains("no-photo")) { // пустое изображение нет смысла загружать
            try {
                it.loadData(callback, mediaSubFolder)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The record with dbStatus 2 is written even when loading threw, since that exception
            // is only printed.
            it.toFileInfo(mediaSubFolder).let { fit ->
                fit.dbStatus = 2
                AppDb.getInstance().DAO().insertFileInfo(fit) // сразу записываем результат в БД
            }
            // Cancellation is checked after the current file's record is written, so the last
            // handled file is always recorded.
            if (callback?.isCancelled == true) { // загрузку прервали
                return
            }
        }
    }
}

suspend fun downloadAndSaveThumbnailsBatch(
    callback: U.OnDownloadProgress?,
    thumbnailsRequestType: Int,
    entities: List<EntityWithMedia>,
    mediaSubFolder: String
) {
    if (entities.isEmpty()) {
        return
    }
    val entityIds: ArrayList<String> = ArrayList()
    for (i in entities.indices) {
        // Each entity contributes only the value of its firstGuid() to the request. File records
        // with dbStatus 2 are written before any download.
        entityIds.add(entities[i].getId().firstGuid()) // только первое, остальные не нужны
        for (j in entities[i].getAllJsonMedia()) { // делаем запись в таблицу сразу
            j.toFileInfo(mediaSubFolder).let {
                it.dbStatus = 2
                AppDb.getInstance().DAO().insertFileInfo(it)
            }
        }
        if (callback?.isCancelled == true) { // загрузку прервали
            // On cancellation the loop stops, but the request is still sent for the ids gathered
            // so far.
            break
        }
    }
    val request: ThumbnailRequest
    // Type codes 0 to 4 pick the request class. Any other code returns here, after the file
    // records above were already written.
    when (thumbnailsRequestType) {
        0 -> {
            request = FitanThumbnailRequest(entityIds, ImageUtil.THUMB_SIZE)
        }

        1 -> {
            request = GardeningFitanThumbnailRequest(entityIds, ImageUtil.THUMB_SIZE)
        }

        2 -> {
            request = WriteoffThumbnailRequest(entityIds, ImageUtil.THUMB_SIZE)
        }

        3 -> {
            request = QualityEvaluationThumbnailRequest(entityIds, ImageUtil.THUMB_SIZE)
        }

        4 -> {
            request = ControlActThumbnailRequest(entityIds, ImageUtil.THUMB_SIZE)
        }

        else -> return
    }
    val responseDataRaw =
        ServerSync.getWebApi().downloadThumbnails(request.requestString, request).bytes()

    if (responseDataRaw.isEmpty()) {
        return
    }

    // The response body is Base64 text of a zip archive.
    val responseData = Base64.decode(responseDataRaw, Base64.DEFAULT)

    // сохраняем архив во временный файл с отметкой времени в имени
    val fileImagesData = File(
        AgrohistoryApp.getImagesFolder("tmp"),
        "imagesdata_" + DateFormat.format("yyyyMMddHHmmss", Date().time) + ".zip"
    )

    U.saveBinaryDataToFile(responseData, fileImagesData)
    Log.i("downloadAndSaveThumbnailsBatch", "Archive size: ${responseData.size / 1024.0} kb")

    val destinationPath =
        AgrohistoryApp.getImagesFolder(mediaSubFolder).absolutePath
    // Existing files are kept and not renamed.
    val extractedFileNames = unpackZip(fileImagesData.absolutePath, destinationPath, false)
    fileImagesData.delete()
    // переименовываем файлы в имена миниатюр
    extractedFileNames.forEach() { thumbFileName ->
        val thumbnailFile = File(destinationPath, thumbFileName)
        val thumbSaveFile =
            ImageUtil.getThumbFileName(thumbnailFile.absolutePath, ImageUtil.THUMB_SIZE, false)
        // An empty thumbnail name leaves the extracted file under its archive name.
        if (thumbSaveFile.isNotEmpty()) {
            thumbnailFile.renameTo(File(thumbSaveFile))
        }
    }
}

/**
 * Распаковывает zip-архив в папку
 *
 * Файлы, путь которых выходит за пределы папки, не распаковываются (выбрасывается SecurityException)
 *
 * @param zipFileName имя zip-файла
 * @param targetPath путь, куда распаковывать
 * @param overwriteExisting замещать файлы, если уже существуют
 */
fun unpackZip(zipFileName: String, targetPath: String, overwriteExisting: Boolean): List<String> {
    // Returns the entry names of regular files actually written, relative to targetPath;
    // directories are never listed.
    val names = mutableListOf<String>()
    ZipInputStream(FileInputStream(zipFileName)).use { zis ->
        generateSequence { zis.nextEntry }.forEach { entry ->
            val fileName = entry.name
            // проверка на доступ за пределы папки разархивации:
            val fileTo = File(targetPath, fileName)
            // The entry is accepted only if its canonical path lies under targetPath plus "/", so
            // "../x" throws and aborts the whole unpack, leaving earlier files in place.
            // targetPath must itself be canonical (no symlinks, no ".."), or every entry fails
            // this check.
            if (!fileTo.canonicalPath.startsWith(targetPath.trimEnd('/') + "/"))
                throw SecurityException("Malicious file path in zip: $fileName")
            // Skipped files are not added to the result, so the caller does not process them; this
            // also skips existing directories.
            if (!overwriteExisting && fileTo.exists()) // файл уже существует и его нужно оставлять предыдущим вариантом
                return@forEach // continue
            if (entry.isDirectory) {
                fileTo.mkdirs()
            } else {
                // The parent folder must already exist, so archives must list directory entries
                // before the files inside them.
                FileOutputStream(targetPath.trimEnd('/') + "/" + fileName).use {
                    it.write(zis.readBytes())
                }
                names.add(fileName)
            }
        }
    }
    return names
}

/**
 * Изменяет данные в локальной БД. При блокировке БД автоматически повторяем операцию
 *
 */
suspend fun modifyDbThreadSafe(runnable: suspend () -> Unit) {
    // Only SQLiteDatabaseLockedException is retried, every 3 seconds, for as long as a user is
    // set. Other exceptions propagate. If the user is cleared, it returns without having written
    // anything. runnable may run several times, so it must be safe to repeat.
    var success = false
    while (!success && AgrohistoryApp.currentUserIsSet()) { // пока пользователь установлен
        try {
            runnable() // пытаемся записать
            success = true
        } catch (e: SQLiteDatabaseLockedException) {
            e.printStackTrace()
            delay(3000) // ждём 3 секунды перед следующим разом
        }
    }
}

/** Быстро сохраняем контуры в таблице контуров для быстрого ознакомления
 *
 */
fun saveCropfieldsFast(regularCropfields: ArrayList<Cropfield>): Job {
    // Runs on IO in MainScope, detached from any lifecycle; the caller gets the Job.
    return MainScope().launch(Dispatchers.IO) {
        // Fast rows are written in chunks of 1000 through the same reused list. For example, 2500
        // cropfields give two chunks of 1000 and a rest of 500; exactly 2000 give two chunks and
        // an empty rest.
        val fastCropfields = ArrayList<CropfieldFast>(1000)
        Log.i("U", "Saving cropfields to fast table started: " + regularCropfields.size)
        regularCropfields.forEach { f ->
            fastCropfields.add(CropfieldFast.fromCropfield(f))
            if (fastCropfields.size == 1000) {
                modifyDbThreadSafe { AppDb.getInstance().DAO().saveCropfieldsFastChunk(fastCropfields) } // бьём на куски
                fastCropfields.clear() // очищаем список
            }
        }
        modifyDbThreadSafe { AppDb.getInstance().DAO().saveCropfieldsFastRest(fastCropfields) } // вставляем остаток
        Log.i("U", "Saving cropfields to fast table finished")
    }
}

/** Проверяет, пересекаются ли два прямоугольника
 *
 */
fun LatLngBounds.intersectsWith(another: LatLngBounds): Boolean {
    // The first four checks test whether a corner of other lies in bounds. The last one covers a
    // cross shape: bounds is narrower in longitude and taller in latitude, so neither holds a
    // corner of the other.
    fun boundsIntersectImpl(bounds: LatLngBounds, other: LatLngBounds): Boolean {
        return bounds.contains(other.southwest) ||
                bounds.contains(other.northeast) ||
                bounds.contains(other.southwest.latitude, other.northeast.longitude) ||
                bounds.contains(other.northeast.latitude, other.southwest.longitude) ||
                (bounds.southwest.longitude > other.southwest.longitude && bounds.northeast.longitude < other.northeast.longitude &&
                        bounds.southwest.latitude < other.southwest.latitude && bounds.northeast.latitude > other.northeast.latitude)
    }
    // Run both ways so either rectangle can be the one holding the corners.
    return boundsIntersectImpl(this, another) || boundsIntersectImpl(another, this)
}

/** Проверяет, есть ли точка в области (с учётом, что значение долготы может идти через 180 градусов)
 *
 */
fun LatLngBounds.contains(latitude: Double, longitude: Double): Boolean {
    return (
            (southwest.latitude <= latitude && latitude <= northeast.latitude) &&
                    contains(longitude)
            )
}

/** Проверяет, есть ли долгота из диапазона области (с учётом, что значение долготы может идти через 180 градусов)
 *
 */
private fun LatLngBounds.contains(longitude: Double): Boolean {
    // With southwest 170 and northeast -170 the bounds cross 180°: 175 and -175 are inside, 0 is
    // not.
    return if (southwest.longitude <= northeast.longitude) {
        southwest.longitude <= longitude && longitude <= northeast.longitude
    } else { // ситуация, когда границы идут через 180 градусов
        southwest.longitude <= longitude || longitude <= northeast.longitude
    }
}

fun File.writeBitmap(bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int) {
    val parentDir = parentFile
    if (parentDir != null && !parentDir.exists()) {
        parentDir.mkdirs()
    }
    FileOutputStream(this).use { out ->
        bitmap.compress(format, quality, out)
        out.flush()
    }
}

fun File.writeStream(stream: ByteArrayOutputStream) {
    val parentDir = parentFile
    if (parentDir != null && !parentDir.exists()) {
        parentDir.mkdirs()
    }
    FileOutputStream(this).use { out ->
        stream.writeTo(out)
        out.flush()
    }
}

/**
 * Вычитает из долготы текущей точки долготу заданной точки, учитывая, что при расстояниях
 * больших, чем 180 градусов, возможны вычисления через путь в 180 градусов
 *
 * @param other    вторая точка, долготу которой нужно вычесть
 *
 * @return      дельта разницы долгот
 */
 fun LatLng.subtractLongitudeOf(other: LatLng): Double {
     // The result stays within [-180, 180]. For example, 170 - (-170) = 340 becomes -20, and -170
     // - 170 = -340 becomes 20.
     var dLongitude = longitude - other.longitude
     if (abs(dLongitude) > 180) {
         if (dLongitude < 0)
             dLongitude += 360
         else
             dLongitude -= 360
     }
     return dLongitude
 }

/**
 * Записывает список (в том числе и пустой) сериализуемых объектов
 *
 * @param list     список сериализуемых объектов
 */
fun <T : Serializable?> Parcel.writeSerializableList(list: List<T>?) {
    // A size of -1 marks a null list, distinct from an empty list (0). readSerializableList relies
    // on this marker.
    writeInt(list?.size ?: -1)
    list?.forEach {
        writeSerializable(it)
    }
}

/**
 * Читает список (в том числе и пустой) сериализуемых объектов
 *
 * @return     список сериализуемых объектов
 */
fun <T : Serializable> Parcel.readSerializableList(): List<T>? {
    val size = readInt()
    return if (size == -1)
        null
    else {
        val out = ArrayList<T>()
        for (i in 0 until size) {
            @Suppress("UNCHECKED_CAST")
            out.add(readSerializable() as T)
        }
        out.toList()
    }
}

/**
 * Записывает в Parcel двумерный массив, где каждый внутренний массив это
 * массив сериализуемых объектов
 *
 * @param matrix   двумерный массив
 */
fun <T : Serializable> Parcel.writeSerializableMatrix(matrix: Array<Array<T>>?) {
    writeInt(matrix?.size ?: -1)
    matrix?.forEach {
        writeSerializableList(it.toList())
    }
}

/**
 * Читает из Parcel двумерный массив, где каждый внутренний массив это
 * массив сериализуемых объектов
 *
 * @return     двумерный массив
 */
inline fun <reified T> Parcel.readSerializableMatrix(): Array<Array<T?>>? where T : Serializable {
    val size = readInt()
    if (size == -1) return null
    val out = ArrayList<List<T?>>()
    for (i in 0 until size) {
        // Inner lists are always written non-null, but a -1 is still read as an empty row.
        out.add(readSerializableList<T>() ?: ArrayList())
    }
    return out.map { it.toTypedArray() }.toTypedArray()
}

/**
 * Свойство, отвечающее за отображение подчёркнутого текста
 *
 */
var TextView.underlined: Boolean
    get() {
        return (paintFlags and Paint.UNDERLINE_TEXT_FLAG) == Paint.UNDERLINE_TEXT_FLAG
    }
    set(visible) {
        paintFlags = if (visible) paintFlags or Paint.UNDERLINE_TEXT_FLAG
        else paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
    }

/** Конвертация LocalDate из ThreeTen в Java Time
 *
 */
fun org.threeten.bp.LocalDate.toJavaTimeLocalDate(): LocalDate {
    return LocalDate.of(
        this.year,
        this.monthValue,
        this.dayOfMonth
    )
}

private fun loadCropObjects(onObjectsReady: () -> Unit) {
    // With no main activity nothing runs and onObjectsReady is never called. Progress is shown on
    // the main thread, the data loads on Default, and then the callback runs on the main thread.
    AgrohistoryApp.mainActivity?.lifecycleScope?.launch {
        var max = 100
        MapProgress.createInstance(AgrohistoryApp.mainActivity)
        MapProgress.setMax(max)
        MapProgress.start(AgrohistoryApp.getStringRes(R.string.cropfield_list_loading_progress))
        withContext(Dispatchers.Default) {
            loadCropObjects(Ref.IntRef().also { it.element = max })
        }
        MapProgress.stop()
        onObjectsReady()
    }
}

private fun loadGardeningObjects(onObjectsReady: () -> Unit) {
    AgrohistoryApp.mainActivity?.lifecycleScope?.launch {
        MapProgress.createInstance(AgrohistoryApp.mainActivity)
        MapProgress.setMax(100)
        MapProgress.start(AgrohistoryApp.getStringRes(R.string.tree_list_loading_progress))
        withContext(Dispatchers.Default) {
            loadGardeningObjects()
        }
        MapProgress.stop()
        onObjectsReady()
    }
}

fun loadMapObjects(onObjectsReady: () -> Unit) {
    if (AgrohistoryApp.isGardening) loadGardeningObjects(onObjectsReady) else loadCropObjects(onObjectsReady)
}

fun fillLayersSpinner(
    spinner: SearchableSpinner,
    addNullLayer: Boolean,
    selectedLayerId: String?,
    editable: Boolean = false,
    checkable: Boolean = false,
    onLayerDeleted: ((Layer) -> Unit)? = null
) {
    spinner.setDialogMode(true)
    val layersList = AgrohistoryApp.currentUser.getLayerList(addNullLayer)
    val layerAdapter = LayerSpinnerAdapter.createInstance(
        layersList,
        AgrohistoryApp.getStringRes(R.string.layer),
        editable,
        onLayerDeleted,
        checkable
    )
    spinner.setAdapter(layerAdapter)
    if (selectedLayerId != null) {
        // The index equals the number of layers before the first case-insensitive match. When none
        // matches it equals the list length and is reset to 0 below.
        var spinnerItemIndex = layersList.takeWhile { x -> !x.layerId.equals(selectedLayerId, true) }.size
        if (spinnerItemIndex >= spinner.count) // на всякий случай, чтобы не вылетало, например, при отсутствии такого слоя
            spinnerItemIndex = 0
        spinner.setSelectedItem(spinnerItemIndex)
    }
}

/** Конвертация LiveData в MutableLiveData, когда это требуется в вызывающем методе
 *
 */
fun <T> LiveData<T>.toMutableLiveData(): MutableLiveData<T> {
    // Values are forwarded only while the result has an active observer. Values set on the result
    // never reach this source.
    val mld: MediatorLiveData<T> = MediatorLiveData()
    mld.addSource(this) {
        mld.value = it
    }
    return mld
}

/**
 * A colour as six-digit RGB hex for a string resource's `<font color="#...">`. The alpha is left out: Html's parser
 * reads the signed form of white ("-1") as no colour.
 */
fun colorToHtmlHex(color: Int) = "%06x".format(color and 0xFFFFFF)

fun twoColoredParamValue(param: String, value: CharSequence?): CharSequence {
    return AgrohistoryApp.getTextRes(
        R.string.two_colored_param_value,
        param,
        value,
        colorToHtmlHex(AgrohistoryApp.getColorRes(R.color.textColorLight)),
        colorToHtmlHex(AgrohistoryApp.getColorRes(R.color.textColorDark)),
    )
}

fun twoColoredParamValue(
    param: CharSequence,
    paramColor: Int?,
    value: CharSequence?,
    valueColor: Int?
): CharSequence {
    // paramColor and valueColor are color resource ids, not color ints, since they pass through
    // getColorRes.
    return AgrohistoryApp.getTextRes(
        R.string.two_colored_param_value,
        param,
        value,
        colorToHtmlHex(AgrohistoryApp.getColorRes(paramColor ?: R.color.textColorLight)),
        colorToHtmlHex(AgrohistoryApp.getColorRes(valueColor ?: R.color.textColorDark)),
    )
}

/**
 * Позволяет корректно вычленить Double из строки в формате, не зависящем от системного языка.
 *
 */
fun Double.Companion.fromInvariantLocale(value: String): Double {
    // en-US POSIX fixes "." as the decimal separator. Parsing stops at the first invalid character
    // ("1.5abc" gives 1.5), and "1,234.5" gives 1234.5. Text with no leading number throws
    // ParseException.
    return NumberFormat.getInstance(
        Locale.Builder()
            .setLanguage("en")
            .setRegion("US")
            .setVariant("POSIX")
            .build()
    ).parse(value)?.toDouble() ?: Double.NaN
}

/**
 * Defaults apply: grouping and at most 3 fraction digits, so 1234.5678 gives "1,234.568".
 * fromInvariantLocale reads this form back.
 */
fun Double.toInvariantLocale(): String {
    return NumberFormat.getInstance(
        Locale.Builder()
            .setLanguage("en")
            .setRegion("US")
            .setVariant("POSIX")
            .build()
    ).format(this)
}

fun Double.toLocalizedString(): String {
    // At most 3 fraction digits are kept, with locale grouping.
    return NumberFormat.getInstance(Locale.getDefault()).format(this)
}

fun Double.toLocalizedString(minFractionDigits: Int): String {
    return NumberFormat.getInstance(Locale.getDefault()).apply {
        minimumFractionDigits = minFractionDigits
        // With minFractionDigits 2, 1.5 becomes "1.50". A minimum above 10 is lowered to 10 by
        // this setter.
        maximumFractionDigits = 10 // не более 10 знаков после запятой
    }.format(this)
}

fun Int.toLocalizedString(): String {
    return NumberFormat.getInstance(Locale.getDefault()).format(this)
}

fun Double.Companion.fromLocalizedString(value: String): Double? {
    return try {
        // Trailing junk after a number is ignored. Only text that does not start with a number
        // gives null.
        NumberFormat.getInstance(Locale.getDefault()).parse(value)?.toDouble()
    } catch (_: Exception) { // ошибочное преобразование означает, что в value какие-то недопустимые символы, вернем null
        null
    }
}

fun fromLocalizedString(value: String): Double? {
    return Double.fromLocalizedString(value)
}

fun formatDateRange(startDate: LocalDate?, endDate: LocalDate?): String {
    if (startDate == null && endDate == null) {
        return ""
    }

    val firstDate = DateTimeFormatter.ofPattern("dd")
    val secondDate = DateTimeFormatter.ofPattern("dd MMM")
    val thirdDate = DateTimeFormatter.ofPattern("dd MMM yyyy")

    val sb = StringBuilder()
    // Both dates null gives "". If only one date is present, that one is printed in full. Within
    // one month the pattern is "dd — dd MMM yyyy", and within one year "dd MMM — dd MMM yyyy".
    // Month names follow the default locale, and a start after the end is not reordered.
    when {
        (startDate == endDate) || (endDate == null) -> sb.append(thirdDate.format(startDate))
        (startDate == null) -> sb.append(thirdDate.format(endDate))
        (YearMonth.from(startDate) == YearMonth.from(endDate)) -> {
            sb.append(firstDate.format(startDate))
            sb.append(" — ")
            sb.append(thirdDate.format(endDate))
        }
        (Year.from(startDate) == Year.from(endDate)) -> {
            sb.append(secondDate.format(startDate))
            sb.append(" — ")
            sb.append(thirdDate.format(endDate))
        }
        else -> {
            sb.append(thirdDate.format(startDate))
            sb.append(" — ")
            sb.append(thirdDate.format(endDate))
        }
    }

    return sb.toString()
}

@JvmName("strikeTroughText")
fun strikeTrough(text: CharSequence): SpannableString = text.strikeTrough()

fun CharSequence.strikeTrough(): SpannableString {
    return SpannableString(this).apply {
        // The span covers the whole text and is exclusive, so text appended later is not struck
        // through.
        setSpan(
            StrikethroughSpan(),
            0,
            this.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
}

fun CharSequence.textColor(color: Int): SpannableString {
    return SpannableString(this).apply {
        setSpan(
            ForegroundColorSpan(color),
            0,
            this.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
}

/** Overloaded plus operator on two spannables */
operator fun Spannable.plus(other: Spannable): Spannable = SpannableStringBuilder(this).append(other)

/**
 * Вычисления можно запускать в несколько потоков для более быстрого выполнения
 *
 * Каждый запуск coroutine(f()) не превращается автоматически в поток.
 * У нас может быть очень много coroutines, но threads на несколько порядков
 * меньше. Используйте CoroutineScopes: scope может иметь несколько корутин.
 * Dispatchers/Threads может быть Default/Main/IO.
 *
 * @param action   действие, параметрами которого являются переданные в launchCoroutine
 *                 параметры
 */
fun launchCoroutine(
    action: (params: Array<out Any?>) -> Unit,
    vararg params: Any?,
): Job {
    // params arrive at action as a single array. MainScope is not bound to any lifecycle, so only
    // the returned Job can cancel it.
    return MainScope().launch(Dispatchers.Default) {
        action(params)
    }
}

/**
 * Ожидает завершения всех переданных корутин
 *
 * @param jobs  список ранее запущенных корутин, которые надо дождаться
 */
fun waitForCoroutines(jobs: List<Job>) {
    // runBlocking blocks the calling thread until every job finishes, including the main thread if
    // called there.
    runBlocking {
        jobs.forEach {
            it.join()
        }
    }
}

/**
 * Передаём содержимое parcelable объектов через Data WorkManager
 *
 * @param key      ключ, по которому будем читать данные
 * @param parcelable  Parcelable-объект, который будем передавать
 */
fun Data.Builder.putParcelable(
    key: String,
    parcelable: Parcelable
): Data.Builder {
    // Only the object's fields are written, not its class name, so the reader must name the exact
    // type. WorkManager Data as a whole is limited to 10240 bytes, and build() throws past that.
    val parcel = Parcel.obtain()
    try {
        parcelable.writeToParcel(parcel, 0)
        putByteArray(key, parcel.marshall())
    } finally {
        parcel.recycle()
    }
    return this
}

fun Data.Builder.putParcelableList(
    key: String,
    parcelableList: List<Parcelable>
): Data.Builder {
    val parcel = Parcel.obtain()
    try {
        // writeTypedList writes a count and then each item without class names; it must be read
        // back with readTypedList and the same CREATOR.
        parcelableList.let { parcel.writeTypedList(it) }
        putByteArray(key, parcel.marshall())
    } finally {
        parcel.recycle()
    }
    return this
}

/**
 * Читаем содержимое parcelable объектов через Data WorkManager
 *
 * @param key      ключ, по которому будут ранее записаны данные
 *
 * @return  parcelable объект или null, если данных по ключу нет
 */
inline fun <reified T : Parcelable> Data.getParcelable(
    key: String
): T? {
    val parcel = Parcel.obtain()
    try {
        // When the key is missing, this returns null; the finally block still recycles the parcel.
        val array = getByteArray(key) ?: return null
        parcel.unmarshall(array, 0, array.size)
        parcel.setDataPosition(0)
        // CREATOR is taken by reflection from T's static field, so T must be the concrete class
        // that was written, not a supertype.
        val creator = T::class.java.getField("CREATOR").get(null)
        @Suppress("UNCHECKED_CAST")
        return (creator as Parcelable.Creator<T>).createFromParcel(parcel)
    } finally {
        parcel.recycle()
    }
}

inline fun <reified T : Parcelable> Data.getParcelableList(
    key: String
): List<T>? {
    val parcel = Parcel.obtain()
    val parcelableList = ArrayList<T>()
    try {
        val array = getByteArray(key) ?: return null
        parcel.unmarshall(array, 0, array.size)
        parcel.setDataPosition(0)
        val creator = T::class.java.getField("CREATOR").get(null)
        @Suppress("UNCHECKED_CAST")
        parcel.readTypedList(parcelableList, creator as Parcelable.Creator<T>)
    } finally {
        parcel.recycle()
    }
    return parcelableList
}

/**
 * Сохранить сериализуемый объект в Data WorkManager
 *
 * @param key      ключ, по которому будем читать данные
 * @param serializable  сериализуемый объект, который будем сохранять
 */
fun Data.Builder.putSerializable(key:String, serializable: Serializable?): Data.Builder {
    // A null object writes nothing, so getSerializable later finds no key and returns null.
    if (serializable == null) return this
    ByteArrayOutputStream().use {byteOutStream ->
        ObjectOutputStream(byteOutStream).use { objectOutStream ->
            objectOutStream.writeObject(serializable)
            objectOutStream.flush()
        }
        putByteArray(key, byteOutStream.toByteArray())
    }
    return this
}


/**
 * Получить сериализуемый объект в Data WorkManager
 *
 * @param key      ключ, по которому будем читать данные
 *
 * @return     сериализуемый объект или null
 */
fun <T : Serializable> Data.getSerializable(key: String): T? {
    val byteArray = getByteArray(key) ?: return null
    ByteArrayInputStream(byteArray).use { byteArrayInputStream ->
        ObjectInputStream(byteArrayInputStream).use { objectInputStream ->
            @Suppress("UNCHECKED_CAST")
            return objectInputStream.readObject() as T
        }
    }
}

/**
 * Делегат для хранения MutableState в SavedStateHandle
 *
 * Пример использования:
 *
``` KOTLIN
class MyViewModel(savedStateHandle: SavedStateHandle): ViewModel() {
val myData by savedStateHandle.saveable { mutableStateOf(MyData("Compose Saveable State")) }
}
```
Также backing field может быть:
``` KOTLIN
var myData by savedStateHandle.saveable { mutableStateOf(MyData("Compose Saveable State")) }
```
 *
 */
fun <T, M : MutableState<T>> SavedStateHandle.saveable(
    stateSaver: Saver<T, out Any> = autoSaver(),
    init: () -> M,
) = PropertyDelegateProvider { thisRef: Any, property ->
    val mutableState = this.saveable(
        key = property.name,
        stateSaver = stateSaver,
        init = init
    )

    // property.name is the SavedStateHandle key, so properties of the same name in one handle
    // share state. Reads and writes go through the MutableState, so Compose observes changes.
    return@PropertyDelegateProvider object : ReadWriteProperty<Any, T> {
        override fun getValue(thisRef: Any, property: KProperty<*>): T = mutableState.value

        override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
            mutableState.value = value
        }
    }
}

/**
 * Прикручиваем к тексту несколько ссылок, этот текст должен в себе содержать
 * квадратные скобки для маркировки кликабельных фрагментов.
 */
fun TextView.makeLinks(vararg links: View.OnClickListener) {
    // Each listener, in order, is bound to the next "[" ... "]" pair in the text. The span starts
    // at "[" and ends before "]", and the brackets stay visible. The text must hold at least as
    // many pairs as listeners, otherwise setSpan receives -1 and throws.
    val spannableString = SpannableString(this.text)
    var startIndexOfLink = -1
    for (link in links) {
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun updateDrawState(textPaint: TextPaint) {
                // use this to change the link color
                textPaint.color = textPaint.linkColor
                // toggle below value to enable/disable the underline shown below the clickable text
                textPaint.isUnderlineText = true
            }

            override fun onClick(view: View) {
                // Resets the selection that LinkMovementMethod leaves on the tapped span, so the
                // link is not drawn highlighted after the click.
                Selection.setSelection((view as TextView).text as Spannable, 0)
                view.invalidate()
                link.onClick(view)
            }
        }
        startIndexOfLink = this.text.toString().indexOf("[", startIndexOfLink + 1)
        spannableString.setSpan(
            clickableSpan, startIndexOfLink, this.text.toString().indexOf("]", startIndexOfLink + 1),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
    // Without LinkMovementMethod the ClickableSpan never receives touches.
    this.movementMethod = LinkMovementMethod.getInstance()
    this.setText(spannableString, TextView.BufferType.SPANNABLE)
}

/**
 * Технический отчёт представляет собой архив с LOG-файлами и файлами БД SQLite.
 * Отчёт создаётся в фоновом режиме
 */
fun createTechnicalReport(context: Context) {
    if (reportIsInProgress) {
        return
    }
    reportIsInProgress = true
    Toast.makeText(context, R.string.technical_report_started, Toast.LENGTH_LONG).show()
    MainScope().launch(Dispatchers.IO) {
        try {
            // The name is login_yyyyMMdd_HHmm.zip, so a second report within the same minute
            // replaces the first.
            val ziptFilePath = AgrohistoryApp.documentsFolder.absolutePath + "/" +
                    AgrohistoryApp.currentUser.userLogin + "_" +
                    LocalDateTime.now()
                        .format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmm")) +
                    ".zip"

            val ziptFile = File(ziptFilePath)
            if (ziptFile.exists()) {
                ziptFile.delete()
            }

            val logFiles = mutableListOf<File>()

            val fileList = AgrohistoryApp.documentsFolder.listFiles { _, name ->
                name.startsWith("log") // только лог-файлы
            }

            if (fileList != null) {
                logFiles.addAll(fileList)
            }

            // The "AgroHistory" prefix also matches companion files of the database that share
            // that prefix.
            val dbFileList = File("${context.dataDir.absolutePath}/databases/").listFiles { _, name -> name.startsWith("AgroHistory") }
            if (dbFileList != null) {
                logFiles.addAll(dbFileList)
            }

            U.zip(logFiles.toTypedArray(), ziptFile)

            if (ziptFile.exists()) {
                // The authority must match the FileProvider declared in the manifest. A null
                // mainActivity throws here and is handled by the catch below.
                val uri = FileProvider.getUriForFile(
                    AgrohistoryApp.mainActivity!!,
                    "ru.beltarel.agrohistory.fileprovider",
                    ziptFile
                )
                val i = ShareCompat.IntentBuilder(context)
                    .setStream(uri) // uri from FileProvider

                    .setType("application/zip")
                    .setChooserTitle(R.string.technical_report_subject)
                    .setSubject(AgrohistoryApp.getStringRes(R.string.technical_report_text))
                    .intent
                    .setDataAndType(uri, "application/zip")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                context.startActivity(i)
            } else {
                // U.zip only prints its errors: a report whose archive was not written says so here.
                withContext(Dispatchers.Main) { context.showTechnicalReportError(java.io.FileNotFoundException(ziptFilePath)) }
            }
        } catch (e: Exception) {
            // Toasts must be shown on the main thread, while this block runs on IO.
            withContext(Dispatchers.Main) {
                Toast.makeText(
                    context,
                    AgrohistoryApp.getStringRes(R.string.techical_report_error_message) + " " +
                            (e.localizedMessage ?: ""),
                    Toast.LENGTH_LONG
                ).show()
            }
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        reportIsInProgress = false
    }
}

/**
 * Удаляет и возвращает элементы с конца списка; можно удалить несколько элементов
 */
fun <T> MutableList<T>.dropLast(n: Int): List<T> {
    // Removes up to n items, fewer if the list is shorter, and returns them in their original
    // order: [1, 2, 3, 4] with n = 2 returns [3, 4] and leaves [1, 2].
    if (n < 0) throw IllegalArgumentException("Amount cannot be negative")
    val result = mutableListOf<T>()
    for (i in 0 until n) {
        if (isNotEmpty()) result.add(removeLast())
    }
    result.reverse()
    return result
}

/**
 * Отсутствующую или нераспознанную дату считаем нулевой
 */
fun safeParseOffsetDateTime(dateTimeStr: String?): OffsetDateTime {
    // Null or unparseable input gives the epoch at the device zone's offset. The offset form is
    // tried first, then the local form with the current device offset.
    if (dateTimeStr == null) return OffsetDateTime.ofInstant(Instant.EPOCH, ZoneId.systemDefault())
    return try {
        OffsetDateTime.parse(dateTimeStr)
    } catch (e: Exception) { // не подходит под стандарт OffsetDateTime, попробуем LocalDateTime
        try {
            LocalDateTime.parse(dateTimeStr).toCurrentOffsetDateTime()
        } catch (e: Exception) {
            e.printStackTrace()
            OffsetDateTime.ofInstant(Instant.EPOCH, ZoneId.systemDefault())
        }
    }
}

fun safeParseLocalDate(dateStr: String?): LocalDate {
    // Missing or unparseable input gives epoch day 0.
    if (dateStr == null) return LocalDate.ofEpochDay(0)
    return try {
        // A date alone is 10 characters ("yyyy-MM-dd"); anything longer is read as a date-time and
        // cut to its date.
        if (dateStr.length > 10) // есть время, поэтому мы получаем более полный объект и вырезаем дату из него
            LocalDateTime.parse(dateStr).toLocalDate()
        else
            LocalDate.parse(dateStr)
    } catch (e: Exception) {
        e.printStackTrace()
        LocalDate.ofEpochDay(0)
    }
}


/**
 * osmdroid takes north, east, south, west in that order.
 */
fun LatLngBounds.toBoundingBox() =
    BoundingBox(northeast.latitude, northeast.longitude, southwest.latitude, southwest.longitude)

/**
 * Mapbox Point takes longitude first.
 */
fun LatLngBounds.toCoordinateBounds() = CoordinateBounds(
    Point.fromLngLat(
        southwest.longitude,
        southwest.latitude
    ),
    Point.fromLngLat(northeast.longitude, northeast.latitude)
)

fun Int.toEdgeInsets() = EdgeInsets(this.toDouble(), this.toDouble(), this.toDouble(), this.toDouble())

fun LatLng.toPoint() =
    Point.fromLngLat(longitude, latitude)

fun Point.toLatLng() = LatLng(latitude(), longitude())

fun CoordinateBounds.toLatLngBounds(): LatLngBounds =
    LatLngBounds.builder().include(southwest.toLatLng()).include(northeast.toLatLng()).build()

fun MarkerOptions.getIconAnchor(): IconAnchor {
    // Exact float comparisons: only the nine anchors set by anchor(IconAnchor) round-trip, and
    // anything else maps to CENTER.
    return if (anchorU==0.5f && anchorV==0.5f) {
        IconAnchor.CENTER
    } else if (anchorU==0f && anchorV==0.5f) {
        IconAnchor.LEFT
    } else if (anchorU==1f && anchorV==0.5f) {
        IconAnchor.RIGHT
    } else if (anchorU==0.5f && anchorV==0f) {
        IconAnchor.TOP
    } else if (anchorU==0.5f && anchorV==1f) {
        IconAnchor.BOTTOM
    } else if (anchorU==0f && anchorV==0f) {
        IconAnchor.TOP_LEFT
    } else if (anchorU==1f && anchorV==0f) {
        IconAnchor.TOP_RIGHT
    } else if (anchorU==0f && anchorV==1f) {
        IconAnchor.BOTTOM_LEFT
    } else if (anchorU==1f && anchorV==1f) {
        IconAnchor.BOTTOM_RIGHT
    } else {
        IconAnchor.CENTER
    }
}

fun MarkerOptions.anchor(iconAnchor: IconAnchor): MarkerOptions = when (iconAnchor) {
    IconAnchor.LEFT -> this.anchor(0f, 0.5f)
    IconAnchor.RIGHT -> this.anchor(1f, 0.5f)
    IconAnchor.TOP -> this.anchor(0.5f, 0f)
    IconAnchor.BOTTOM -> this.anchor(0.5f, 1f)
    IconAnchor.TOP_LEFT -> this.anchor(0f, 0f)
    IconAnchor.TOP_RIGHT -> this.anchor(1f, 0f)
    IconAnchor.BOTTOM_LEFT -> this.anchor(0f, 1f)
    IconAnchor.BOTTOM_RIGHT -> this.anchor(1f, 1f)
    else -> this.anchor(0.5f, 0.5f)
}

/**
 * Надежное получение первого соответствия в массиве. Если его нет, то null
 *
 */
fun <T> findFirstInArray(array: Array<T>, predicate: (T) -> Boolean): T? {
    try {
        // A predicate that throws also yields null.
        for (element in array) if (predicate(element)) return element
        throw NoSuchElementException("Array contains no element matching the predicate.")
    } catch (_: Exception) {
        return null
    }
}

/**
 * Any nonzero value is true.
 */
fun Int.toBoolean(): Boolean {
    return this != 0
}

fun Boolean.toInt(): Int {
    return if (this) 1 else 0
}
