/*
 * Builds a lambda that returns the receiving fragment on every call.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import androidx.fragment.app.Fragment

internal fun FitAnListFragment.fitAnListViewModelsDefault1(): () -> Fragment = { this }
