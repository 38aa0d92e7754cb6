/*
 * Abstract base for resources attached to an operation, exposing its own id and display name
 * through ResourceItem's fields. Name and unit come from directoryItem when present, otherwise
 * from nullableName or a localized unknown-culture string, and "?" for the unit.
 */
package ru.beltarel.agrohistory.obj

import java.io.Serializable

import androidx.room.Ignore

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R

abstract class OperationResourceItem : ResourceItem(), Serializable
{
    abstract val directoryItem: DirectoryItem?

    abstract var id: String
    abstract val dirId: String
    abstract var nullableName: String?
    abstract val stockId: String?
    abstract val unit: Int
    abstract var square: Double
    abstract var amount: Double
    abstract val squareUnitName: String

    override val resourceId: String
        get() = this.id

    override val resourceName: CharSequence
        get() = this.formattedName

    override val resourceCode1C: String?
        get() = null

    val name: CharSequence
        get() = nullableName ?: AgrohistoryApp.getStringRes(R.string.culture_unknown)

    // Computed once on first access and then cached, so later changes to nullableName or
    // directoryItem are not seen; Room ignores the delegate.
    @delegate:Ignore val formattedName: CharSequence by lazy { this.directoryItem?.formattedName ?: name }

    @delegate:Ignore val unitName: String by lazy {
        this.directoryItem?.unitName
            ?: "?"
    }

    abstract val normalizedSquare: Double

    abstract val totalAmount: Double

    abstract fun clone(): OperationResourceItem
}
