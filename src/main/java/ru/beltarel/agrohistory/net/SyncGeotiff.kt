/*
 * Fetches geotiff metadata for one filter in a single request and decodes it as a list of image
 * groups, one per field and type. Only images the database doesn't hold yet are inserted. The
 * filter is sent as JSON, with its dates written by LocalDateSerializer. run is not part of
 * SyncPart: the caller supplies the filter and gets the number of new images through a
 * SyncCallbackExt callback, and both return points give RunStatus(0, 0).
 */
package ru.beltarel.agrohistory.net

import android.util.Log
import java.time.LocalDate
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.Geotiff
import ru.beltarel.agrohistory.obj.RunStatus
import ru.beltarel.agrohistory.util.IOUtil

/**
 * Сведения о снимках (geotiff) за период по фильтру: новые снимки записываются в БД, их число
 * передаётся в setResult колбэка.
 */
class SyncGeotiff : ABase() {

    // Фильтр запроса сведений о снимках; пустой featureId - все поля, тип 0 - все типы
    @Serializable
    class GeotiffFilter(
        @SerialName("DateBeg") @Serializable(with = LocalDateSerializer::class) var startDate: LocalDate = LocalDate.now().minusMonths(1),
        @SerialName("DateEnd") @Serializable(with = LocalDateSerializer::class) var endDate: LocalDate = LocalDate.now(),
        @SerialName("TypeImage") var geotiffType: Int = 0,
        @SerialName("IdField") var featureId: String = ""
    )

    // Снимки одного поля и типа в ответе сервера
    @Serializable
    private class GeotiffInfo(
        @SerialName("IdField") val featureId: String,
        @SerialName("TypeImage") val type: Int,
        @SerialName("Images") val images: List<Geotiff>
    )

    /**
     * Writes a LocalDate as its ISO yyyy-MM-dd string and parses the same form back. Any other
     * text makes LocalDate.parse throw DateTimeParseException.
     */
    private class LocalDateSerializer : KSerializer<LocalDate> {
        override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("LocalDate", PrimitiveKind.STRING)
        override fun serialize(encoder: Encoder, value: LocalDate) = encoder.encodeString(value.toString())
        override fun deserialize(decoder: Decoder): LocalDate = LocalDate.parse(decoder.decodeString())
    }

    suspend fun run(ss: ServerSync, filter: GeotiffFilter): RunStatus {
        val body = ServerSync.webApi.downloadGeotiffData(filter)
        val infos = ServerSync.json.decodeFromString(
            ListSerializer(GeotiffInfo.serializer()),
            IOUtil.readString(body.byteStream(), ss.syncCallback)
        )
        // A cancellation during the download returns before anything is written.
        if (ss.syncIsCancelled()) return RunStatus(0, 0)

        val newGeotiffs = ArrayList<Geotiff>()
        for (info in infos) {
            for (g in info.images) {
                // Уже известные снимки не перезаписываются: localId связывает запись с файлом
                if (AppDb.instance.DAO().loadGeotiff(info.featureId, g.id) != null) continue
                // Field id and type come from the enclosing group and the layer from the user's
                // current layer, overwriting whatever the image held.
                g.featureId = info.featureId
                g.type = info.type
                g.layerId = ss.currentUser.currentLayerId
                newGeotiffs.add(g)
            }
        }
        // All new images go to the database in one insert call, which is skipped when none are
        // new.
        if (newGeotiffs.isNotEmpty()) AppDb.instance.DAO().insertGeotiff(*newGeotiffs.toTypedArray())
        Log.i(TAG, "new geotiffs: ${newGeotiffs.size}")
        (ss.syncCallback as? ServerSync.SyncCallbackExt)?.setResult(newGeotiffs.size)
        return RunStatus(0, 0)
    }

    companion object {
        val TAG = SyncGeotiff::class.simpleName
    }
}
