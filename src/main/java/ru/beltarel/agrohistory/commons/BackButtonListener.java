/*
 * Declares a single back-press hook that returns a boolean result.
 */
package ru.beltarel.agrohistory.commons;

public interface BackButtonListener {
    boolean onBackButtonPressed();
}
