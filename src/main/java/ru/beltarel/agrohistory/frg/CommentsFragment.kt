package ru.beltarel.agrohistory.frg

/**
 * Private to this file; each key must stay distinct from the others.
 */
private const val OWNER_ID = "owner_id"
private const val IS_FIELD_NOTES = "is_field_notes"
private const val READ_ONLY = "read_only"
