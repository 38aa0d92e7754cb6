/*
 * Stock models a storage location as a Room row in the "stock" table and as a
 * kotlinx-serialization object, with server field names given by SerialName and local column names
 * by ColumnInfo. As a DirectoryItemFull it supplies an id, a name and a list of labelled params
 * for directory screens. As a SyncableObject it tracks sync state and writes every status change
 * straight back to its row through the DAO. Two composables draw a list row: ListItemContent shows
 * the name, the square and the fill figures read from the DAO, and StockListItem wraps that with a
 * click handler and a sync-state icon. The companion gates the screens by comparing the current
 * user's "StocksCatalog" right value with fixed thresholds.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import androidx.room.Ignore

import android.text.TextUtils
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.util.ImageInfo
import ru.beltarel.agrohistory.util.U
import ru.beltarel.agrohistory.util.twoColoredParamValuePlain

@Serializable
@Entity(tableName = "stock")
data class Stock(
        @SerialName("Id") @JvmField @ColumnInfo(name = "stock_id") @PrimaryKey val id: String,
        @SerialName("ClientId") @Transient @JvmField @ColumnInfo(name = "stock_client_id") val clientId: String = AgrohistoryApp.currentUser.userId,
        @SerialName("Name") @JvmField @ColumnInfo(name = "stock_name") val name: String,
        @SerialName("StockGroupId") @JvmField @ColumnInfo(name = "stock_group") val group: String?,
        @SerialName("LayerIds") @JvmField @ColumnInfo(name = "stock_layers", defaultValue = "''") var layers: List<String> = emptyList(),
        @SerialName("Type") @JvmField @ColumnInfo(name = "stock_type") val type: Int,
        @SerialName("AffiliationType") @JvmField @ColumnInfo(name = "stock_affiliation") val affiliation: Int,
        @SerialName("AmountCrops") @JvmField @ColumnInfo(name = "stock_crops_amount") val cropsAmount: Int?,
        @SerialName("ReceivingPower") @JvmField @ColumnInfo(name = "stock_receiving_power") val receivingPower: Double?,
        @SerialName("TotalStorageCapacity") @JvmField @ColumnInfo(name = "stock_total_storage_capacity") val totalStorageCapacity: Double?,
        @Transient override @ColumnInfo(name = "sync_status", defaultValue = "0") var syncStatus: Int = 0,
        @Transient override @ColumnInfo(name = "sync_error") var syncError: String? = null,
        @SerialName("ExternalId") @JvmField val externalId: String?,
        @SerialName("Square") @JvmField val square: Double?,
        @SerialName("Latitude") @JvmField val latitude: Double?,
        @SerialName("Longitude") @JvmField val longitude: Double?,
        @SerialName("Sorting") @JvmField val sorting: Boolean,
        @SerialName("MaterialPersonId") @JvmField @ColumnInfo(name = "frp_id") val financiallyResponsiblePerson: String?,
        @SerialName("IsDeleted") @JvmField @ColumnInfo(name = "is_deleted", defaultValue = "0") var isDeleted: Boolean = false,
        @SerialName("DenyWriteoffsExceedingBalance") @JvmField @ColumnInfo(name = "overdraft", defaultValue = "0") var isNotOverDraft: Boolean = false, // P.S. - Запрет овердрафта!
        @SerialName("StockLength") @JvmField @ColumnInfo(name = "stock_length") val stockLength: String?,
        @SerialName("StockWidth") @JvmField @ColumnInfo(name = "stock_width") val stockWidth: String?,
        @SerialName("StockHeight") @JvmField @ColumnInfo(name = "stock_height") val stockHeight: String?
) : DirectoryItemFull, SyncableObject {
    // Builds a new local stock with a fresh GUID and the current user; name and externalId come
    // from the caller and every other field is empty, zero, false or null. The eleventh positional
    // argument sets syncStatus to 1, not the primary constructor's default of 0.
    constructor(name: String, externalId: String?) : this(U.generateNewGUID(), AgrohistoryApp.currentUser.userId, name, null, emptyList(), 0, 0, null, null, null, 1, null, externalId, null, null, null, false, null, false, false, null, null, null)

    // Gives a pair only when both parts are present; for example, latitude 55.7 with a null
    // longitude yields null.
    val coordinates: Pair<Double, Double>? get() = if (latitude != null && longitude != null) Pair(latitude, longitude) else null

    // Declared in the body, not the constructor, so the data class equals, hashCode and copy
    // ignore it and a copy starts again at 0; @Ignore also keeps it out of the Room table.
    @SerialName("ModifiedId")
    @JvmField
    @kotlin.jvm.Transient
    @Ignore var modifiedId: Long = 0

    override fun getObjectId(): String = id

    // Replaces the generated data-class text with the bare name.
    override fun toString(): String = name

    override val itemId: String get() = id

    override val itemInstructions: Nothing? get() = null

    override val itemPhotos: List<ImageInfo> get() = emptyList()

    override val itemName: String get() = name

    // Each pair holds a label string resource and a value. Name and type are always added and
    // square only when it is non-null; the filter then drops empty strings. For example, name "",
    // type 2 and a null square give only (stocks_type, 2). The !! lookups depend on these keys
    // being present in paramsNames.
    override val params: List<Pair<Int, Any?>>
        get() {
            val result = mutableListOf<Pair<Int, Any?>>()
            result.add(paramsNames["name"]!! to name)
            result.add(paramsNames["type"]!! to type)
            if (square != null) {
                result.add(paramsNames["square"]!! to square)
            }
            return result.filter { p ->
                val mValue = p.second
                if (mValue is String) mValue.length > 0 else true
            }
        }

    // The SyncableObject default runs first, and the DAO then stores syncStatus and syncError as
    // they stand after that call, so the row matches the object.
    override fun setSyncStatus(status: Int, error: String?) {
        super<SyncableObject>.setSyncStatus(status, error)
        AppDb.getInstance().DAO().setStockSyncStatus(id, syncStatus, syncError)
    }

    override fun deleteFromDb() {
        AppDb.getInstance().DAO().deleteStock(this)
    }

    @Composable
    fun ListItemContent(
            modifier: Modifier = Modifier,
            compactMode: Boolean = false
    ) {
        val textSize = if (compactMode) 12.sp else 14.sp

        // The remember is keyed by id, so the fullness query runs synchronously during composition
        // and reruns only when id changes. A null result shows no capacity, fill or balance lines.
        val fullness = remember(id) { AppDb.getInstance().DAO().loadSingleFullness(id) }
        Column(modifier = modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start) {
            // The colon is stripped from the label resource before it goes into the two-coloured
            // label/value text.
            Text(text = twoColoredParamValuePlain(
                    stringResource(R.string.stock_name).replace( ":", ""),
                    TextUtils.concat(itemName)),
                    fontSize = textSize)
            // Inside run, this is the square value, so the row appears only when the square is
            // known.
            square?.run {
                Text(text = twoColoredParamValuePlain(
                        stringResource(R.string.stocks_square).replace( ":", ""),
                        this.toString()),
                        fontSize = textSize)
            }
            fullness?.run{
                // Inside fullness?.run, this.totalStorageCapacity belongs to the loaded fullness
                // record, not to the Stock field of the same name.
                this.totalStorageCapacity?.run{
                    Text(text = twoColoredParamValuePlain(
                            stringResource(R.string.stocks_capacity).replace( ":", ""),
                            this.toString()),
                            fontSize = textSize)
                }
                this.fullnessStorageCapacity?.run{
                    Text(text = twoColoredParamValuePlain(
                            stringResource(R.string.stocks_fullness).replace( ":", ""),
                            this.toString()),
                            fontSize = textSize)
                }
                this.storageFreeWeight?.run{
                    Text(text = twoColoredParamValuePlain(
                            stringResource(R.string.stocks_balance).replace( ":", ""),
                            this.toString()),
                            fontSize = textSize)
                }
            }

        }
    }

    // The row draws and reports the stock argument, not the receiver it is called on.
    @Composable
    fun StockListItem(
            modifier: Modifier = Modifier,
            stock: Stock,
            onItemClicked: (item: Stock) -> Unit
    ){
        // IntrinsicSize.Min fixes the row height to its content, which lets the indicator column
        // below use fillMaxHeight. The whole row is clickable.
        Row(modifier = modifier
                .height(IntrinsicSize.Min)
                .fillMaxWidth()
                .padding(8.dp)
                .clickable(
                        enabled = true,
                        onClick = { onItemClicked(stock) }
                ),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top) {

            // weight(1f) gives the text column all the width the indicator column leaves.
            stock.ListItemContent(
                    modifier = Modifier.weight(1f).zIndex(1f)
            )

            /**Колонка с индикатором состояния синхронизации*/
            Column(modifier = Modifier
                    .width(IntrinsicSize.Max)
                    .fillMaxHeight(),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.End) {
                // This empty Box is the first child for SpaceBetween, so the icon, as the second
                // child, sits at the bottom of the column.
                Box(contentAlignment = Alignment.TopStart) {
                }
                /**Индикация состояний: не синхронизировано, ошибка синхронизации, синхронизировано*/
                val indicatorIcon = if (stock.isSyncError()) R.drawable.ic_baseline_error_24
                else if (stock.isNew() || stock.isEdited()) R.drawable.ic_asterisk
                else if (stock.isSynced()) R.drawable.ic_double_tick_indicator else null
                /**Цвет иконки индикатора*/
                val indicatorIconColorRes = if (stock.isSyncError()) android.R.color.holo_red_light
                else if (stock.isNew() || stock.isEdited()) R.color.colorPrimary
                else if (stock.isSynced()) R.color.colorAccent else R.color.iconColor

                // The checks run in order: an error wins over new or edited, which win over
                // synced. When none of them holds there is no icon, and the iconColor fallback is
                // never drawn.
                indicatorIcon?.run {
                    Icon(painter = painterResource(indicatorIcon),
                            contentDescription = null,
                            modifier = Modifier.clickable
                            {
                                /**По нажатию на иконку ошибки сообщаем о том, какая была ошибка*/
                                if (stock.isSyncError())
                                    // Only error icons react to a click; the toast shows the
                                    // stored syncError, or the generic server sync error string
                                    // when that is null.
                                    Toast.makeText(
                                            AgrohistoryApp.mainActivity,
                                            stock.syncError ?: AgrohistoryApp.getStringRes(R.string.server_sync_error),
                                            Toast.LENGTH_LONG)
                                            .show()
                            },
                            tint = colorResource(indicatorIconColorRes))
                }
            }
        }
    }

    // The right value is compared with >=, not tested by bits, so a value of 8 enables page,
    // reading, adding and editing but not deleting. A missing "StocksCatalog" entry makes every
    // check false.
    companion object {
        /**
         * The keys must match the lookups in params, because those use !! and throw on a missing
         * key.
         */
        private val paramsNames = mapOf(
                "name" to R.string.directory_param_name,
                "type" to R.string.stocks_type,
                "square" to R.string.stocks_square)

        const val T = "stock"

        /**Проверяем, активируем ли мы страницу*/
        fun pageEnabled(): Boolean = AgrohistoryApp.currentUser.rights["StocksCatalog"]?.run{ this.value >= 1 } ?: false

        /**Проверяем право просмотра списка*/
        fun readingEnabled(): Boolean = AgrohistoryApp.currentUser.rights["StocksCatalog"]?.run{ this.value >= 2 } ?: false

        /**Проверяем право создания в списке*/
        fun addingEnabled(): Boolean = AgrohistoryApp.currentUser.rights["StocksCatalog"]?.run{ this.value >= 4 } ?: false

        /**Проверяем право редактирования в списке*/
        fun editingEnabled(): Boolean = AgrohistoryApp.currentUser.rights["StocksCatalog"]?.run{ this.value >= 8 } ?: false

        /**Проверяем право удаления в списке*/
        fun deletingEnabled(): Boolean = AgrohistoryApp.currentUser.rights["StocksCatalog"]?.run{ this.value >= 16 } ?: false
    }
}
