/*
 * Pairs an icon's source URL with the icon's raw image bytes.
 */
package ru.beltarel.agrohistory.obj

data class MeteoIcon(val url: String, val icon: ByteArray)
