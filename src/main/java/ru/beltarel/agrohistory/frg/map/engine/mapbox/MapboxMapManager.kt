/*
 * Builds the Mapbox engine's manager and puts an HTTP layer in front of the Mapbox network stack.
 * FakeTileHttpService wraps the service the factory held at construction time. Requests to the
 * fake tile host are answered at once with tiles from cached LocalTileProviders, and every other
 * call goes to the wrapped service. The init block registers the wrapper as the user-defined
 * service, and the manager exposes a new MapboxMapFragment as its map view provider.
 */
package ru.beltarel.agrohistory.frg.map.engine.mapbox

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import com.google.android.gms.maps.model.TileProvider
import com.mapbox.bindgen.ExpectedFactory
import com.mapbox.common.DownloadOptions
import com.mapbox.common.DownloadStatusCallback
import com.mapbox.common.HttpRequest
import com.mapbox.common.HttpResponse
import com.mapbox.common.HttpResponseCallback
import com.mapbox.common.HttpResponseData
import com.mapbox.common.HttpServiceFactory
import com.mapbox.common.HttpServiceInterceptorInterface
import com.mapbox.common.HttpServiceInterface
import com.mapbox.common.ResultCallback
import java.io.ByteArrayOutputStream
import java.util.concurrent.atomic.AtomicLong
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.frg.map.BitmapsGenerator
import ru.beltarel.agrohistory.frg.map.LocalTileProvider
import ru.beltarel.agrohistory.frg.map.engine.MapManager
import ru.beltarel.agrohistory.util.toIntDef

class MapboxMapManager(savedState: Bundle?): MapManager(savedState){
    /**
     * Captured before the init block runs, because initializers run in declaration order; this is
     * the service the wrapper forwards to.
     */
    private val httpServiceInterface: HttpServiceInterface = HttpServiceFactory.getInstance()

    // Answers fake tile URLs with locally generated tiles, passes everything else to the default service
    private class FakeTileHttpService(private val defaultHttpServiceInterface: HttpServiceInterface): HttpServiceInterface{
        // Source of ids for fake requests; because of incrementAndGet the first fake id is
        // 3452346.
        private val requestId = AtomicLong(3452345L)

        // Keyed by the tile source name from the URL; a provider is built on first use and reused
        // afterwards.
        private val localTileProviders = mutableMapOf<String, LocalTileProvider>()

        // PNG bytes of the empty_tile drawable, encoded once and sent whenever a provider has no
        // tile.
        private val emptyTile = run {
            val emptyTileBitmap = (AgrohistoryApp.getDrawableRes(R.drawable.empty_tile) as BitmapDrawable).bitmap
            val outputStream = ByteArrayOutputStream()
            emptyTileBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            outputStream.toByteArray()
        }

        override fun setInterceptor(interceptor: HttpServiceInterceptorInterface?) {
            defaultHttpServiceInterface.setInterceptor(interceptor)
        }

        override fun setMaxRequestsPerHost(max: Byte) {
            defaultHttpServiceInterface.setMaxRequestsPerHost(max)
        }

        override fun request(request: HttpRequest, callback: HttpResponseCallback): Long {
            if(request.url.startsWith("http://faketiles.com")){
                // After the host prefix the URL must hold six comma-separated fields: name, bitmap
                // type, tile size, zoom, x and y. For example, a suffix of name,1,256,12,2400,1300
                // asks for tile 2400/1300 at zoom 12, and any other field count throws.
                val parts = request.url.removePrefix("http://faketiles.com").split(",")
                if(parts.size != 6)
                    throw RuntimeException("Fake tiles url does not match required scheme. Failed url was ${request.url}")
                val localName = parts[0]
                val bitmapType = BitmapsGenerator.Type.fromInt(parts[1].toIntDef(0))
                val tileSize = parts[2].toIntDef(0)
                val zoom = parts[3].toIntDef(0)
                val x = parts[4].toIntDef(0)
                val y = parts[5].toIntDef(0)

                // The bitmap type and tile size matter only on the first request for a name; later
                // requests reuse that provider as it was built.
                val provider = if(localTileProviders.containsKey(localName)){
                    localTileProviders[localName]!!
                }else{
                    localTileProviders[localName] = LocalTileProvider(bitmapType, localName, tileSize)
                    localTileProviders[localName]!!
                }
                val tile = provider.getTile(x, y, zoom)

                val responseHeaders = HashMap<String, String>()
                // Both branches report status 200 with no headers, so a missing tile shows as the
                // empty image rather than as an error.
                val body = if (tile == TileProvider.NO_TILE) {
                    HttpResponseData(responseHeaders, 200, emptyTile)
                } else {
                    HttpResponseData(responseHeaders, 200, tile!!.data!!)
                }
                val response = HttpResponse(request, ExpectedFactory.createValue(body))
                // The callback runs synchronously, before the request id is returned to the
                // caller.
                callback.run(response)
                return requestId.incrementAndGet()
            }
            return defaultHttpServiceInterface.request(request, callback)
        }

        override fun cancelRequest(id: Long, callback: ResultCallback) {
            defaultHttpServiceInterface.cancelRequest(id, callback)
        }

        override fun supportsKeepCompression(): Boolean {
            return defaultHttpServiceInterface.supportsKeepCompression()
        }

        override fun download(options: DownloadOptions, callback: DownloadStatusCallback): Long {
            return defaultHttpServiceInterface.download(options, callback)
        }
    }

    init{
        HttpServiceFactory.setUserDefined(FakeTileHttpService(httpServiceInterface))
    }

    override val mapViewProvider: MapboxMapFragment = MapboxMapFragment()
}
