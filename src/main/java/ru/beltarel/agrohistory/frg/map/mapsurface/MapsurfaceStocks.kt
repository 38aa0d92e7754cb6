/*
 * Places one marker per stock into the map's "Stocks" markers collection, all using one shared
 * drawable icon, and opens the stock's details when a marker is tapped. updateStocks swaps the
 * stored list and redraws only while the surface is visible. The click listener registered once in
 * init checks the current list. show clears and rebuilds every marker, and hide and clearData
 * empty the collection, logging a failed clear instead of throwing.
 */
package ru.beltarel.agrohistory.frg.map.mapsurface

import androidx.core.graphics.drawable.toBitmap
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import java.lang.ref.WeakReference
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.frg.directory.stocks.StockDetailsFragment
import ru.beltarel.agrohistory.frg.map.engine.MapManager
import ru.beltarel.agrohistory.frg.map.engine.MapPolygonOptions
import ru.beltarel.agrohistory.frg.map.engine.MapProvider
import ru.beltarel.agrohistory.frg.map.engine.MarkersCollection
import ru.beltarel.agrohistory.obj.GeoCoord
import ru.beltarel.agrohistory.obj.Stock

/**
 * Stocks as markers at their coordinates; a tap opens the stock's card.
 */
class MapsurfaceStocks(manager: MapManager, map: WeakReference<MapProvider>, stocks: List<Stock>) :
    Mapsurface(manager, map) {

    companion object {
        const val Z_INDEX = 60f
    }

    private var stocks: List<Stock> = stocks
    /**
     * Throws NullPointerException during construction if the map reference has been cleared.
     */
    private val markersCollection: MarkersCollection = map.get()!!.getMarkersCollection("Stocks")

    init {
        markersCollection.setOnMarkerClickListener { marker ->
            if (this.stocks.none { it.id == marker.id }) return@setOnMarkerClickListener false
            // The fragment gets the marker id directly, which equals the stock id because show
            // uses stock.id as the marker id. With no main activity nothing opens, but the tap
            // still counts as handled.
            AgrohistoryApp.mainActivity?.setCurrentFragment(StockDetailsFragment.newInstance(marker.id, 1), true, manager.state)
            true
        }
    }

    fun updateStocks(stocks: List<Stock>) {
        this.stocks = stocks
        if (isVisible) {
            clearData()
            show()
        }
    }

    override fun show() {
        valid = true
        super.show()
        markersCollection.clear()
        // The icon bitmap is made once per show. If the drawable can't be loaded, show returns
        // after the clear above and leaves no stock markers.
        val icon = AgrohistoryApp.getDrawableRes(R.drawable.marker_map_icon)?.toBitmap() ?: return
        stocks.forEach { stock ->
            val coordinates = stock.coordinates ?: return@forEach
            markersCollection.addMarker(
                markersCollection.createMarkerOptions()
                    .id(stock.id)
                    .icon(icon)
                    .position(GeoCoord(coordinates.first, coordinates.second))
                    .anchor(IconAnchor.BOTTOM)
                    .zIndex(Z_INDEX.toDouble())
            )
        }
    }

    override fun hide() {
        super.hide()
        clearData()
    }

    override fun clearData() {
        super.clearData()
        try {
            markersCollection.clear()
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }
    }

    override fun createPolygonOptions(shape: List<GeoCoord>): MapPolygonOptions? = null

    override fun getZIndex(): Float = Z_INDEX
}
