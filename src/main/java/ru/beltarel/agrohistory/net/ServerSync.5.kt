package ru.beltarel.agrohistory.net

import android.content.Context.MODE_PRIVATE
import android.util.Log
import android.webkit.CookieManager
import com.bumptech.glide.load.model.LazyHeaders
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.internal.http2.StreamResetException
import okhttp3.internal.toLongOrDefault
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import java.io.File
import java.io.IOException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.EntityWithSimpleImage
import ru.beltarel.agrohistory.util.U

class ServerSync {
    /**
     * Keeps the HTTP status so callers can tell a 409 apart from other failures.
     */
    class HttpException(val code: Int, message: String) : IOException(message)

    @Suppress("BlockingMethodInNonBlockingContext")
    companion object {
        private val TAG: String = ServerSync::class.java.simpleName
        private val json: Json = Json
        private lateinit var retrofit: Retrofit
        private lateinit var webApi: WebApi
        private var glideHeaders: LazyHeaders.Builder? = null

        suspend fun <T : EntityWithSimpleImage> loadSimpleImages(
            entities: List<T>,
            destSubfolder: String,
            callback: U.OnDownloadProgress
        ) {
            for (c in entities) {
                c.remotePhoto?.let {
                    // The file record is written for every entity that has a remote photo, even
                    // when the local file already exists.
                    AppDb.getInstance().DAO().insertFileInfo(it.toFileInfo(destSubfolder))
                }
                // A failure on one entity is caught here, so the loop goes on with the rest.
                try {
                    if (!c.localImageFileExists) {
                        c.remotePhoto?.loadData(callback, destSubfolder)
                    }
                } catch (ex: Exception) {
                    // сетевые ошибки в фирбейс не отправляем
                    if (ex is UnknownHostException || ex is StreamResetException || ex is CancellationException) {
                    } else {
                        FirebaseCrashlytics.getInstance().recordException(ex)
                        ex.printStackTrace()
                    }
                }
            }
        }

        private lateinit var cookieJar: SessionCookieJar

        fun getCookieJar(): SessionCookieJar {
            return cookieJar
        }

        fun setCookieJar(jar: SessionCookieJar) {
            cookieJar = jar
        }

        fun getWebApi() = webApi
        internal fun getCookieRequest() = if (AgrohistoryApp.isDomainAuth()) "currentUser" else "login"

        /**
         * Check this before calling getWebApi, because reading an unset lateinit property throws.
         */
        fun retrofitIsReady() = ::retrofit.isInitialized && ::webApi.isInitialized

        @ExperimentalSerializationApi
        fun initRetrofit(serverBaseUrl: String) {
            val loggingInterceptor = HttpLoggingInterceptor()
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
            // setCookieJar must be called first, or the lateinit cookieJar throws when it is read.
            val client = OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(Interceptor { chain -> RetrofitClientInterceptor.intercept(chain) })
                .cookieJar(getCookieJar())
                .readTimeout(0, TimeUnit.SECONDS)
                .writeTimeout(0, TimeUnit.SECONDS)
                .build()
            client.dispatcher.maxRequests = 40
            // OkHttp allows only 5 requests per host by default. Raising the limit lets many
            // downloads from the one server run at the same time.
            client.dispatcher.maxRequestsPerHost = 40

            // Trailing slashes are trimmed before "/api/" is added, so "x/" and "x//" both become
            // "x/api/". This also gives the trailing slash that Retrofit requires on a base URL.
            retrofit = Retrofit.Builder()
                .baseUrl(serverBaseUrl.dropLastWhile{it == '/'} + "/api/")
                .client(client)
                .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
                .build()

            webApi = retrofit.create(WebApi::class.java)
        }

        fun logout() {
            getCookieJar().logout()
            glideHeaders = null
            if (AgrohistoryApp.isDomainAuth()) {
                AgrohistoryApp.prefs.edit().remove("user").apply()
                AgrohistoryApp.authContext?.cache?.removeAll()

                // удаляем данные adal
                AgrohistoryApp.context.getSharedPreferences("com.microsoft.aad.adal.cache", MODE_PRIVATE).edit().clear().apply()

                // удаляем данные chromium, включая cookie
                AgrohistoryApp.context.getSharedPreferences("WebViewChromiumPrefs", MODE_PRIVATE).edit().clear().apply()
                val cookieManager = CookieManager.getInstance()
                cookieManager.removeAllCookies(null)
                cookieManager.removeSessionCookies(null)
                cookieManager.flush()
            }
        }

        fun isLoggedIn() = getCookieJar().isLoggedIn()

        fun getSessionHeaders(): LazyHeaders.Builder {
            if (glideHeaders == null) {
                glideHeaders = LazyHeaders.Builder()
                val cookieArray = if (isLoggedIn()) {
                    getCookieJar().getCookies()?.
                        joinToString("; ") { c -> "${c.cookie.name}=${c.cookie.value}" } ?:
                        ""
                } else {
                    ""
                }
                if (cookieArray.isNotEmpty())
                    glideHeaders?.addHeader("Cookie", cookieArray)
            }
            // Headers are built once and cached until logout clears them. If they were first built
            // while logged out, they carry no Cookie header until the next logout.
            return glideHeaders!!
        }

        // возвращает ответ сервера (null при неудаче) и текст последнего исключения
        suspend fun sendImage(imageFile: File, imageId: String): Pair<String?, String> {
            var execExceptionText: String? = null

            Log.i(TAG, "sendImage(): sending image $imageId")
            var count = 0
            // There are at most three attempts. Any exception, including a byte-count mismatch,
            // goes on to the next try. Only the last message is returned.
            while (true) {  // не более трёх попыток
                count++
                if (count > 3) break
                try {
                    // The body is created from the file again on each attempt, so every retry
                    // sends the whole file.
                    val imageBody =
                        imageFile.asRequestBody(
                            "application/octet-stream".toMediaTypeOrNull()
                        )

                    val result = webApi.sendImageOld(imageId, imageBody).string()

                    Log.i(TAG, "sendImage() result: $result")
                    // сервер отвечает числом принятых байтов
                    val num = result
                        .replace("\"", "")
                        .split(" ")[0]
                        .toLongOrDefault(-1)
                    // The reply is the number of bytes received, possibly quoted. For example,
                    // "\"1024 bytes\"" gives 1024, which must equal the file length. A reply that
                    // does not parse gives -1 and counts as a failed attempt.
                    if (num == -1L) {
                        throw IOException("Server responded '$result' while sending an image")
                    }
                    else if (num != imageFile.length()) {
                        throw IOException("Image wasn't completely sent: server reported $num of ${imageFile.length()} bytes")
                    } else {
                        return Pair(result, "")
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(ex)
                    Log.e("Upload file Exception", "Exception : ${ex.message}", ex)
                    execExceptionText = ex.message ?: "No error message"
                    continue
                }
            }

            return Pair(null, execExceptionText ?: "")
        }

        suspend fun sendToStorage(file: File, clientId: String, ownerId: String, fileName: String): Pair<String?, String> {
            var execExceptionText: String? = null

            Log.i(TAG, "sendToStorage(): sending file $fileName")
            val storageBase = AgrohistoryApp.currentUser.getSettingsItem("storageServiceBaseUrl", "")

            // For example, base "s/" with client "c" and owner "o" gives "s/v1/Storage/c/o".
            val storageUrl = storageBase
                .dropLastWhile{ it == '/' } +
                "/v1/Storage/${clientId}/${ownerId}"

            var count = 0
            while (true) {  // не более трёх попыток
                count++
                if (count > 3) break
                try {
                    val fileBody =
                        file.asRequestBody(
                            "application/x-object".toMediaTypeOrNull()
                        )

                    val filePart = MultipartBody.Part.createFormData("", fileName, fileBody)

                    val result = webApi.sendToStorage(storageUrl, filePart).string()

                    Log.i(TAG, "sendToStorage() result: $result")
                    return Pair(result, "")
                } catch (ex: Exception) {
                    // A 409 status is taken as success: the file is already stored, so the error
                    // message is returned as the result and there are no more retries.
                    if (ex is HttpException && ex.code == 409) {
                        Log.w(TAG, "Seems like the file already uploaded. Result: ${ex.message}")
                        return Pair(ex.message, "")
                    }
                    // Network failures are kept out of Crashlytics, but they still use up a retry.
                    if (ex is UnknownHostException || ex is StreamResetException || ex is CancellationException) {
                    } else {
                        ex.printStackTrace()
                        FirebaseCrashlytics.getInstance().recordException(ex)
                    }
                    Log.e("Upload file Exception", "Exception : ${ex.message}", ex)
                    execExceptionText = ex.message ?: "No error message"
                    continue
                }
            }

            return Pair(null, execExceptionText ?: "")
        }

}
}
