/*
 * Push message payload decoded by kotlinx.serialization from PascalCase keys, where absent
 * optional keys become null. messageType holds one of the companion codes, and changingDate parses
 * changingDateStr on demand.
 */
package ru.beltarel.agrohistory.obj

import java.time.OffsetDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import ru.beltarel.agrohistory.util.safeParseOffsetDateTime

@Serializable
data class FcmNotification(
    @SerialName("MessageType")
    val messageType: Int,
    @SerialName("TargetUserId")
    val targetUser: String,
    @SerialName("EntityId")
    val entityId: String,
    @SerialName("FieldName")
    val fieldName: String? = null,
    @SerialName("TaskDeadline")
    val taskDeadline: String? = null,
    @SerialName("AuthorName")
    val authorName: String? = null,
    @SerialName("ChangingDate")
    val changingDateStr: String? = null,
) {

    /**
     * Codes for messageType: three operation changes, two task changes and a field geometry
     * change.
     */
    companion object {
        const val CREATE_OPERATION = 0
        const val UPDATE_OPERATION = 1
        const val DELETE_OPERATION = 2
        const val CREATE_TASK = 3
        const val UPDATE_TASK = 4
        const val FIELD_GEOMETRY_CHANGE = 5
    }

    /**
     * Parsed once on first read, so the value stays fixed for this instance.
     */
    val changingDate: OffsetDateTime? by lazy {
        safeParseOffsetDateTime(changingDateStr)
    }

}
