/*
 * Holds one integer mode constant, MODE_QR, in a companion object.
 */
package ru.beltarel.agrohistory.util

class EditableWithQr {

  companion object {
    const val MODE_QR = 3
  }

}
