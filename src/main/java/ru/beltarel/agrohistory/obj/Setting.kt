package ru.beltarel.agrohistory.obj

data class Setting (
    @JvmField val userId: String,
    @JvmField val key: String,
    @JvmField val value: String?
)
