package ru.beltarel.agrohistory.frg.quality

/**
 * File-private, so it doesn't clash with the same-named key in the add fragment file.
 */
private const val ARG_CROPFIELD_ID = "cropfield_id"
