/*
 * Keeps text-label markers for one kind of shape, chosen by type, in a named marker collection.
 * setFieldNamesVisible is the main path. It gathers the shapes of map areas in the current screen
 * bounds and diffs them against the markers already placed. It drops labels that no longer fit or
 * fail the filters, toggles visibility, then adds new markers. shapeByMarker and markerByShape
 * hold the same pairs in both directions and are changed together by addMarker, removeMarker and
 * clearData. show asks the manager to refresh the names, and hide deletes every marker.
 */
package ru.beltarel.agrohistory.frg.map.mapsurface

import android.util.Log

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor

import java.lang.ref.WeakReference

import kotlin.math.abs

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.frg.map.DrawableShape
import ru.beltarel.agrohistory.frg.map.IconGenerator
import ru.beltarel.agrohistory.frg.map.engine.MapManager
import ru.beltarel.agrohistory.frg.map.engine.MapMarker
import ru.beltarel.agrohistory.frg.map.engine.MapPolygonOptions
import ru.beltarel.agrohistory.frg.map.engine.MapProvider
import ru.beltarel.agrohistory.frg.map.engine.MarkersCollection
import ru.beltarel.agrohistory.obj.Cropfield
import ru.beltarel.agrohistory.obj.GardeningSection
import ru.beltarel.agrohistory.obj.GeoCoord
import ru.beltarel.agrohistory.obj.MapArea

/**
 * Mapsurface to keep field names.
 */
class MapsurfaceNames(
        manager: MapManager,
        map: WeakReference<MapProvider>,
        private val type: Int
) : Mapsurface(manager, map) {
        /**
         * Created in init from the map provider using !!, so building this surface after the
         * provider has been collected throws.
         */
        private var markersCollection: MarkersCollection

        private var fieldNamesVisible = false
        private val shapeByMarker = HashMap<MapMarker, DrawableShape>()
        private val markerByShape = HashMap<DrawableShape, MapMarker>()

        private val iconFactory = IconGenerator(AgrohistoryApp.mainActivity)

        /**
         * The collection name follows type, and any unlisted type value gets "UnknownNames". Note
         * that setFieldNamesVisible treats unlisted types as cropfields.
         */
        init {
                markersCollection = map.get()!!.getMarkersCollection(
                        when (type) {
                                NAME_TYPE_CROPFIELDS -> "CropfieldsNames"
                                NAME_TYPE_CADASTERS -> "CadastersNames"
                                NAME_TYPE_GARDENING_FIELDS -> "GardeningFieldsNames"
                                NAME_TYPE_GARDENING_SECTIONS -> "GardeningSectionsNames"
                                NAME_TYPE_GARDENING_ROWS -> "GardeningRowsNames"
                                else -> "UnknownNames"
                        }
                )
        }

        /**
         * Names are drawn as markers, so this surface builds no polygons.
         */
        override fun createPolygonOptions(shape: List<GeoCoord>): MapPolygonOptions? {
                return null
        }

        override fun getZIndex(): Float =
                Z_INDEX

        override fun clearData() {
                super.clearData()

                // Errors while clearing the collection are reported to Crashlytics and swallowed,
                // so both maps below are still emptied.
                try {
                        markersCollection.clear()
                } catch(e: Exception) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                        e.printStackTrace()
                }

                shapeByMarker.clear()
                markerByShape.clear()
        }

        override fun hide() {
                super.hide()
                // Because hide deletes every marker, the next show starts from nothing and relies
                // on manager.updateFieldNames to rebuild the labels.
                clearData()
        }

        override fun show() {
                valid = true
                super.show()
                manager.updateFieldNames()
        }

        fun setOnMarkerClickListener(listener: (MapMarker) -> Boolean) {
                markersCollection.setOnMarkerClickListener(listener)
        }

        /**
         * A label fits when the shape's bounding box, projected to screen pixels, is strictly
         * wider and taller than the rendered text. For example, a 120x40 px box fits 100x30 text
         * but not 100x40 text. The result is false when there are no boundaries or the map is
         * gone.
         */
        private fun nameFitsIntoShape(shape: DrawableShape): Boolean {
                val mapProvider = map.get() ?: return false

                return if (shape.totalBoundaries != null) {
                        val textSize = iconFactory.getTextSize(shape.title, shape.subtitle)

                        val northeast = mapProvider.coordinateToScreenLocation(shape.totalBoundaries!!.northeast)
                        val southwest = mapProvider.coordinateToScreenLocation(shape.totalBoundaries!!.southwest)
                        val width = abs(northeast.x - southwest.x)
                        val height = abs(northeast.y - southwest.y)
                        width > textSize.width && height > textSize.height
                } else {
                        false
                }
        }

        /**
         * Set whether to show field names or not.
         * @param fieldNamesVisible *true* = show; *false* = hide.
         */
        fun setFieldNamesVisible(fieldNamesVisible: Boolean) {
                val mapProvider = map.get()
                // Returns early when the map is gone, or when asked to hide while already hidden.
                // A show request repeats the whole pass on every call.
                if (mapProvider == null || (!fieldNamesVisible && !this.fieldNamesVisible)) return

                Log.i(TAG, "setFieldNamesVisible, value = $fieldNamesVisible")
                this.fieldNamesVisible = fieldNamesVisible
                val bounds = mapProvider.screenToBounds()
                // Only shapes in areas within the current screen bounds are considered, so labels
                // of shapes scrolled out of view fall into shapesToRemove.
                val areas: Collection<MapArea> = AgrohistoryApp.objectsCache.mapAreas.getAreasInBounds(bounds)
                val givenShapes: HashSet<DrawableShape> = HashSet()
                for (mapArea in areas) {
                        when (type) {
                                NAME_TYPE_CADASTERS -> givenShapes.addAll(mapArea.cadasters)
                                NAME_TYPE_GARDENING_FIELDS -> givenShapes.addAll(mapArea.gardeningFields)
                                NAME_TYPE_GARDENING_SECTIONS -> givenShapes.addAll(mapArea.gardeningSections)
                                NAME_TYPE_GARDENING_ROWS -> givenShapes.addAll(mapArea.gardeningRows)
                                else -> givenShapes.addAll(mapArea.cropfields)
                        }
                }
                // The keys view is copied into new sets before anything is removed. shapesToAdd is
                // given minus existing, and shapesToRemove is existing minus given. For example,
                // given {A,B} and existing {B,C} yields add {A} and remove {C}.
                val nameAlreadyInitiated = markerByShape.keys
                val shapesToAdd = HashSet(givenShapes)
                shapesToAdd.removeAll(nameAlreadyInitiated)
                val shapesToRemove = HashSet(nameAlreadyInitiated)
                shapesToRemove.removeAll(givenShapes)
                if (fieldNamesVisible) {
                        // Existing labels are rechecked against fit, the culture filter and
                        // single-field mode. This loop only adds to shapesToRemove, so
                        // markerByShape is not changed while it is iterated. An empty
                        // culturesFilter disables the culture checks.
                        for (shape in markerByShape.keys) {
                                if (!nameFitsIntoShape(shape)) {
                                        shapesToRemove.add(shape)
                                        continue
                                }
                                if(shape is Cropfield && manager.culturesFilter.isNotEmpty()
                                        && !manager.culturesFilter.contains(shape.cultureId)) {
                                        shapesToRemove.add(shape);
                                        continue;
                                }
                                if(shape is GardeningSection && manager.culturesFilter.isNotEmpty()
                                        && !manager.culturesFilter.contains(shape.prevalentVariety)) {
                                        shapesToRemove.add(shape);
                                        continue;
                                }

                                // In single-field mode, only the shape whose guid equals the
                                // current field's guid keeps its label.
                                if(manager.isSingleFieldMode && shape.guid != manager.currField?.guid)
                                        shapesToRemove.add(shape)
                        }
                }

                for (shape in shapesToRemove) {
                        removeMarker(shape)
                }

                // When hiding, the diff removals above still run, but the remaining markers are
                // only made invisible, not deleted.
                for(marker in shapeByMarker.keys)
                        marker.setVisibility(fieldNamesVisible);

                if (fieldNamesVisible) {
                        for (shape in shapesToAdd) {
                                if(nameFitsIntoShape(shape)) {
                                        // A new shape passes when the filter is empty, when it is
                                        // a Cropfield whose cultureId is in the filter, or when it
                                        // is a GardeningSection whose prevalentVariety is in the
                                        // filter. Any other shape type is skipped whenever the
                                        // filter is non-empty.
                                        if(manager.culturesFilter.isEmpty() || (shape is Cropfield && manager.culturesFilter.contains(shape.cultureId)) ||
                                                shape is GardeningSection && manager.culturesFilter.contains(shape.prevalentVariety)) {
                                                        if(manager.isSingleFieldMode && shape.guid != manager.currField?.guid)
                                                                continue;

                                                        addMarker(shape)
                                        }
                                }
                        }
                        Log.i(TAG, "Markers count: " + markerByShape.size)
                }
        }

        private fun addMarker(shape: DrawableShape?) {
                // Shapes without a title or title position get no marker. Such shapes land in
                // shapesToAdd again on every pass. The marker shows the shape's titleBitmap
                // centred on titlePosition.
                if (shape == null || shape.title.isEmpty() || shape.titlePosition == null) return
                markersCollection.createMarkerOptions().icon(shape.titleBitmap)
                        .position(GeoCoord.fromLatLng(shape.titlePosition!!))
                        .anchor(IconAnchor.CENTER)
                        .zIndex(getZIndex())
                        .let { options ->
                                markersCollection.addMarker(options)
                        }
                        .let { marker ->
                                shapeByMarker[marker] = shape
                                // Both maps are written together so each stays the inverse of the
                                // other.
                                markerByShape[shape] = marker
                        }
        }

        private fun removeMarker(shape: DrawableShape) {
                // Unknown shapes are ignored. The map entries are dropped before the collection
                // call, so an error there is logged and reported without stopping the caller's
                // loop.
                val marker = markerByShape[shape]
                if(marker != null) {
                        shapeByMarker.remove(marker)
                        markerByShape.remove(shape)
                        try {
                                markersCollection.removeMarker(marker)
                        } catch (e: Exception) {
                                e.printStackTrace()
                                FirebaseCrashlytics.getInstance().recordException(e)
                        }
                }
        }

        /**
         * The type constants are passed to the constructor and select both the collection name and
         * which MapArea list is read.
         */
        companion object {
                const val Z_INDEX = 30f
                const val NAME_TYPE_CROPFIELDS = 0
                const val NAME_TYPE_CADASTERS = 1
                const val NAME_TYPE_GARDENING_FIELDS = 2
                const val NAME_TYPE_GARDENING_SECTIONS = 3
                const val NAME_TYPE_GARDENING_ROWS = 4
                val TAG: String = MapsurfaceNames::class.java.simpleName
        }
}
