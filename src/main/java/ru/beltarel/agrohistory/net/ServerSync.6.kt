package ru.beltarel.agrohistory.net

import android.os.Handler
import android.os.Looper

import java.io.File
import java.io.IOException

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.commons.SerializableCookie
import ru.beltarel.agrohistory.obj.FileInfo
import ru.beltarel.agrohistory.util.U

class ServerSync {
    interface SyncCallback : U.OnDownloadProgress {
        fun syncStageChanged(stageIndex: Int)
    }

    companion object {

        suspend fun downloadFromStorage(fileInfo: FileInfo, callback: U.OnDownloadProgress?): Long {
            // Lets the IO block report the byte count back; it stays 0 if nothing is stored.
            val size = Ref.LongRef()

            val remotePath = fileInfo.remotePath
            remotePath ?: return 0

            // A relative path is resolved against the server address
            if (!remotePath.contains("://")) {
                val urlPath = AgrohistoryApp.serverAddr.trimEnd('/')

                val prefixPath = fileInfo.remotePath?.trimStart('/')

                fileInfo.remotePath = "$urlPath/$prefixPath"
            }

            val localFile = File(fileInfo.localPath)

            val parentDir = localFile.parentFile
            if (parentDir?.exists() == false) parentDir.mkdirs()

            withContext(Dispatchers.IO) {
                downloadToFile(fileInfo, localFile, callback, size)
            }

            // Delete downloaded partial file if cancelled
            if (callback?.isCancelled == true) {
                localFile.delete()
                return 0L
            }

            return size.element
        }

        fun checkIfBackgroundSyncRunning(onDone: (Boolean) -> Unit) {
            // LiveData.observeForever must be called on the main thread, so registration is posted
            // to the main looper.
            Handler(Looper.getMainLooper()).post {
                val obs =
                    getCurrentSyncTaskLiveData()
                obs.observeForever(syncObserver(obs, onDone))
            }
        }

        @Serializable private data class ServerErrorMessage(@SerialName("Message") val message: String)

        class SessionCookieJar: CookieJar, java.io.Serializable {
            var cookies: List<SerializableCookie>? = null
                private set
            private var authExpiration = 0L

            override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
                // Cookies are kept only from the response to the cookie request; every other
                // response leaves the stored set unchanged.
                if (url.encodedPath.endsWith(getCookieRequest(), ignoreCase = true)) {
                    val lang =
                        AgrohistoryApp.context.resources.configuration.locales
                            .let { if (it.isEmpty) "en" else it[0].language }
                    // A "lang" cookie with the device's first locale language, or "en" when there
                    // is none, is added on the first cookie's domain.
                    this.cookies =
                        cookies
                            .map { SerializableCookie(it) }
                            .plus(SerializableCookie(Cookie.Builder().domain(cookies[0].domain).name("lang").value(lang).build()))
                    val authCookie = cookies.firstOrNull() { it.name == "__AUTH_COOKIE" }
                    // Without an auth cookie the expiration stays 0, so isLoggedIn() returns false
                    // even though cookies are stored.
                    authExpiration = authCookie?.expiresAt?: 0
                }
            }

            override fun loadForRequest(url: HttpUrl): List<Cookie> {
                // The cookie request itself is sent without cookies; all other requests get the
                // stored set, or none before login.
                return if (!url.encodedPath.endsWith(getCookieRequest(), ignoreCase = true))
                    cookies?.map { it.cookie }?: emptyList()
                else
                    emptyList()
            }

            fun cookieHeaderForRequest(url: HttpUrl): String {
                val sb = StringBuilder()
                // Produces a Cookie header value such as "a=1; b=2"; an empty list gives "".
                loadForRequest(url).forEachIndexed { index, cookie ->
                    if (index > 0) sb.append("; ")
                    sb.append(cookie.name)
                    sb.append('=')
                    sb.append(cookie.value)
                }
                return sb.toString()
            }

            /**
             * Both checks are needed: logout() clears only the cookies, and an expired auth cookie
             * leaves the list intact.
             */
            fun isLoggedIn() = !cookies.isNullOrEmpty() && System.currentTimeMillis() < authExpiration

            fun logout() {
                cookies = null
            }
        }
    }

    enum class EntityId {
        ENTITY_UNDEFINED,
        ENTITY_APP_SETTINGS,
        ENTITY_LAYERS,
        ENTITY_USERS,
        ENTITY_SYSTEM_USERS,
        ENTITY_CLUSTERS_AND_REGIONS,
        ENTITY_STYLES,
        ENTITY_CULTURES,
        ENTITY_SEEDS,
        ENTITY_FERTILIZERS,
        ENTITY_SOIL_PROTECTIONS,
        ENTITY_AGROPER_TYPES,
        ENTITY_GEOTIFF_SUBTYPES,
        ENTITY_DIRECTORIES,
        ENTITY_CROPFIELDS,
        ENTITY_CADASTERS,
        ENTITY_MACHINE_TYPES,
        ENTITY_MACHINES,
        ENTITY_TOOLS,
        ENTITY_FITAN_PARAMS,
        ENTITY_SAMPLINGS,
        ENTITY_AGROPERS,
        ENTITY_QE,
        ENTITY_FITAN_TEMPLATES,
        ENTITY_FITAN_TASKS,
        ENTITY_FITANS,
        ENTITY_COMMENTS,
        ENTITY_CONTROL_ACTS,
        ENTITY_RECOMMENDATIONS,
        ENTITY_STOCKS,
        ENTITY_CONSIGNMENTS,
        ENTITY_WRITEOFFS,
        ENTITY_CROP_ROTATION,
        ENTITY_NDVI,
        ENTITY_METEO_HISTORY,
        ENTITY_GARDENING_SEASONS,
        ENTITY_GARDENING_CROPS,
        ENTITY_GARDENING_VARIETIES,
        ENTITY_GARDENING_DISEASES,
        ENTITY_GARDENING_FIELDS,
        ENTITY_GARDENING_SECTIONS,
        ENTITY_GARDENING_ROWS,
        ENTITY_GARDENING_TREES,
        ENTITY_GARDENING_FITANS,
        ENTITY_CROP_PILES,
        ENTITY_FIELD_NOTES,
        ENTITY_DISEASE_FULL,
        ENTITY_VERMIN_FULL,
        ENTITY_WEED_FULL,
        ENTITY_TECHMAP;

        companion object {
            /**
             * Ids map by ordinal, so the order of these entries is the numbering; inserting or
             * reordering shifts every later id, while appending keeps existing ones. Negative or
             * unknown values give ENTITY_UNDEFINED.
             */
            fun fromInt(value: Int) = values().firstOrNull { it.ordinal == value } ?: ENTITY_UNDEFINED
        }
    }

    class HttpException(val code: Int, message: String): IOException(message)
}
