package ru.beltarel.agrohistory.obj

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.AgrohistoryApp

@Serializable
@Entity
data class Region(
    @JvmField @SerialName("Id") @PrimaryKey(false) val id: Int,
    @JvmField @Transient @ColumnInfo(index = true) val clientId: String = AgrohistoryApp.currentUser.clientId,
    @JvmField @SerialName("Name") val name: String
)
