/*
 * Shows the exception's localized message in a long toast, with a fixed fallback text when the
 * message is null or empty.
 */
package ru.beltarel.agrohistory.util

import android.content.Context
import android.widget.Toast

suspend fun Context.showTechnicalReportError(e: Exception) = Toast.makeText(
    this,
    e.localizedMessage?.takeIf { it.isNotEmpty() }?:"Unknown error",
    Toast.LENGTH_LONG
).show()
