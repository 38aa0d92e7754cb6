/*
 * Lists the foreign-key actions and maps each one to the lower-case SQL keyword text used for it.
 */
package ru.beltarel.agrohistory.db

enum class FKType {
    Cascade,
    SetNull,
    Restrict,
    NoAction,
    SetDefault;

    companion object {
        /**
         * The when is exhaustive, so a new constant must get a branch here; for example, SetNull
         * gives "set null".
         */
        fun toString(fkType: FKType): String {
            return when (fkType) {
                Cascade -> "cascade"
                SetNull -> "set null"
                Restrict -> "restrict"
                NoAction -> "no action"
                SetDefault -> "set default"
            }
        }
    }
}
