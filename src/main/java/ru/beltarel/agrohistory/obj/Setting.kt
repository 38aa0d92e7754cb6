/*
 * Room entity that stores one string setting per user and key; the value may be null.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * The composite primary key allows at most one row per user and setting key pair.
 */
@Entity(tableName = "setting", primaryKeys = ["user_id", "setting_key"])
data class Setting (
    @ColumnInfo(name = "user_id") @JvmField val userId: String,
    @ColumnInfo(name = "setting_key") @JvmField val key: String,
    @ColumnInfo(name = "setting_value") @JvmField val value: String?
)
