/*
 * As a function object, it turns an OperationResourceItem into formattedName followed by
 * value_with_unit_per_unit, formatted from amount, unitName and squareUnitName.
 */
package ru.beltarel.agrohistory.obj

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R

internal object PppNameFormatter : (OperationResourceItem) -> CharSequence {
    override fun invoke(it: OperationResourceItem) : CharSequence {
        return "${it.formattedName} ${AgrohistoryApp.getStringRes(R.string.value_with_unit_per_unit, it.amount, it.unitName, it.squareUnitName)}"
    }
}
