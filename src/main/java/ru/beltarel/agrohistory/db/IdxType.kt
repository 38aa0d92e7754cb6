/*
 * Marks whether an index is unique and gives the keyword written before it in SQL.
 */
package ru.beltarel.agrohistory.db

enum class IdxType {
    NonUnique,
    Unique;

    companion object {
        /**
         * Only Unique yields "unique"; NonUnique and null both yield no keyword.
         */
        fun toString(idxType: IdxType?): String {
            return when (idxType) {
                NonUnique -> {
                    ""
                }

                Unique -> {
                    "unique"
                }

                else -> {
                    ""
                }
            }
        }
    }
}
