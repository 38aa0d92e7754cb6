package ru.beltarel.agrohistory.obj

import java.io.Serializable

/**
 * One row shape serves every result kind. dirType says which kind filled v1..v6, and numbers are
 * kept as text, with null meaning no value.
 */
data class FitoanalyzeResultDbItem(
    var fitanResultId: String,      // GUID
    var fitanId: String,
    var dirType: String,            // Тип выбранного элемента из справочника
    var dirId: String,              // Выбранный элемент из справочника
    var v1: String?,                // Значения результата, смысл зависит от dirType
    var v2: String?,
    var v3: String?,
    var v4: String?,
    var v5: String?,
    var v6: String?
) : Serializable
