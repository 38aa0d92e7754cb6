/*
 * Draws farm machines on a map in one of two modes. In positions mode, each machine with a known
 * position gets a round photo marker in a clustered collection. In tracks mode, each track gets a
 * TrackLayer with a polyline, a machine marker at its last point and, on request, parking markers.
 * Every setter runs hide, then replaces the stored value, then calls show, which rebuilds all map
 * objects from the stored lists and rewires the click and info-window handlers. MachineRenderer
 * stops clusters from forming at maximum zoom by caching the zoom level each time the camera goes
 * idle.
 */
package ru.beltarel.agrohistory.frg.map.mapsurface

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.google.maps.android.ui.IconGenerator
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor

import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.coroutines.launch

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.CircleBubbleTransformation
import ru.beltarel.agrohistory.databinding.MachineInfoWindowBinding
import ru.beltarel.agrohistory.databinding.ParkingMarkerBinding
import ru.beltarel.agrohistory.frg.map.MapFragmentAdv
import ru.beltarel.agrohistory.frg.map.engine.MapManager
import ru.beltarel.agrohistory.frg.map.engine.MapPolygonOptions
import ru.beltarel.agrohistory.frg.map.engine.MapPolyline
import ru.beltarel.agrohistory.frg.map.engine.MapProvider
import ru.beltarel.agrohistory.frg.map.engine.MarkersCollection
import ru.beltarel.agrohistory.frg.map.engine.google.CommonClusterItem
import ru.beltarel.agrohistory.obj.GeoCoord
import ru.beltarel.agrohistory.obj.Machine
import ru.beltarel.agrohistory.obj.MachineWithPosition
import ru.beltarel.agrohistory.obj.Track
import ru.beltarel.agrohistory.obj.TrackPoint
import ru.beltarel.agrohistory.util.mapObjectsPadding
import ru.beltarel.agrohistory.util.toTimeString

class MapsurfaceTrack(
	manager: MapManager,
	map: WeakReference<MapProvider>,
	private val mode: TrackSurfaceMode
) : Mapsurface(manager, map) {

	companion object {
		val TAG: String = MapsurfaceTrack::class.java.simpleName
		const val Z_INDEX = 40f
	}

	/**
	 * Taken at construction with !!, so the map provider must still be alive then. Machine markers
	 * from both modes share this collection and are keyed by machine id.
	 */
	private val clusteredCollection = this.map.get()!!.getMarkersCollection("Machines", true)
	private val trackLayersList = TrackLayersList()
	/**
	 * Read both when show registers the click listener and when a TrackLayer sets its polyline's
	 * clickable flag, so a change only takes effect after a rebuild.
	 */
	private var tracksClickable = true
	private var machinesWithPosition: List<MachineWithPosition> = emptyList()
	private var tracks: List<Track> = emptyList()

	enum class TrackSurfaceMode { MODE_SHOW_TRACKS, MODE_SHOW_POSITIONS }

	override fun getZIndex(): Float = Z_INDEX
	/**
	 * The bounds cover only machines whose position is non-null. For example, with two machines of
	 * which one has no position, the result is a zero-size box at the other machine. With no
	 * positions at all it returns null.
	 */
	fun setMachines(machines: List<MachineWithPosition>): LatLngBounds? {
		hide()
		machinesWithPosition = machines
		show()
		var hasValidPositions = false
		val boundsBuilder = LatLngBounds.builder()

		machinesWithPosition.forEach {
			if (it.position != null) {
				val point = LatLng(it.position.lat, it.position.lng)
				boundsBuilder.include(point)
				hasValidPositions = true
			}

		}
		if (hasValidPositions) return boundsBuilder.build()
		return null
	}

	/**
	 * The bounds are read after show, because show is what fills trackLayersList. In positions
	 * mode that list stays empty after hide, so the result is null.
	 */
	fun setTracks(tracks: List<Track>): LatLngBounds? {
		hide()
		this.tracks = tracks
		show()
		return trackLayersList.getTracksBounds()
	}

	fun setTracksClickable(isClickable: Boolean) {
		hide()
		tracksClickable = isClickable
		show()
	}

	/**
	 * Only recolours the polylines that exist now; layers built later start blue anyway.
	 */
	fun resetTracksColors() {
		trackLayersList.list.forEach {
			it.setTrackColor(Color.BLUE)
		}
	}

	/**
	 * Runs in the fragment's view lifecycle scope; if the fragment reference has been cleared,
	 * nothing is done.
	 */
	fun displayParkings() {
		manager.mapFragment.get()?.viewLifecycleOwner?.lifecycleScope?.launch {
			trackLayersList.list.forEach {
				it.displayParkings()
			}
		}
	}

	fun hideParkings() {
		manager.mapFragment.get()?.viewLifecycleOwner?.lifecycleScope?.launch {
			trackLayersList.list.forEach {
				it.hideParkings()
			}
		}
	}

	/**
	 * Unlike hide, this also drops the stored lists, so a later show draws nothing.
	 */
	override fun clearData() {
		super.clearData()
		try {
			clusteredCollection.clear()
			trackLayersList.clear()
			tracks = emptyList()
			machinesWithPosition = emptyList()
		} catch (e: Exception) {
			FirebaseCrashlytics.getInstance().recordException(e)
			e.printStackTrace()
		}
	}

	override fun hide() {
		super.hide()
		try {
			clusteredCollection.clear()
			trackLayersList.clear()
		} catch (e: Exception) {
			FirebaseCrashlytics.getInstance().recordException(e)
			e.printStackTrace()
		}
	}

	override fun show() {
		valid = true
		super.show()
		// In positions mode the listener returns false, leaving default marker handling. In tracks
		// mode it matches the marker id to a layer's machine id, animates the camera to that
		// track's bounds and consumes the click. It returns false when no layer or no bounds is
		// found.
		if (tracksClickable) {
			clusteredCollection.setOnClusterMarkerClickListener { markerEntityId ->
				if (mode == TrackSurfaceMode.MODE_SHOW_POSITIONS) return@setOnClusterMarkerClickListener false

				val clickedLayer = trackLayersList.list.firstOrNull {
					it.track.machine.id == markerEntityId
				}
				val bounds = clickedLayer?.bounds
				if (bounds != null) {
					map.get()?.animateCamera(bounds, mapObjectsPadding)
					return@setOnClusterMarkerClickListener true
				} else {
					return@setOnClusterMarkerClickListener false
				}
			}
		}

		// A fresh view is inflated on each request. It returns null when no machine in
		// machinesWithPosition has the marker's id, which is always the case in tracks mode after
		// setTracks alone.
		clusteredCollection.setInfoWindowViewProvider {
			val binding = MachineInfoWindowBinding.inflate(LayoutInflater.from(AgrohistoryApp.mainActivity))
			val machine = machinesWithPosition.firstOrNull {m ->
				m.machine.id == it.id
			}
			if (machine != null) {
				try {
					// A failed photo load is only printed, so the text fields are still filled.
					binding.imgMachineInfoIcon.setImageURI(machine.machine.photo?.absoluteSourceFileUri)
				} catch (e: Exception) {
					e.printStackTrace()
				}
				binding.tvMachineInfoManufacturer.text = machine.machine.manufacturer
				binding.tvMachineInfoModel.text = machine.machine.model
				binding.tvMachineInfoNumber.text = machine.machine.number
				val formatter = SimpleDateFormat(AgrohistoryApp.getStringRes(R.string.date_time_format_secs), Locale.getDefault())
				val lastPositionStr = if (machine.position != null) formatter.format(machine.position.timestamp) else "?"
				binding.tvMachineInfoLastPosition.text = lastPositionStr
				binding.root
			} else null
		}

		if (mode == TrackSurfaceMode.MODE_SHOW_POSITIONS) {
			machinesWithPosition.forEach { m ->
				if (m.position != null) addMachineMarker(m.machine, GeoCoord(m.position.lat, m.position.lng))
			}
		}

		if (mode == TrackSurfaceMode.MODE_SHOW_TRACKS) {
			// Clearing again keeps a direct call to show from stacking duplicate polylines on top
			// of earlier ones.
			trackLayersList.clear()
			tracks.forEach {
				trackLayersList.append(map, it)
			}
		}
	}

	/**
	 * The marker appears asynchronously, once Glide delivers the circle-cropped bitmap. If the
	 * fragment is gone or the load fails, no marker is added.
	 */
	private fun addMachineMarker(machine: Machine, point: GeoCoord) {
		val fragment = manager.mapFragment.get() ?: return
		Glide.with(fragment)
			.asBitmap()
			.load(machine.photo?.absoluteSourceFileUri)
			.transform(CircleBubbleTransformation())
			.into(object : CustomTarget<Bitmap>() {
				override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
					// The id is set to the machine id so the click listener, the info window and
					// TrackLayer.clear can find this marker again.
					clusteredCollection.addClusterMarker(
						clusteredCollection.createMarkerOptions()
						.position(point)
						.icon(resource)
						.zIndex(getZIndex().toDouble())
						.anchor(IconAnchor.BOTTOM)
						.id(machine.id)
					)
				}

				override fun onLoadCleared(placeholder: Drawable?) { }
			})
	}

	override fun createPolygonOptions(shape: List<GeoCoord>): MapPolygonOptions? { return null }
	fun onCameraIdle() { }

	private inner class TrackLayersList {
		val list: MutableList<TrackLayer> = mutableListOf()
		fun clear() {
			list.forEach {
				it.clear()
			}
			list.clear()
		}

		fun append(map: WeakReference<MapProvider>, track: Track) {
			list.add(TrackLayer(map, track))
		}

		/**
		 * Builds a union by including each layer's two corners. For example, tracks with boxes
		 * (10,20)-(11,21) and (12,22)-(13,23) give (10,20)-(13,23).
		 */
		fun getTracksBounds(): LatLngBounds? {
			val boundsBuilder = LatLngBounds.builder()
			list.forEach {
				val bounds = it.bounds
				if (bounds != null) {
					boundsBuilder.include(bounds.northeast)
					boundsBuilder.include(bounds.southwest)
				}
			}
			// build() throws when nothing was included
			return try {
				boundsBuilder.build()
			} catch (e: Exception) {
				null
			}
		}
	}

	/**
	 * An inner class, so it shares the outer clusteredCollection, tracksClickable and
	 * addMachineMarker.
	 */
	private inner class TrackLayer(
		private val map: WeakReference<MapProvider>,
		var track: Track
	) {
		val parkingMarkers: MarkersCollection
		var trackPolyline: MapPolyline? = null

		init {
			parkingMarkers = map.get()!!.getMarkersCollection("${track.txtLabel}_parkings")
			var lastPt: TrackPoint? = null
			val distinctPoints = mutableListOf<GeoCoord>()
			// Only adjacent repeats are collapsed: A,A,B,A becomes A,B,A.
			track.points.forEach { trackPoint ->
				if (lastPt == null || lastPt!!.lat != trackPoint.lat || lastPt!!.lng != trackPoint.lng) {
					distinctPoints.add(GeoCoord(trackPoint.lat, trackPoint.lng))
					lastPt = trackPoint
				}
			}
			if (distinctPoints.isNotEmpty()) {
				// The machine marker is placed at the last raw point, which has the same
				// coordinates as the last distinct point.
				addTrackMarkers(track.points.last())
				this.map.get()?.let { provider ->
					trackPolyline = provider.addPolyline(
						provider.createPolylineOptions()
						.addAll(distinctPoints)
						.color(Color.BLUE)
						.width(3.0)
						.zIndex(Z_INDEX.toDouble())
						.clickable(tracksClickable)
					)
				}
				// Stores the track on the polyline so it can be read back from that object.
				trackPolyline?.tag =  track
			}
		}

		fun setTrackColor(color: Int) {
			trackPolyline?.setColor(color)
		}

		/**
		 * Removes all three things a layer owns: parking markers, the polyline and the machine
		 * marker, found by machine id.
		 */
		fun clear() {
			hideParkings()
			if (trackPolyline != null) map.get()?.removePolyline(trackPolyline!!)
			clusteredCollection.removeClusterMarker(track.machine.id)
		}

		private fun addTrackMarkers(trackPoint: TrackPoint) {
			addMachineMarker(track.machine, GeoCoord(trackPoint.lat, trackPoint.lng))
		}

		val bounds: LatLngBounds?
			get() = track.bounds

		fun displayParkings() {
			// Clearing first keeps repeated calls from duplicating the parking markers.
			hideParkings()
			// Locks on the same collection as hideParkings, so adding and clearing do not
			// interleave.
			synchronized(parkingMarkers) {
				track.parkings.forEach { parking ->
					val context = (manager.mapFragment.get() as? MapFragmentAdv)?.context
					if (context != null) {
						val iconFactory = IconGenerator(context)
						val binding = ParkingMarkerBinding.inflate(LayoutInflater.from(context))
						// Hours are total hours and minutes are the remainder; a 65-minute parking
						// gives "01:05" followed by its start time in brackets.
						binding.parkingTitle.text = "%02d:%02d (%s)".format(parking.duration.toHours(), parking.duration.toMinutesPart(), parking.startTime.toTimeString())
						iconFactory.setContentView(binding.root)

						//	Рисуем парковку
						val parkingIcon = iconFactory.makeIcon()
						// Raised 5 above Z_INDEX so parkings draw over the track polyline.
						parkingMarkers.addMarker(parkingMarkers.createMarkerOptions()
							.position(GeoCoord(parking.lat, parking.lng))
							.icon(parkingIcon)
							.zIndex(Z_INDEX + 5.0)
							.anchor(IconAnchor.BOTTOM))
					}
				}
			}
		}

		fun hideParkings() {
			synchronized(parkingMarkers) {
				parkingMarkers.clear()
			}
		}
	}

	/**
	 * Both callbacks return null, so the map's default info window is used.
	 */
	private inner class MachineInfoWindowAdapter: GoogleMap.InfoWindowAdapter {
		override fun getInfoContents(marker: Marker): View? { return null }
		override fun getInfoWindow(marker: Marker): View? { return null }

		/**
		 * Every text view lookup is null-checked, so a layout missing one of these ids leaves that
		 * field unset.
		 */
		private fun render(machine: MachineWithPosition, view: View) {
			val imgIcon = view.findViewById<ImageView>(R.id.imgMachineInfoIcon)
			try {
				imgIcon.setImageURI(machine.machine.photo?.absoluteSourceFileUri)
			} catch (e: Exception) {
				e.printStackTrace()
			}

			val tvManufacturer = view.findViewById<TextView>(R.id.tvMachineInfoManufacturer)
			tvManufacturer?.text = machine.machine.manufacturer

			val tvModel = view.findViewById<TextView>(R.id.tvMachineInfoModel)
			tvModel?.text = machine.machine.model

			val tvNumber = view.findViewById<TextView>(R.id.tvMachineInfoNumber)
			tvNumber?.text = machine.machine.number

			val formatter = SimpleDateFormat(AgrohistoryApp.getStringRes(R.string.date_time_format_secs), Locale.getDefault())
			val lastPositionStr = if (machine.position != null) formatter.format(machine.position.timestamp) else "?"
			val tvLastPosition = view.findViewById<TextView>(R.id.tvMachineInfoLastPosition)
			tvLastPosition?.text = lastPositionStr
		}
	}

	/**
	 * Draws clusters only when the base renderer wants to and the zoom is below the map's maximum,
	 * so at full zoom every item is drawn separately.
	 */
	class MachineRenderer(
		context: Context,
		private val map: GoogleMap,
		clusterManager: ClusterManager<CommonClusterItem>
	) : DefaultClusterRenderer<CommonClusterItem>(context, map, clusterManager), GoogleMap.OnCameraIdleListener {
		private val maxZoomLevel = map.maxZoomLevel
		/**
		 * Cached and refreshed only in onCameraIdle, so clustering follows zoom only while this
		 * renderer is registered as the camera-idle listener.
		 */
		private var currentZoomLevel = map.cameraPosition.zoom

		override fun shouldRenderAsCluster(cluster: Cluster<CommonClusterItem>): Boolean {
			return super.shouldRenderAsCluster(cluster) && currentZoomLevel < maxZoomLevel
		}

		/**
		 * An empty override skips the base class's own setup of each item's marker options.
		 */
		override fun onBeforeClusterItemRendered(
			item: CommonClusterItem,
			markerOptions: MarkerOptions
		) {
		}

		override fun onCameraIdle() {
			currentZoomLevel = map.cameraPosition.zoom
		}
	}
}
