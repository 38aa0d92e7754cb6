/*
 * Techmap is a technology map row that Room stores in the techmap table and kotlinx.serialization
 * reads from capitalized JSON keys. Its operations are not a column: the init block either keeps
 * the deserialized list or loads the list from the database by id, and links each operation back
 * to this map. The query methods walk those operations. They look up agroper groups and subtypes
 * through the AppDb DAO and the current user's client id, or they sum series counts per group or
 * subtype. Nothing is cached, so every call repeats its database lookups.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import androidx.room.Ignore

import java.lang.ref.WeakReference
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.db.AppDb

@Serializable
@Entity(tableName = "techmap")
data class Techmap(
    @SerialName("Id")
    @PrimaryKey val id: String,
    @SerialName("Name")
    val name: String,
    @SerialName("TechnologyId")
    @ColumnInfo(name = "technology_id") val technologyId: String,
    @SerialName("LayerId")
    @ColumnInfo(name = "Layer_id") val layerId: String,
    @SerialName("Year")
    val year: Int,
    @SerialName("CropId")
    @ColumnInfo(name = "crop_id") val cropId: String,
    @SerialName("SquareType")
    @ColumnInfo(name = "square_type") val squareType: Int,
    @SerialName("FieldIds")
    @ColumnInfo(name = "field_ids") val fieldIds: List<String>,
    @SerialName("SquareInGa")
    @ColumnInfo(name = "square_in_ga") val squareInGa: Double,
    @SerialName("IsDeleted")
    @ColumnInfo(name = "is_deleted", defaultValue = "0") val isDeleted: Boolean ) {

    /**
     * Room does not store this because of Ignore; the init block fills it from JSON or from the
     * DAO.
     */
    @SerialName("Operations")
    @Ignore var operations: List<TechmapOperation>? = null

    /**
     * Read from JSON but not stored by Room; it stays -1 when the key is absent.
     */
    @SerialName("ModifiedId")
    @Ignore val modifiedId: Long = -1

    // если операции не пришли при десериализации, подгружаем их из БД
    init {
        // Loaded operations get a weak reference to this map, so they do not keep it alive;
        // deserialized ones get only the parent id. A DAO query runs during construction whenever
        // operations is null.
        if (operations == null) {
            operations = AppDb.getInstance().DAO().loadTechmapOperations(id)
            operations?.forEach {
                it.parentTechmap = WeakReference(this)
            }
        } else {
            operations?.forEach {
                it.parentTechmapId = id
            }
        }
    }

    /**
     * Groups go in first and subtypes in second, gathered operation by operation; duplicates are
     * kept, so two operations naming group G put G twice in first.
     */
    fun getAllowedAgroperGroupsAndSubtypes(): Pair<List<AgroperGroup>, List<AgroperSubtype>> {
        var outList = Pair<MutableList<AgroperGroup>, MutableList<AgroperSubtype>>(mutableListOf(), mutableListOf())
        operations?.forEach { techmapOperation ->

            var subtypes: List<AgroperGroup>?
            //применяем g st или st                                         //тк st могут быть для группы или нет
            if (!techmapOperation.treatmentTypeId.isNullOrEmpty() && techmapOperation.treatmentTypeId != "00000000-0000-0000-0000-000000000000") {
                // The operation names a subtype: load it and collect its groups, dropping missing
                // or deleted ones and, when the operation also names a group, keeping only that
                // group. A missing or deleted subtype adds nothing to either list.
                val st =
                    AppDb.getInstance().DAO().loadAgroperSubtype(techmapOperation.treatmentTypeId)
                if (st != null && !st.isDeleted) {
                    //отфильтруем группы st по tech операции
                    subtypes = st.operationGroupIds?.map { groupId ->
                        AppDb.getInstance().DAO().loadAgroperGroup(groupId)
                    }
                        ?.filterNotNull()?.filter { agroperGroup ->
                            !agroperGroup.isDeleted && (techmapOperation.operationGroupId.isNullOrEmpty()
                                    || techmapOperation.operationGroupId == "00000000-0000-0000-0000-000000000000"
                                    || agroperGroup.id == techmapOperation.operationGroupId)
                        }

                    outList.second.add(st) //   сохраним найденое остояние st
                    subtypes?.let { groups ->
                        outList.first.addAll(groups)
                    }
                }
            } else {
                // The operation names only a group: if the group exists and is not deleted, add it
                // plus every subtype of the current user's client whose operationGroupIds contain
                // it.
                if (!techmapOperation.operationGroupId.isNullOrEmpty()) {
                    val g =
                        AppDb.getInstance().DAO().loadAgroperGroup(techmapOperation.operationGroupId)
                    if (g != null && !g.isDeleted) {
                        outList.first.add(g) //сохраним
                        //найдем st в которых есть найденый g(список может быть пустым)
                        outList.second.addAll(
                            AppDb.getInstance().DAO().loadAgroperSubtypesAll(AgrohistoryApp.currentUser.clientId).filter { st ->
                                st.operationGroupIds?.contains(techmapOperation.operationGroupId)
                                    ?: false
                            }
                        )
                    }
                }
            }
        }
        return outList
    }

    /**
     * Each operation in this group adds something: one without a subtype adds every client subtype
     * linked to the group, and one with a subtype adds that subtype if it is found. The result can
     * repeat entries.
     */
    fun getSubtypesForGroup(groupId: String): List<AgroperSubtype>{
        val outList = mutableListOf<AgroperSubtype>()
        operations?.
            filter { groupId == it.operationGroupId }?.
            forEach {
                if (it.treatmentTypeId.isNullOrEmpty() || it.treatmentTypeId == "00000000-0000-0000-0000-000000000000") {
                    //накопим все st для g без учета tt
                    outList.addAll(AppDb.getInstance().DAO().loadAgroperSubtypesAll(AgrohistoryApp.currentUser.clientId).filter {
                        it.operationGroupIds?.contains(groupId) ?: false
                    })
                }else{
                    AppDb.getInstance().DAO().loadAgroperSubtype(it.treatmentTypeId)?.let {
                        outList.add(it)
                    }
                }
            }

        return outList
    }
    /**
     * The fold starts at -1 as a marker, so the result is -1 when operations is null or no
     * operation matches, and the plain sum otherwise: counts 2 and 3 give 0+2=2, then 2+3=5.
     */
    fun getSeriesCountForGroup(groupId: String): Int {
        return operations?.filter { it.operationGroupId == groupId }
            ?.fold(-1){tot, techmapOperation->
            if (tot == -1) {
                0 + techmapOperation.seriesCount //init accumulator
            }else{tot + techmapOperation.seriesCount}
        } ?: -1
    }
    /**
     * Uses the same -1 marker and sum as getSeriesCountForGroup, but matches operations on
     * treatmentTypeId.
     */
    fun getSeriesCountForSubtype(subtypeId: String): Int {
        return operations?.filter { it.treatmentTypeId == subtypeId }
            ?.fold(-1){tot, techmapOperation->
                var a = if (tot == -1) {
                    0 + techmapOperation.seriesCount //init accumulator
                }else{tot + techmapOperation.seriesCount}
                return@fold a
            } ?: -1
    }

    companion object {
        const val T = "techmap"
        const val SQUARE_TYPE_FACT = 0
        const val SQUARE_TYPE_ACCOUNTING = 1
    }
}
