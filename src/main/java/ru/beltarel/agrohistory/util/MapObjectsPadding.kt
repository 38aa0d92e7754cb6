package ru.beltarel.agrohistory.util

/** Padding in px kept around objects when the camera is fitted to them. */
val mapObjectsPadding: Int
    get() = U.dp2px(40f).toInt()
