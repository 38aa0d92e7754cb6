/*
 * Shows a filtered set of stocks on the map. initialize stores the manager and the fragment, sets
 * the subtitle and subscribes to the live stock list. Each emission clears the stock layer and
 * keeps only stocks that have coordinates and match the user's layers. It then pushes them to the
 * layer and calls display. display waits for the fragment's next layout pass, fits the camera once
 * per new list and adds the stock layer. cancel unsubscribes, restores the UI and removes the
 * layer, and initialize must run first because the manager and fragment are lateinit.
 */
package ru.beltarel.agrohistory.frg.map.mapmode

import android.location.Location
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.view.ViewTreeObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import java.lang.ref.WeakReference
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.frg.map.MapFragmentAdv
import ru.beltarel.agrohistory.frg.map.engine.MapManager
import ru.beltarel.agrohistory.frg.map.engine.MapProvider
import ru.beltarel.agrohistory.frg.map.mapsurface.Mapsurface
import ru.beltarel.agrohistory.frg.map.mapsurface.MapsurfaceStocks
import ru.beltarel.agrohistory.obj.Stock

/**MapMode that draws stocks on the map.*/
class MapModeStock(
    private val stockLive: LiveData<List<Stock>>,
    val field: Stock? = null
    ): MapMode {

    private val stocksObserver = Observer<List<Stock>> { stocksList ->
        clear()
        stocks = stocksList
            .filter { it.coordinates != null }
            .filter { stock ->
                stock.layers.map {
                    // A stock passes if any of its layer ids equals currentLayerId when one layer
                    // is selected, or is among the user's layer ids otherwise. Stocks with no
                    // layers always pass. For example, layers [3, 7] pass when layer 7 is
                    // selected.
                    if(AgrohistoryApp.currentUser.particularLayerSelected())
                        return@map AgrohistoryApp.currentUser.currentLayerId == it
                    return@map AgrohistoryApp.currentUser.layers.map { layer -> layer.layerId }.contains(it)
                }.any { b -> b }
                        || stock.layers.isEmpty()
            }
        // Every new list turns camera fitting back on, so the next layout frames the new stocks.
        needToAdjustZoom = true
        // The !! cannot fail here because stocks was just assigned.
        getCropPilesLayer()?.updateStocks(stocks!!)
        display()
    }

    //displayed stocks
    var stocks: List<Stock>? = null
        private set
    private lateinit var parentManager: MapManager
    private lateinit var mapFragment: WeakReference<MapFragmentAdv>

    //whether the camera should be fitted to the stocks on the next display
    private var needToAdjustZoom = true
    private var map: WeakReference<MapProvider> = WeakReference(null)

    /**
     * Wraps a fixed list in MutableLiveData so the same observer path handles it, delivering that
     * value once observation starts.
     */
    constructor(cropPiles: List<Stock>, field: Stock?): this(MutableLiveData(cropPiles), field)

    private fun getCropPilesLayer(): MapsurfaceStocks?
    = parentManager.getLayer(Mapsurface.Type.MAP_LAYER_STOCK) as MapsurfaceStocks?

    //standard initialize of start fields etc
    override fun initialize(manager: MapManager) {
        super.initialize(manager)
        parentManager = manager
        mapFragment = parentManager.mapFragment
        updateMap()
        AgrohistoryApp.mainActivity?.setSubtitle(getSubtitle())

        // When a field is given, the start-scale button is hidden; cancel shows it again.
        field?.also{
            parentManager.mapFragment.get()?.butMapStartScale?.visibility = View.GONE
        }

        // The subscription is tied to the fragment's view lifecycle and throws if the fragment
        // reference is already cleared.
        stockLive.observe(mapFragment.get()!!.viewLifecycleOwner, stocksObserver)
    }

    override fun update() {}

    override fun cancel() {
        super.cancel()
        // Unsubscribing first keeps a late emission from refilling the layer after cancel.
        stockLive.removeObserver(stocksObserver)
        parentManager.mapFragment.get()?.butMapStartScale?.visibility = View.VISIBLE
        parentManager.mapFragment.get()?.setAdditionalListVisible(false)?.removeAllViews()
        parentManager.clearShowField()
        parentManager.removeLayer(Mapsurface.Type.MAP_LAYER_STOCK)
        clear()
        AgrohistoryApp.mainActivity?.setDefaultSubtitle()
    }

    override fun saveState(bundle: Bundle) {

    }

    override fun polygonsClickable(): Boolean {
        return false
    }

    override fun locationChanged(newLocation: Location?) {

    }

    override fun onCameraIdle() {

    }

    override fun updateMap() {
        parentManager.map?.also {
            map = it
        }
    }

    override fun display() {
        // stocks stays null until the first emission, so earlier calls do nothing.
        if(stocks == null) return
        AgrohistoryApp.mainActivity?.setSubtitle(getSubtitle())

        // Work is deferred to the next global layout of the root view, and the listener removes
        // itself on its first call so it runs once per display.
        mapFragment.get()?.also { adv -> adv.rootView?.also { rootView ->
            rootView.viewTreeObserver?.addOnGlobalLayoutListener(
                object: ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        mapFragment.get()?.also { f -> f.rootView?.also{root ->
                            root.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                        } }

                        // toast becomes true only if at least one stock has coordinates, which
                        // keeps build() from running on empty bounds.
                        val boundsBuilder = LatLngBounds.builder()
                        var toast = false
                        val takenCoords = mutableListOf<LatLng>()
                        stocks?.forEach { stock ->
                            stock.coordinates?.also { coords ->
                                LatLng(coords.first, coords.second).also { coordinates ->
                                    boundsBuilder.include(coordinates)
                                    takenCoords.add(coordinates)
                                    toast = true
                                }
                            }
                        }

                        // With field coordinates, the camera targets a zero-size bounds at the
                        // field's latitude and longitude; otherwise it frames all shown stocks.
                        if(needToAdjustZoom && toast) parentManager.moveCamera(
                            if(field?.coordinates != null)
                                LatLngBounds(
                                    LatLng(field.latitude!!, field.longitude!!),
                                    LatLng(field.latitude!!, field.longitude!!)
                                )
                            else boundsBuilder.build()
                        )
                        // This is reset even when nothing was fitted, so later displays of the
                        // same list leave the camera where the user put it.
                        needToAdjustZoom = false
                        parentManager.addLayer(Mapsurface.Type.MAP_LAYER_STOCK, stocks)
                    }
                }
            )
        } }

    }

    override fun createOptionsMenu(menu: Menu) {

    }

    override fun getTitle(): CharSequence =
        AgrohistoryApp.getStringRes(R.string.stock_map)

    override fun getSubtitle(): CharSequence {
            // Count forms: 1 uses stock_count, 2–4 uses stock_count1, the rest use stock_count2.
            // A last-two-digit value of 10..20 always uses stock_count2. For example 21 uses stock_count, 13 uses
            // stock_count2 and 24 uses stock_count1. Zero gives an empty subtitle.
            val stocksCount = stocks?.filter { it.coordinates != null }?.size ?: 0
            return if(stocksCount == 0) ""
            else if(stocksCount % 100 in 10..20) AgrohistoryApp.getStringRes(R.string.stock_count2, stocksCount)
            else when(stocksCount % 10) {
                1 -> AgrohistoryApp.getStringRes(R.string.stock_count, stocksCount)
                in 2..4 -> AgrohistoryApp.getStringRes(R.string.stock_count1, stocksCount)
                else -> AgrohistoryApp.getStringRes(R.string.stock_count2, stocksCount)
            }
        }

    override fun value() = MapMode.Mode.MAP_MODE_STOCKS

    /**
     * Only empties the stock layer's data; the layer itself stays until cancel removes it.
     */
    override fun clear() {
        getCropPilesLayer()?.clearData()
    }

    companion object { val TAG = "MapModeStock" }
}
