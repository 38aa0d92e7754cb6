/*
 * Defines the Room table row that stores every kind of result item: dirType names the kind, dirId
 * holds the chosen directory entry, and v1 to v6 keep the values as text whose meaning depends on
 * dirType.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo

import java.io.Serializable

/**
 * The key is the pair of ids, so a row is unique only for fitanResultId and fitanId taken
 * together.
 */
@Entity(tableName = "fitan_result", primaryKeys = ["fitan_result_id", "fitan_id"])
data class FitoanalyzeResultDbItem(
    @ColumnInfo(name = "fitan_result_id") var fitanResultId: String,      // GUID
    @ColumnInfo(name = "fitan_id") var fitanId: String,
    @ColumnInfo(name = "dir_type") var dirType: String,            // Тип выбранного элемента из справочника
    @ColumnInfo(name = "dir_id") var dirId: String,              // Выбранный элемент из справочника
    @ColumnInfo(name = "fitan_result_value1") var v1: String?,                // Значения результата, смысл зависит от dirType
    @ColumnInfo(name = "fitan_result_value2") var v2: String?,
    @ColumnInfo(name = "fitan_result_value3") var v3: String?,
    @ColumnInfo(name = "fitan_result_value4") var v4: String?,
    @ColumnInfo(name = "fitan_result_value5") var v5: String?,
    @ColumnInfo(name = "fitan_result_value6") var v6: String?
) : Serializable
