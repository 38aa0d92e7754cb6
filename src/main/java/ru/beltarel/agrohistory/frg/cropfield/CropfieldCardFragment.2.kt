package ru.beltarel.agrohistory.frg.cropfield

/**
 * Bundle argument keys; writing and reading must use identical strings.
 */
private const val ARG_FEATURE_ID = "feature_id"
private const val ARG_SYNC_REQUIRED = "sync_required"
private const val ARG_CROPFIELD_ID  = "cropfield_id"
