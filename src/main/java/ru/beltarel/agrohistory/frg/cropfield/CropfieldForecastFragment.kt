package ru.beltarel.agrohistory.frg.cropfield

/**
 * Argument key; saved arguments depend on this string, so keep it stable.
 */
private const val ARG_FEATURE_ID = "cropfield_id"
