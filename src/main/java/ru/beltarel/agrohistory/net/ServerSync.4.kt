package ru.beltarel.agrohistory.net

import android.util.Log
import java.io.IOException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.internal.http2.StreamResetException
import ru.beltarel.agrohistory.obj.SyncableObject
import ru.beltarel.agrohistory.obj.SyncableObject.HttpMethod

// Bulk sending of syncable objects to the server: walks the objects, picks the
// HTTP method for each one, sends it and records the result.
@Suppress("BlockingMethodInNonBlockingContext")
class ServerSync {

    /**
     * Carries the HTTP status code. Failures of this type do not make sendSyncableObjects return
     * false.
     */
    class HttpException(val code: Int, message: String) : IOException(message)

    companion object {
        private val TAG: String = ServerSync::class.java.simpleName

        /**
         * Must be assigned before sending; reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var webApi: WebApi
            private set

        suspend fun <T : SyncableObject> sendSyncableObjects(serializationStrategy: SerializationStrategy<in T>,
                                                             request: String,
                                                             terminateOnError: Boolean,
                                                             editingHttpMethod: HttpMethod,
                                                             editParam: Int,
                                                             deleteParam: Int,
                                                             additionalPostParam: ((T) -> String)?,
                                                             sendNew: Boolean,
                                                             sendEdited: Boolean,
                                                             sendDeleted: Boolean,
                                                             vararg objects: T): Boolean
        {
            // Becomes false only when an exception other than HttpException is thrown and the
            // editing retry does not recover it; error strings returned by the server leave it
            // true.
            var res = true
            var errorText = ""

            // Strip trailing slashes so each "/id" or "/params" suffix joins with one slash, e.g.
            // "fields/" plus id 42 gives "fields/42".
            val httpSubjectClean = request.trimEnd('/')

            for (obj in objects) {
                // An object that matches any disabled kind is skipped, even if it also matches an
                // enabled one.
                if (obj.isNew() && !sendNew) {
                    Log.w(TAG, "${obj.javaClass.simpleName}: Adding disabled")
                    continue
                }
                if (obj.isEdited() && !sendEdited) {
                    Log.w(TAG, "${obj.javaClass.simpleName}: Editing disabled")
                    continue
                }
                if (obj.isObjectDeleted() && !sendDeleted) {
                    Log.w(TAG, "${obj.javaClass.simpleName}: Deleting disabled")
                    continue
                }
                if (obj.isOnHold()) {
                    continue
                }

                val className = obj::class.simpleName
                try {
                    if (obj.isObjectDeleted()) {
                        val result = if (obj.isNew()) { //created and deleted on device: nothing to send
                            "true"
                        } else {
                            // 1 puts the id in the path, 2 in the query; any other value sends no
                            // id.
                            val urlParam = when (deleteParam) {
                                1 -> "/${obj.getObjectId()}" //id in path
                                2 -> "?id=${obj.getObjectId()}" //id as query parameter
                                else -> ""
                            }
                            webApi.deleteSyncableObject("$httpSubjectClean$urlParam").string()
                        }
                        // An empty reply or "true" counts as success; only then is the local copy
                        // removed.
                        if (result.isEmpty() || result == "true") {
                            obj.deleteFromDb()
                            Log.i(TAG, "deleted $className (${obj.getObjectId()}): result = $result")
                        } else {
                            Log.w(TAG, "deleting $className: server returned error \"$result\"")
                            if (terminateOnError)
                                break
                        }
                    } else { //ADDING or EDITING
                        // bit 2: edited, bit 1: new; anything else has nothing to send
                        val httpMethod = when {
                            (obj.getSyncStatus() and 2) != 0 -> editingHttpMethod
                            (obj.getSyncStatus() and 1) != 0 -> HttpMethod.POST
                            else -> continue
                        }

                        // Properties left at their default values are still written to the body.
                        val jsonFormat: JsonBuilder.() -> Unit = { encodeDefaults = true }
                        val body =
                            Json(builderAction = jsonFormat).encodeToString(serializationStrategy, obj)
                        Log.i(TAG, "sending $className: ${httpMethod.name} body: $body")

                        val urlParam = when (editParam) {
                            1 -> "/${obj.getObjectId()}" //id in path
                            2 -> "?id=${obj.getObjectId()}" //id as query parameter
                            else -> ""
                        }
                        // POST appends this after a slash, so with no extra parameter the URL ends
                        // in "/".
                        val params = additionalPostParam?.invoke(obj) ?: ""

                        val reqBody =
                            body.toRequestBody("application/json".toMediaTypeOrNull())

                        val returnBody =
                            when (httpMethod) {
                                // POST ignores editParam; the object's id reaches the server only
                                // in the body.
                                HttpMethod.POST -> webApi.postSyncableObject("$httpSubjectClean/$params", reqBody)
                                HttpMethod.PUT -> webApi.putSyncableObject(
                                    "$httpSubjectClean$urlParam",
                                    reqBody
                                )
                                HttpMethod.PATCH -> webApi.patchSyncableObject(
                                    "$httpSubjectClean$urlParam",
                                    reqBody
                                )
                            }

                        val returnResult = returnBody.string()
                        Log.i(TAG, "sent: $className, result=$returnResult")
                        // The server may also answer with the object's id as a JSON string, e.g.
                        // id 42 returns "42" with quotes.
                        if (returnResult.isEmpty() ||
                            returnResult == "true" ||
                            returnResult == "\"${obj.getObjectId()}\""
                        ) {
                            // Clears both the status bits and any stored error text.
                            obj.setSyncStatus(0, null)
                        } else {
                            // 0x100 marks a sync error
                            obj.setSyncStatus(obj.getSyncStatus() or 0x100, returnResult)
                            // On-hold objects are skipped silently by the check near the top of
                            // the loop on later runs.
                            obj.setOnHold()
                            Log.w(TAG, "sent $className: server returned error \"$returnResult\"")
                            if (terminateOnError)
                                break
                        }
                    }
                } catch (ex: Exception) {
                    // a new object that failed to be sent is retried with the editing method
                    if ((obj.getSyncStatus() and 1) != 0 && sendEdited) {
                        val jsonFormat: JsonBuilder.() -> Unit = { encodeDefaults = true }
                        val body =
                            Json(builderAction = jsonFormat).encodeToString(serializationStrategy, obj)
                        val urlParam = when (editParam) {
                            1 -> "/${obj.getObjectId()}"
                            2 -> "?id=${obj.getObjectId()}"
                            else -> ""
                        }
                        val retryResult = try {
                            val reqBody = body.toRequestBody("application/json".toMediaTypeOrNull())
                            // Any editing method other than PUT is sent as PATCH.
                            when (editingHttpMethod) {
                                HttpMethod.PUT -> webApi.putSyncableObject("$httpSubjectClean$urlParam", reqBody)
                                else -> webApi.patchSyncableObject("$httpSubjectClean$urlParam", reqBody)
                            }.string()
                        } catch (retryEx: Exception) {
                            // A failed retry's exception message becomes the result, so it is
                            // judged like a server reply.
                            retryEx.message
                        }
                        Log.i(TAG, "PUT $className: result=$retryResult")
                        if (retryResult.isNullOrEmpty() || retryResult == "true") {
                            obj.setSyncStatus(0, null)
                            // A successful retry skips the error recording below.
                            continue
                        }
                    }
                    if (ex !is UnknownHostException && ex !is StreamResetException && ex !is CancellationException)
                        //do not print if connection failed, stream was reset or job was cancelled
                        ex.printStackTrace()
                    errorText += ex.localizedMessage
                    // Sets the 0x100 error flag and keeps the other status bits.
                    obj.setSyncStatus(obj.getSyncStatus() or 0x100, ex.localizedMessage)
                    // An HttpException is recorded on the object but does not make the overall
                    // result false.
                    if (ex !is HttpException)
                        res = false
                    if (terminateOnError)
                        break
                }
            }
            return res
        }
    }
}
