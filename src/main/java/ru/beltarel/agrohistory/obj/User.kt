package ru.beltarel.agrohistory.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.util.strikeTrough

/**
 * clientId is never read from or written to JSON, so every deserialized User takes the client of
 * the user logged in at that moment.
 */
@Serializable
data class User(
        @SerialName("Id")
        override var id: String,
        @Transient
        @JvmField
        var clientId: String = AgrohistoryApp.currentUser.clientId,
        @SerialName("UserName")
        @JvmField
        var login: String,
        @SerialName("Name")
        @JvmField
        var name: String?,
        @SerialName("SurName")
        @JvmField
        var surName: String?,
        @SerialName("MiddleName")
        @JvmField
        var middleName: String?,
        @SerialName("Fio")
        @JvmField
        var fio: String?,
        @SerialName("FullName")
        @JvmField
        var fullName: String?,
        @SerialName("SuperUser")
        @JvmField
        var isSystemUser: Boolean,
        @SerialName("ListLayersBind")
        @JvmField
        var bindingLayers: List<String>,
        @SerialName("IsDeleted")
        val isDeleted: Boolean,
        @SerialName("PersonnelNumber")
        var userNumber: String?

) : EntityWithSimpleImage(), java.io.Serializable {

    // Not part of the primary constructor, so excluded from equals/hashCode/copy
    @SerialName("IdModified")
    var modifiedId: Long = 0
        /**
         * Only deserialization or this class can change modifiedId.
         */
        private set

    @SerialName("PhotoFile")
    override var photoRemotePath: String? = null

    companion object {
        const val USERS_IMAGES_SUBFOLDER = "users"
    }


    fun getFormattedFullName(): CharSequence {
        val charSequence = if (this.isDeleted) this.fullName?.strikeTrough() else this.fullName
        // A missing fullName gives "?", unstruck even for a deleted user.
        return charSequence ?: "?"
    }

    fun getFormattedFio(): CharSequence {
        val charSequence = if (this.isDeleted) this.fio?.strikeTrough() else this.fio
        return charSequence ?: "?"
    }

    fun getFormattedFioWithPersonnelNumber(): CharSequence {
        // With no personnel number the result starts with a space; number "17" and no fullName
        // give "17 ?".
        val number = this.userNumber ?: ""
        val charSequence = if (this.isDeleted) this.fullName?.strikeTrough() else this.fullName
        return "$number ${charSequence ?: "?"}"
    }

    fun nameAndSurname(): CharSequence {
        val str = AgrohistoryApp.getStringRes(R.string.name_and_surname, this.name, this.surName)
        return if (this.isDeleted) str.strikeTrough() else str
    }


    override fun toString(): String {
        // A missing name shows as "-" here, not the "?" used by the formatted getters.
        return "${this.userNumber ?: ""} ${this.fullName ?: "-"}"
    }
}
