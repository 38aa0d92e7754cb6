/*
 * Spinner item with a string id and a display text, built from an int id and either a string
 * resource id or ready text.
 */
package ru.beltarel.agrohistory.commons

import ru.beltarel.agrohistory.AgrohistoryApp

class StringSearchableItem : SearchableSpinnerAdapter.SearchableItem {
    val id: String
    val value: CharSequence

    /**
     * The Int value is a string resource id, resolved to text at construction.
     */
    constructor(id: Int, value: Int) : this(id.toString(), AgrohistoryApp.getStringRes(value))
    constructor(id: Int, value: CharSequence) : this(id.toString(), value)

    constructor(id: String, value: CharSequence) {
        this.id = id
        this.value = value
    }

    /**
     * Searching and on-screen display (toString) use the same text, so filtering matches what the
     * user sees.
     */
    override fun getSearchableString(): String {
        return value.toString()
    }

    override fun getGuid(): String {
        return id
    }

    override fun toString(): String {
        return value.toString()
    }
}
