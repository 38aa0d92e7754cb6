package ru.beltarel.agrohistory.obj

import java.time.LocalDate

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

import ru.beltarel.agrohistory.AgrohistoryApp

// Модель сезона
@Serializable
data class GardeningSeason (
    @SerialName("Id") val id: String,
    @Transient val clientId: String = AgrohistoryApp.currentUser.clientId,
    @SerialName("Name") val name: String,
    // из сервиса приходит дата в виде строки, преобразуем
    @SerialName("DateFrom") val startDateStr: String,
    @SerialName("DateTo") val endDateStr: String
) : java.io.Serializable {
    /**
     * Only an exact "T00:00:00" suffix is stripped; any other time part or non-ISO date makes
     * parse throw during construction.
     */
    @Transient var startDate: LocalDate = LocalDate.parse(startDateStr.removeSuffix("T00:00:00"))
    /**
     * Same parsing rule as startDate; nothing here checks that endDate falls after startDate.
     */
    @Transient var endDate: LocalDate = LocalDate.parse(endDateStr.removeSuffix("T00:00:00"))
}
