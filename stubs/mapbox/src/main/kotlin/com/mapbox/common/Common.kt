// Stand-in for com.mapbox.common and com.mapbox.bindgen of the Mapbox Maps SDK v10 (not served by the
// registry): the HTTP service the app replaces (MapboxMapManager) and the Expected/Value result types.
// Only the members the app calls. The default service has no network: it answers every request with an error.
@file:JvmName("MapboxCommonStub")

package com.mapbox.common

import com.mapbox.bindgen.Expected
import com.mapbox.bindgen.ExpectedFactory

class HttpRequest(val url: String)

class HttpRequestError(val message: String)

class HttpResponseData(val headers: HashMap<String, String>, val code: Long, val data: ByteArray)

class HttpResponse(val request: HttpRequest, val result: Expected<HttpRequestError, HttpResponseData>)

fun interface HttpResponseCallback {
    fun run(response: HttpResponse)
}

fun interface ResultCallback {
    fun run(result: Boolean)
}

class DownloadOptions(val request: HttpRequest, val localPath: String)

fun interface DownloadStatusCallback {
    fun run(status: Any?)
}

interface HttpServiceInterceptorInterface

interface HttpServiceInterface {
    fun setInterceptor(interceptor: HttpServiceInterceptorInterface?)
    fun setMaxRequestsPerHost(max: Byte)
    fun request(request: HttpRequest, callback: HttpResponseCallback): Long
    fun cancelRequest(id: Long, callback: ResultCallback)
    fun supportsKeepCompression(): Boolean
    fun download(options: DownloadOptions, callback: DownloadStatusCallback): Long
}

object HttpServiceFactory {
    private var userDefined: HttpServiceInterface? = null

    private val offline = object : HttpServiceInterface {
        private var lastId = 0L
        override fun setInterceptor(interceptor: HttpServiceInterceptorInterface?) {}
        override fun setMaxRequestsPerHost(max: Byte) {}
        override fun request(request: HttpRequest, callback: HttpResponseCallback): Long {
            callback.run(HttpResponse(request, ExpectedFactory.createError(HttpRequestError("No network in the stand-in"))))
            return ++lastId
        }
        override fun cancelRequest(id: Long, callback: ResultCallback) = callback.run(false)
        override fun supportsKeepCompression() = false
        override fun download(options: DownloadOptions, callback: DownloadStatusCallback): Long = ++lastId
    }

    @JvmStatic
    fun getInstance(): HttpServiceInterface = userDefined ?: offline

    @JvmStatic
    fun setUserDefined(service: HttpServiceInterface) {
        userDefined = service
    }
}
