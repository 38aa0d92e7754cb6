/*
 * Describes a user as both a Room row in all_users and a JSON object read with
 * kotlinx.serialization, with SerialName keys mapping JSON fields and ColumnInfo names mapping
 * columns. Display getters turn the name fields into text, striking through deleted users.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import androidx.room.Ignore

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.util.strikeTrough

/**
 * clientId is Transient, so JSON never fills it; its default reads AgrohistoryApp.currentUser at
 * construction, which must already be set.
 */
@Serializable
@Entity(tableName = "all_users")
data class User(
        @SerialName("Id")
        @JvmField @ColumnInfo(name = "user_id") @PrimaryKey var id: String,
        @Transient
        @JvmField
        @ColumnInfo(name = "user_client_id") var clientId: String = AgrohistoryApp.currentUser.clientId,
        @SerialName("UserName")
        @JvmField
        @ColumnInfo(name = "user_login") var login: String,
        @SerialName("Name")
        @JvmField
        @ColumnInfo(name = "user_name") var name: String?,
        @SerialName("SurName")
        @JvmField
        @ColumnInfo(name = "user_surname") var surName: String?,
        @SerialName("MiddleName")
        @JvmField
        @ColumnInfo(name = "user_middlename") var middleName: String?,
        @SerialName("Fio")
        @JvmField
        @ColumnInfo(name = "user_fio") var fio: String?,
        @SerialName("FullName")
        @JvmField
        @ColumnInfo(name = "user_full_name") var fullName: String?,
        @SerialName("SuperUser")
        @JvmField
        @ColumnInfo(name = "system_user") var isSystemUser: Boolean,
        @SerialName("ListLayersBind")
        @JvmField
        @ColumnInfo(name = "binding_layers", defaultValue = "''") var bindingLayers: List<String>,
        @SerialName("IsDeleted")
        @ColumnInfo(name = "is_deleted", defaultValue = "0") val isDeleted: Boolean,
        @SerialName("PersonnelNumber")
        @ColumnInfo(name = "personnel_number") var userNumber: String?

) : EntityWithSimpleImage(), java.io.Serializable {

    // Not part of the primary constructor, so excluded from equals/hashCode/copy
    @SerialName("IdModified")
    @Ignore var modifiedId: Long = 0
        private set

    // Because id is a JvmField, Kotlin generates no getter for it, so this explicit override
    // supplies getId without a clash.
    override fun getId(): String = id

    // Filled from JSON but Ignore keeps it out of the table, and being outside the constructor it
    // is outside equals.
    @SerialName("PhotoFile")
    override @Ignore var photoRemotePath: String? = null

    companion object {
        const val USERS_IMAGES_SUBFOLDER = "users"
    }


    // A null fullName yields plain "?", never struck through, even for a deleted user.
    val formattedFullName: CharSequence get() {
        val charSequence = if (this.isDeleted) this.fullName?.strikeTrough() else this.fullName
        return charSequence ?: "?"
    }

    val formattedFio: CharSequence get() {
        val charSequence = if (this.isDeleted) this.fio?.strikeTrough() else this.fio
        return charSequence ?: "?"
    }

    // Built from fullName, not fio; userNumber "17" and fullName "Ivan Petrov" give "17 Ivan
    // Petrov", while a null number leaves a leading space.
    val formattedFioWithPersonnelNumber: CharSequence get() {
        val number = this.userNumber ?: ""
        val charSequence = if (this.isDeleted) this.fullName?.strikeTrough() else this.fullName
        return "$number ${charSequence ?: "?"}"
    }

    fun nameAndSurname(): CharSequence {
        val str = AgrohistoryApp.getStringRes(R.string.name_and_surname, this.name, this.surName)
        return if (this.isDeleted) str.strikeTrough() else str
    }


    // Unlike the display getters, uses "-" for a missing name and never strikes through.
    override fun toString(): String {
        return "${this.userNumber ?: ""} ${this.fullName ?: "-"}"
    }
}
