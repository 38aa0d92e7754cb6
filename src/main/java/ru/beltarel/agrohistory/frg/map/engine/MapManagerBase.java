/*
 * Holds the map-wide state behind MapManager and routes map events to the current mode and layers.
 * MapFragmentAdv supplies the fragment and then the loaded map through setMap. setMap wires the
 * camera, location-button and click listeners, rebuilds the layers from the user's settings, and
 * then applies a pending state or starts or resumes the mode. A mode changes through doChangeMode,
 * but it starts only in activateMode, once both the map and the fragment's view exist. getState
 * and restoreMapState turn the mode, field and camera into a MapState and back, whether through
 * the saved Bundle or pendingState. Taps go to the distance layer, the mode's click handler or the
 * field dialog. Location comes from the activity's fused location client and can drive a following
 * camera and an arrow layer.
 */
package ru.beltarel.agrohistory.frg.map.engine;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.widget.PopupMenu;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.data.Layer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import ru.beltarel.agrohistory.AgrohistoryApp;
import ru.beltarel.agrohistory.MainActivity;
import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.frg.cropfield.CropfieldDialog;
import ru.beltarel.agrohistory.frg.fitoanalyze.FitAnAddFragment;
import ru.beltarel.agrohistory.frg.inventory.WriteoffAddFragment;
import ru.beltarel.agrohistory.frg.map.DrawableShape;
import ru.beltarel.agrohistory.frg.map.IconGenerator;
import ru.beltarel.agrohistory.frg.map.MapFragmentAdv;
import ru.beltarel.agrohistory.frg.map.MapState;
import ru.beltarel.agrohistory.frg.map.SamplingsDrawer;
import ru.beltarel.agrohistory.frg.map.mapmode.MapMode;
import ru.beltarel.agrohistory.frg.map.mapmode.MapModeCropPiles;
import ru.beltarel.agrohistory.frg.map.mapmode.MapModeFitanGroups;
import ru.beltarel.agrohistory.frg.map.mapmode.MapModeFitans;
import ru.beltarel.agrohistory.frg.map.mapmode.MapModePickField;
import ru.beltarel.agrohistory.frg.map.mapmode.MapModeStock;
import ru.beltarel.agrohistory.frg.map.mapmode.MapModeTasks;
import ru.beltarel.agrohistory.frg.map.mapmode.MapModeTrack;
import ru.beltarel.agrohistory.frg.map.mapmode.MapmodeCadaster;
import ru.beltarel.agrohistory.frg.map.mapmode.MapmodePickLocation;
import ru.beltarel.agrohistory.frg.map.mapmode.MapmodeRegular;
import ru.beltarel.agrohistory.frg.map.mapmode.MapmodeSampling;
import ru.beltarel.agrohistory.frg.map.mapmode.MapmodeSelectArea;
import ru.beltarel.agrohistory.frg.map.mapmode.MapmodeShowField;
import ru.beltarel.agrohistory.frg.map.mapsurface.Mapsurface;
import ru.beltarel.agrohistory.frg.map.mapsurface.MapsurfaceCadaster;
import ru.beltarel.agrohistory.frg.map.mapsurface.MapsurfaceCropPiles;
import ru.beltarel.agrohistory.frg.map.mapsurface.MapsurfaceCropfield;
import ru.beltarel.agrohistory.frg.map.mapsurface.MapsurfaceCustom;
import ru.beltarel.agrohistory.frg.map.mapsurface.MapsurfaceDistance;
import ru.beltarel.agrohistory.frg.map.mapsurface.MapsurfaceFitanGroups;
import ru.beltarel.agrohistory.frg.map.mapsurface.MapsurfaceFitanTasks;
import ru.beltarel.agrohistory.frg.map.mapsurface.MapsurfaceFitans;
import ru.beltarel.agrohistory.frg.map.mapsurface.MapsurfaceGardeningField;
import ru.beltarel.agrohistory.frg.map.mapsurface.MapsurfaceGardeningRow;
import ru.beltarel.agrohistory.frg.map.mapsurface.MapsurfaceGardeningSection;
import ru.beltarel.agrohistory.frg.map.mapsurface.MapsurfaceGeotiff;
import ru.beltarel.agrohistory.frg.map.mapsurface.MapsurfaceGroundInspections;
import ru.beltarel.agrohistory.frg.map.mapsurface.MapsurfaceNames;
import ru.beltarel.agrohistory.frg.map.mapsurface.MapsurfaceNavigation;
import ru.beltarel.agrohistory.frg.map.mapsurface.MapsurfaceSelectArea;
import ru.beltarel.agrohistory.frg.map.mapsurface.MapsurfaceStocks;
import ru.beltarel.agrohistory.frg.map.mapsurface.MapsurfaceTrack;
import ru.beltarel.agrohistory.obj.Cropfield;
import ru.beltarel.agrohistory.obj.CustomMapLayer;
import ru.beltarel.agrohistory.obj.Fitoanalyze;
import ru.beltarel.agrohistory.obj.GardeningSection;
import ru.beltarel.agrohistory.obj.GeoCoord;
import ru.beltarel.agrohistory.obj.MapArea;
import ru.beltarel.agrohistory.obj.Writeoff;
import ru.beltarel.agrohistory.util.MapObjectsPaddingKt;
import ru.beltarel.agrohistory.util.U;

/**
 * The body of MapManager (the app-wide map centre, AgrohistoryApp.mapManager), in Java so that its
 * getters are read both as getX() and as properties by the callers. It holds the engine's map and
 * the map fragment, the current map mode, the layers (Mapsurface) over the map, the filters and
 * the single-field mode, camera and click handling and the location.
 */
public abstract class MapManagerBase
{
    /**
     * Bundle key that the constructor reads and saveState writes.
     */
    private static final String STATE_KEY = "map_manager_state";

    /**
     * Held weakly: once the map is collected, provider() returns null and every call that needs
     * the map does nothing.
     */
    private WeakReference<MapProvider> map;
    /**
     * Starts as an empty reference, so mapFragment.get() gives null rather than failing before
     * setMapFragmentAdv.
     */
    private WeakReference<MapFragmentAdv> mapFragment = new WeakReference<>(null);
    /**
     * Built on first use by getIconFactory.
     */
    private IconGenerator iconFactory;

    /**
     * Field last chosen; single-field mode, the add-object menu and getState read it.
     */
    private DrawableShape currField;
    private boolean singleFieldMode = false;
    /**
     * Empty means no filter: findShapeAt checks the filter only when the list has entries.
     */
    private List<String> culturesFilter = Collections.emptyList();
    /**
     * Default visibility of field colours; also the default argument of a new field layer.
     */
    private boolean fieldsColorVisibility = true;
    /** Surroundings are drawn instead of the fields at and below this zoom. */
    private final int surroundingsStartZoom = 9;

    /**
     * At most one surface per type; addLayer returns the existing one. EnumMap iterates in enum
     * order.
     */
    private final Map<Mapsurface.Type, Mapsurface> layers = new EnumMap<>(Mapsurface.Type.class);
    /**
     * Keyed by the layer file path, so adding the same file again replaces its surface.
     */
    private final Map<String, MapsurfaceCustom> customLayers = new HashMap<>();

    private MapMode mapmode;
    /**
     * True once mapmode.initialize ran. Cancel, update, camera idle, location and menu calls reach
     * only an initialized mode.
     */
    private boolean modeInitialized = false;
    /** State to apply once the map is loaded (from the saved instance state or rememberCurrentState). */
    private MapState pendingState;
    /**
     * Read by restoreRegularMapState to return to the regular map with its last camera.
     */
    public MapState lastRegularState;

    /**
     * Callback currently registered with the fragment for following; it is stopped before being
     * replaced.
     */
    public LocationCallback followMyLocationCallback;
    private boolean navigationMode = false;
    /**
     * Latest fix seen while following; findMyLocation falls back to it.
     */
    private Location lastLocation;

    /**
     * Its Boolean result is not read here.
     */
    private Function2<? super DrawableShape, ? super LatLng, Boolean> onFieldClick;

    protected MapManagerBase(Bundle savedState)
    {
        // savedState is null on a fresh start; then the first map starts in the regular mode.
        if (savedState != null)
            pendingState = savedState.getParcelable(STATE_KEY);
        // MapFragmentAdv hands the samplings drawer its view as it starts, before any sampling mode ran
        if (AgrohistoryApp.getSamplingsDrawer() == null)
            AgrohistoryApp.setSamplingsDrawer(new SamplingsDrawer());
    }

    /**
     * Each concrete subclass must extend MapManager, or this cast throws ClassCastException;
     * layers, modes and listeners take a MapManager.
     */
    private MapManager self()
    {
        return (MapManager) this;
    }

    private MapProvider provider()
    {
        // Null before the first setMap, after clearMapReference and after the map is collected.
        return map == null ? null : map.get();
    }

    // ---- wiring ----

    public WeakReference<MapProvider> getMap()
    {
        return map;
    }

    /** Called by MapFragmentAdv once the engine's map has loaded. */
    public void setMap(WeakReference<MapProvider> map)
    {
        // The reference is kept even when its map is already gone; then nothing is wired.
        this.map = map;
        MapProvider mp = provider();
        if (mp == null) return;

        mp.setOnCameraIdleListener(new MapManagerCameraIdleAction(self()));
        mp.setOnMyLocationButtonClickListener(new MapManagerMyLocationAction(true, self()));
        // The map's own location dot stays off while the navigation arrow is used.
        setMyLocationEnabled(!navigationModeEnabled());

        // the surfaces belong to the map they were made on: make them again on the new one
        layers.clear();
        // Custom layers are not rebuilt by restoreLayers; they stay off until addLayer(Layer,
        // CustomMapLayer) is called again.
        customLayers.clear();
        restoreLayers();
        setupMapClickable();
        // the map's objects are loaded with the first map of a user (MainActivity.tryReload loads them again after a
        // sync or a year change)
        MainActivity ma = AgrohistoryApp.getMainActivity();
        // Gardening users need the sections list and other users the fields list; if it is not
        // loaded yet, the activity loads it.
        if (ma != null && !(AgrohistoryApp.isGardening() ? AgrohistoryApp.getObjectsCache().gardeningSectionsListLoaded()
                : AgrohistoryApp.getObjectsCache().cropfieldListLoaded()))
            ma.tryReload(false);

        if (pendingState != null)
        {
            MapState state = pendingState;
            // Cleared before use so the state is applied only once, even if a later map loads.
            pendingState = null;
            // true: the map is shown, so the saved camera is restored too.
            restoreMapState(state, true);
        }
        else if (mapmode == null)
            doChangeMode(new MapmodeRegular());
        else
            activateMode();
    }

    public WeakReference<MapFragmentAdv> getMapFragment()
    {
        return mapFragment;
    }

    public void setMapFragmentAdv(WeakReference<MapFragmentAdv> mapFragment)
    {
        // activateMode waits until this fragment has a view.
        this.mapFragment = mapFragment;
    }

    public void clearMapReference()
    {
        // Surfaces are dropped without hide, and the mode is kept, so the next setMap resumes it
        // on a new map.
        map = null;
        layers.clear();
        customLayers.clear();
    }

    public IconGenerator getIconFactory()
    {
        if (iconFactory == null)
            iconFactory = new IconGenerator(AgrohistoryApp.getContext());
        return iconFactory;
    }

    // ---- fields and filters ----

    public DrawableShape getCurrField()
    {
        return currField;
    }

    public void setCurrField(DrawableShape currField)
    {
        // Unlike setSingleField, nothing is redrawn here.
        this.currField = currField;
    }

    public boolean isSingleFieldMode()
    {
        return singleFieldMode;
    }

    /** Shows only the given field (null: all fields again) and focuses the camera on it. */
    public void setSingleField(DrawableShape shape)
    {
        currField = shape;
        // Both fields change before the redraw; null leaves currField null and single-field mode
        // off.
        singleFieldMode = shape != null;
        redrawShapes();
        // Clearing the single field leaves the camera where it is.
        if (shape != null) focusToShape(shape);
    }

    public void clearShowField()
    {
        setSingleField(null);
    }

    public List<String> getCulturesFilter()
    {
        return culturesFilter;
    }

    public void applyFilters(List<String> cultures)
    {
        // Copied, so later changes to the caller's list do not reach the filter.
        culturesFilter = new ArrayList<>(cultures);
        redrawShapes();
    }

    public void clearFilters()
    {
        culturesFilter = Collections.emptyList();
        redrawShapes();
    }

    public boolean getFieldsColorVisibility()
    {
        return fieldsColorVisibility;
    }

    public void setFieldsColorVisibility(boolean visible)
    {
        fieldsColorVisibility = visible;
        // The flag is kept even with no field layer; a field layer added later gets it as its
        // default argument. Only the crop-field surface is updated.
        Mapsurface layer = getLayer(Mapsurface.Type.MAP_LAYER_FIELD);
        if (layer instanceof MapsurfaceCropfield)
            ((MapsurfaceCropfield) layer).setCropfieldsColorVisibility(visible);
    }

    public int getSurroundingsStartZoom()
    {
        return surroundingsStartZoom;
    }

    // tiles drawn in memory depend on the filter and the single field: drop the shown ones
    private void redrawShapes()
    {
        // Only field and gardening-section layers drop their data; the other layers keep theirs.
        for (Mapsurface.Type type : Arrays.asList(Mapsurface.Type.MAP_LAYER_FIELD, Mapsurface.Type.MAP_LAYER_GARDENING_SECTION))
        {
            Mapsurface layer = getLayer(type);
            if (layer != null) layer.clearData();
        }
        updateFieldNames();
    }

    // ---- layers ----

    private static Object arg(Object[] args, int index, Object def)
    {
        // Falls back to def when args is null, too short, or holds null at that index. For
        // addLayer(MAP_LAYER_FITANS, list), index 1 is missing, so the flag is false.
        return args != null && args.length > index && args[index] != null ? args[index] : def;
    }

    /**
     * Creates the layer of the given type on the map and shows it; a layer already there is kept
     * and returned. args are the layer's own constructor arguments.
     */
    @SuppressWarnings("unchecked")
    public Mapsurface addLayer(Mapsurface.Type type, Object... args)
    {
        Mapsurface layer = layers.get(type);
        // An existing layer is returned as it is; the new args are then ignored.
        if (layer != null) return layer;
        // Without a map no layer is made and null is returned.
        if (provider() == null) return null;
        WeakReference<MapProvider> m = map;
        MapManager mm = self();
        switch (type)
        {
            case MAP_LAYER_FIELD:
                // Arguments are cast to the constructor's types; an argument of another type
                // throws ClassCastException.
                layer = new MapsurfaceCropfield(mm, m, (Boolean) arg(args, 0, fieldsColorVisibility),
                        (Integer) arg(args, 1, surroundingsStartZoom));
                break;
            case MAP_LAYER_CADASTER:
                layer = new MapsurfaceCadaster(mm, m);
                break;
            case MAP_LAYER_GARDENING_FIELD:
                layer = new MapsurfaceGardeningField(mm, m);
                break;
            case MAP_LAYER_GARDENING_SECTION:
                layer = new MapsurfaceGardeningSection(mm, m);
                break;
            case MAP_LAYER_GARDENING_ROW:
                layer = new MapsurfaceGardeningRow(mm, m);
                break;
            case MAP_LAYER_GEOTIFF:
                layer = new MapsurfaceGeotiff(mm, m, false);
                break;
            case MAP_LAYER_GEOTIFF_AHO:
                layer = new MapsurfaceGeotiff(mm, m, true);
                break;
            case MAP_LAYER_DISTANCE:
                layer = new MapsurfaceDistance(mm, m, (MapsurfaceDistance.Mode) arg(args, 0, MapsurfaceDistance.Mode.MODE_DISTANCE));
                break;
            case MAP_LAYER_FIELD_NAMES:
                layer = new MapsurfaceNames(mm, m, MapsurfaceNames.NAME_TYPE_CROPFIELDS);
                break;
            case MAP_LAYER_CADASTER_NAMES:
                layer = new MapsurfaceNames(mm, m, MapsurfaceNames.NAME_TYPE_CADASTERS);
                break;
            case MAP_LAYER_GARDENING_FIELD_NAMES:
                layer = new MapsurfaceNames(mm, m, MapsurfaceNames.NAME_TYPE_GARDENING_FIELDS);
                break;
            case MAP_LAYER_GARDENING_SECTION_NAMES:
                layer = new MapsurfaceNames(mm, m, MapsurfaceNames.NAME_TYPE_GARDENING_SECTIONS);
                break;
            case MAP_LAYER_GARDENING_ROW_NAMES:
                layer = new MapsurfaceNames(mm, m, MapsurfaceNames.NAME_TYPE_GARDENING_ROWS);
                break;
            case MAP_LAYER_CROP_PILES:
                layer = new MapsurfaceCropPiles(mm, m, (List) arg(args, 0, Collections.emptyList()));
                break;
            case MAP_LAYER_TRACKS:
                layer = new MapsurfaceTrack(mm, m, (MapsurfaceTrack.TrackSurfaceMode) arg(args, 0, MapsurfaceTrack.TrackSurfaceMode.MODE_SHOW_TRACKS));
                break;
            case MAP_LAYER_FITAN_GROUPS:
                layer = new MapsurfaceFitanGroups(mm, m, (List) arg(args, 0, Collections.emptyList()));
                break;
            case MAP_LAYER_FITANS:
                layer = new MapsurfaceFitans(mm, m, (List) arg(args, 0, Collections.emptyList()), (Boolean) arg(args, 1, false));
                break;
            case MAP_LAYER_SELECT_AREA:
                layer = new MapsurfaceSelectArea(mm, m);
                break;
            case MAP_LAYER_GROUND_INSPECTIONS:
                layer = new MapsurfaceGroundInspections(mm, m);
                break;
            case MAP_LAYER_FITAN_TASKS:
                layer = new MapsurfaceFitanTasks(mm, m, (List) arg(args, 0, Collections.emptyList()));
                break;
            case MAP_LAYER_NAVIGATION:
                // The position is read from args[0] directly, with no default; the arrow starts
                // there.
                layer = new MapsurfaceNavigation(mm, m, (GeoCoord) args[0]);
                break;
            case MAP_LAYER_STOCK:
                layer = new MapsurfaceStocks(mm, m, (List) arg(args, 0, Collections.emptyList()));
                break;
        }
        // A type with no case here yields null, and nothing is stored.
        if (layer == null) return null;
        // Stored before show, so hasLayer and getLayer already see it while it shows.
        layers.put(type, layer);
        layer.show();
        return layer;
    }

    /** Shows a custom KML/GeoJSON layer (Google maps only); null (a file that failed to load) adds nothing. */
    public void addLayer(Layer layer, CustomMapLayer layerInfo)
    {
        if (layer == null || provider() == null) return;
        // A surface for the same file path is hidden first and then replaced.
        removeLayer(layerInfo);
        MapsurfaceCustom surface = new MapsurfaceCustom(self(), map, layer, layerInfo);
        customLayers.put(layerInfo.getPath(), surface);
        surface.show();
    }

    public void removeLayer(Mapsurface.Type type)
    {
        // Removed from the map first; for an absent type nothing else happens.
        Mapsurface layer = layers.remove(type);
        if (layer == null) return;
        layer.hide();
        layer.clearData();
    }

    public void removeLayer(CustomMapLayer layerInfo)
    {
        MapsurfaceCustom layer = customLayers.remove(layerInfo.getPath());
        // Custom surfaces are hidden only; unlike the built-in layers, their data is not cleared.
        if (layer != null) layer.hide();
    }

    public boolean hasLayer(Mapsurface.Type type)
    {
        return layers.containsKey(type);
    }

    public Mapsurface getLayer(Mapsurface.Type type)
    {
        return layers.get(type);
    }

    /** Brings the name labels of the shown layers in line with the camera, filters and single field. */
    public void updateFieldNames()
    {
        // Iterates over a copy, so changes to the layers made during the calls do not break the
        // loop. Only visible name layers are refreshed.
        for (Mapsurface layer : new ArrayList<>(layers.values()))
            if (layer instanceof MapsurfaceNames && layer.isVisible())
                ((MapsurfaceNames) layer).setFieldNamesVisible(true);
    }

    /** Fields changed: their tiles are drawn again. */
    public void invalidateCropfields()
    {
        // The cached bitmaps of the active kind of shape are deleted first, so the redraw renders
        // them again.
        if (AgrohistoryApp.isGardening())
            GardeningSection.Companion.deleteBitmaps();
        else
            Cropfield.Companion.deleteBitmaps();
        redrawShapes();
    }

    // the layers the user keeps on (user settings, as MapTypeDialog writes them)
    private void restoreLayers()
    {
        // With no current user no layer is shown.
        if (!AgrohistoryApp.Companion.currentUserIsSet()) return;
        if (AgrohistoryApp.isGardening())
        {
            // Fields and sections are on by default, rows off.
            restoreLayer("show_gardening_field", true, Mapsurface.Type.MAP_LAYER_GARDENING_FIELD, Mapsurface.Type.MAP_LAYER_GARDENING_FIELD_NAMES);
            restoreLayer("show_gardening_section", true, Mapsurface.Type.MAP_LAYER_GARDENING_SECTION, Mapsurface.Type.MAP_LAYER_GARDENING_SECTION_NAMES);
            restoreLayer("show_gardening_row", false, Mapsurface.Type.MAP_LAYER_GARDENING_ROW, Mapsurface.Type.MAP_LAYER_GARDENING_ROW_NAMES);
        }
        else
        {
            restoreLayer("show_field", true, Mapsurface.Type.MAP_LAYER_FIELD, Mapsurface.Type.MAP_LAYER_FIELD_NAMES);
            restoreLayer("show_cadaster", false, Mapsurface.Type.MAP_LAYER_CADASTER, Mapsurface.Type.MAP_LAYER_CADASTER_NAMES);
            // At most one GeoTIFF layer is shown; the plain one wins when both settings are on.
            if (AgrohistoryApp.getCurrentUser().getSettingsItem("show_geotiff", false))
                addLayer(Mapsurface.Type.MAP_LAYER_GEOTIFF);
            else if (AgrohistoryApp.getCurrentUser().getSettingsItem("show_geotiff_aho", false))
                addLayer(Mapsurface.Type.MAP_LAYER_GEOTIFF_AHO);
        }
    }

    private void restoreLayer(String key, boolean def, Mapsurface.Type type, Mapsurface.Type namesType)
    {
        // When the layer is off, its names stay off as well.
        if (!AgrohistoryApp.getCurrentUser().getSettingsItem(key, def)) return;
        addLayer(type);
        // The names setting is the key plus "_names"; only the field layer defaults to names on.
        // For example, "show_field_names" defaults to true and "show_cadaster_names" to false.
        if (AgrohistoryApp.getCurrentUser().getSettingsItem(key + "_names", type == Mapsurface.Type.MAP_LAYER_FIELD))
            addLayer(namesType);
    }

    // ---- modes and state ----

    public void doChangeMode(MapMode newMode)
    {
        if (mapmode != null && modeInitialized)
            mapmode.cancel();
        mapmode = newMode;
        modeInitialized = false;
        // The new mode may not start yet; if the map or the view is missing, setMap starts it
        // later.
        activateMode();
        MainActivity ma = AgrohistoryApp.getMainActivity();
        // The options menu is rebuilt because createOptionsMenu depends on the mode.
        if (ma != null) ma.invalidateOptionsMenu();
    }

    // a mode starts once both the map and the map fragment's view exist
    private void activateMode()
    {
        MapFragmentAdv f = mapFragment.get();
        // If any part is missing the mode waits; the next setMap or doChangeMode call tries again.
        if (mapmode == null || provider() == null || f == null || f.getView() == null) return;
        if (!modeInitialized)
        {
            mapmode.initialize(self());
            modeInitialized = true;
            // The layers learn of the mode after it initializes. A copy is iterated, in case a
            // layer changes the map.
            for (Mapsurface layer : new ArrayList<>(layers.values()))
                layer.changeMapMode(mapmode);
        }
        else
            mapmode.updateMap();
        mapmode.display();
    }

    public MapMode.Mode getMapmode()
    {
        // MAP_MODE_UNDEFINED when no mode is set; modeFromState maps it to null.
        return mapmode == null ? MapMode.Mode.MAP_MODE_UNDEFINED : mapmode.value();
    }

    public CharSequence getMapModeTitle()
    {
        return mapmode != null ? mapmode.getTitle() : AgrohistoryApp.getStringRes(R.string.menuMap);
    }

    public void createOptionsMenu(Menu menu)
    {
        if (mapmode != null && modeInitialized) mapmode.createOptionsMenu(menu);
    }

    public MapState getState()
    {
        MapState state = new MapState();
        state.mode = getMapmode();
        state.setCurrField(currField);
        MapProvider mp = provider();
        // The camera is stored as the bounds on screen, only when a map exists.
        if (mp != null) state.setCameraPosition(mp.screenToBounds());
        // Each mode keeps what it needs to be rebuilt. The regular mode saves nothing more. A
        // track keeps its machines and, once initialized, its Bundle. The other modes keep a
        // Bundle only once initialized.
        if (mapmode instanceof MapmodeCadaster)
            state.setCadaster(((MapmodeCadaster) mapmode).getCadaster());
        else if (mapmode instanceof MapModeCropPiles)
        {
            state.setCropPiles(((MapModeCropPiles) mapmode).getCropPiles());
            state.setCropPilesField(((MapModeCropPiles) mapmode).getField());
        }
        else if (mapmode instanceof MapModeStock)
        {
            state.setStocks(((MapModeStock) mapmode).getStocks());
            state.setStock(((MapModeStock) mapmode).getField());
        }
        else if (mapmode instanceof MapModePickField)
            state.setPickCallback(((MapModePickField) mapmode).getCallback());
        else if (mapmode instanceof MapModeTrack)
        {
            state.setMachines(((MapModeTrack) mapmode).getMachines());
            if (modeInitialized) saveModeState(state);
        }
        else if (mapmode != null && !(mapmode instanceof MapmodeRegular) && modeInitialized)
            saveModeState(state);
        return state;
    }

    private void saveModeState(MapState state)
    {
        Bundle bundle = new Bundle();
        // The mode writes its own keys; modeFromState hands the Bundle back to that mode's
        // constructor.
        mapmode.saveState(bundle);
        state.setCurrentModeState(bundle);
    }

    /** Builds the mode a state was taken in; null for an undefined mode. */
    private static MapMode modeFromState(MapState state)
    {
        // b is null when the mode was not initialized or saved no Bundle.
        Bundle b = state.getCurrentModeState();
        if (state.mode == null) return null;
        switch (state.mode)
        {
            case MAP_MODE_REGULAR:
                return new MapmodeRegular();
            case MAP_MODE_SHOW_FIELD:
                return b != null ? new MapmodeShowField(b) : new MapmodeShowField(state.getCurrField(), null);
            case MAP_MODE_SELECT_AREA:
                return b != null ? new MapmodeSelectArea(b) : new MapmodeSelectArea();
            case MAP_MODE_SAMPLING:
                // Modes that cannot be rebuilt without their data return null, and restoreMapState
                // then falls back to the regular mode. A sampling state without a Bundle is one
                // example.
                return b != null ? new MapmodeSampling(b) : null;
            case MAP_MODE_CADASTER:
                return state.getCadaster() != null ? new MapmodeCadaster(state.getCadaster()) : null;
            case MAP_MODE_TRACK:
                // Without a Bundle, the track mode is rebuilt from its machines, or an empty list.
                return b != null ? new MapModeTrack(b) : new MapModeTrack(state.getMachines() != null ? state.getMachines() : Collections.emptyList());
            case MAP_MODE_FITAN_GROUPS:
                return b != null ? new MapModeFitanGroups(b) : null;
            case MAP_MODE_FITAN_TASKS:
                return b != null ? new MapModeTasks(b) : null;
            case MAP_MODE_PICK_FIELD:
                return state.getPickCallback() != null ? new MapModePickField(state.getPickCallback()) : null;
            case MAP_MODE_CROP_PILES:
                return new MapModeCropPiles(state.getCropPiles() != null ? state.getCropPiles() : Collections.emptyList(), state.getCropPilesField());
            case MAP_MODE_FITANS:
                return b != null ? new MapModeFitans(b) : null;
            case MAP_MODE_PICK_LOCATION:
                return b != null ? new MapmodePickLocation(b) : null;
            case MAP_MODE_STOCKS:
                return new MapModeStock(state.getStocks() != null ? state.getStocks() : Collections.emptyList(), state.getStock());
            default:
                return null;
        }
    }

    /** Goes back to a state taken by getState (back navigation, recreation). */
    public void restoreMapState(MapState state, boolean mapIsShown)
    {
        if (state == null) return;
        MapMode mode = modeFromState(state);
        if (mode == null) mode = new MapmodeRegular();
        doChangeMode(mode);
        MapProvider mp = provider();
        if (state.getCameraPosition() != null && mp != null && mapIsShown)
            mp.moveCamera(state.getCameraPosition(), 0);
    }

    /** The map menu item: the regular mode with the camera it last had. */
    public void restoreRegularMapState()
    {
        // Already regular: neither the mode nor the camera changes.
        if (getMapmode() == MapMode.Mode.MAP_MODE_REGULAR) return;
        if (lastRegularState != null)
            restoreMapState(lastRegularState, true);
        else
            doChangeMode(new MapmodeRegular());
    }

    public void saveState(Bundle outState)
    {
        // With no mode nothing is written, and the recreated manager starts in the regular mode.
        if (mapmode != null) outState.putParcelable(STATE_KEY, getState());
    }

    /** Keeps the current state for the next map that gets loaded (the activity is going away). */
    public void rememberCurrentState()
    {
        // The next setMap applies this state once.
        if (mapmode != null) pendingState = getState();
    }

    /** Map objects were (re)loaded. */
    public void refreshMap(boolean updatedByServerSync)
    {
        // After a server sync, cached bitmaps are deleted as well; otherwise only layer data is
        // dropped.
        if (updatedByServerSync)
            invalidateCropfields();
        else
            redrawShapes();
        if (mapmode != null && modeInitialized) mapmode.update();
    }

    public void reloadMap()
    {
        MapFragmentAdv f = mapFragment.get();
        // Only an attached fragment reloads its map.
        if (f != null && f.isAdded()) f.reloadMap(true);
    }

    /** Drops everything shown (logout, user or year change): the next map starts in the regular mode. */
    public void clear()
    {
        // Keys are copied because removeLayer changes layers.
        for (Mapsurface.Type type : new ArrayList<>(layers.keySet()))
            removeLayer(type);
        for (MapsurfaceCustom layer : new ArrayList<>(customLayers.values()))
            layer.hide();
        customLayers.clear();
        // the layers go first: a mode's cancel redraws the shown ones (names too) for a user who may be gone
        if (mapmode != null && modeInitialized) mapmode.cancel();
        // With no mode, the next setMap starts the regular mode.
        mapmode = null;
        modeInitialized = false;
        pendingState = null;
        lastRegularState = null;
        currField = null;
        singleFieldMode = false;
        culturesFilter = Collections.emptyList();
    }

    // ---- camera and clicks ----

    public void onCameraIdle()
    {
        // Labels are refreshed before the mode reacts to the camera.
        updateFieldNames();
        if (mapmode != null && modeInitialized) mapmode.onCameraIdle();
    }

    public void focusToShape(DrawableShape shape)
    {
        if (shape == null) return;
        // Animates to the shape's full bounds with the objects padding.
        animateCamera(shape.getTotalBoundaries());
    }

    /** Shows all the fields of the current user. */
    public void resetCamera()
    {
        LatLngBounds bounds = AgrohistoryApp.isGardening()
                ? AgrohistoryApp.getObjectsCache().getGardeningSectionsBounds()
                : AgrohistoryApp.getObjectsCache().getCropfieldsBounds();
        // Bounds are null when nothing is loaded, and then the camera stays.
        if (bounds != null) moveCamera(bounds);
    }

    public void moveCamera(LatLngBounds bounds)
    {
        MapProvider mp = provider();
        // Jumps without animation; without a map or bounds nothing happens.
        if (mp != null && bounds != null) mp.moveCamera(bounds, MapObjectsPaddingKt.getMapObjectsPadding());
    }

    public void animateCamera(LatLngBounds bounds)
    {
        MapProvider mp = provider();
        if (mp != null && bounds != null) mp.animateCamera(bounds, MapObjectsPaddingKt.getMapObjectsPadding());
    }

    /** What a tap on a field does in the current mode (null: the default, the field's dialog). */
    public void setOnFieldClick(Function2<? super DrawableShape, ? super LatLng, Boolean> onFieldClick)
    {
        // Setting null brings back the default field dialog.
        this.onFieldClick = onFieldClick;
    }

    public void setupMapClickable()
    {
        MapProvider mp = provider();
        if (mp == null) return;
        mp.setOnMapClickListener(geoCoord -> {
            // The listener gets a GeoCoord; it returns Unit because it is a Kotlin function.
            onMapClick(geoCoord.toLatLng());
            return Unit.INSTANCE;
        });
    }

    private void onMapClick(LatLng latLng)
    {
        Mapsurface distance = getLayer(Mapsurface.Type.MAP_LAYER_DISTANCE);
        // While distance measuring is visible, every tap adds a point and never reaches the
        // fields.
        if (distance instanceof MapsurfaceDistance && distance.isVisible())
        {
            ((MapsurfaceDistance) distance).addMarker(latLng);
            return;
        }
        // Modes whose polygons are not clickable ignore taps.
        if (mapmode == null || !mapmode.polygonsClickable()) return;
        DrawableShape shape = findShapeAt(latLng);
        if (onFieldClick != null)
        {
            // A custom handler also gets taps on empty map, with shape null.
            onFieldClick.invoke(shape, latLng);
            return;
        }
        MainActivity ma = AgrohistoryApp.getMainActivity();
        // By default, a tap on empty map does nothing.
        if (shape == null || ma == null) return;
        CropfieldDialog dialog = new CropfieldDialog();
        // Crop fields open by their field id; other shapes open by guid.
        dialog.setFieldId(shape instanceof Cropfield ? ((Cropfield) shape).cropfieldId : shape.getGuid());
        dialog.show(ma.getSupportFragmentManager(), "cropfield_dialog");
    }

    /** The shown field (or gardening section) under the point, honouring the filters and the single field. */
    private DrawableShape findShapeAt(LatLng latLng)
    {
        boolean gardening = AgrohistoryApp.isGardening();
        // A zero-size bounds at the point selects the areas that cover it.
        for (MapArea area : AgrohistoryApp.getObjectsCache().getMapAreas().getAreasInBounds(new LatLngBounds(latLng, latLng)))
        {
            for (DrawableShape shape : gardening ? area.gardeningSections : area.cropfields)
            {
                if (singleFieldMode && currField != null && !shape.getGuid().equals(currField.getGuid())) continue;
                if (!culturesFilter.isEmpty())
                {
                    // The filter key is the culture for fields and the prevalent variety for
                    // sections; any other shape gets null and is skipped unless the filter holds
                    // null.
                    String key = shape instanceof Cropfield ? ((Cropfield) shape).cultureId
                            : shape instanceof GardeningSection ? ((GardeningSection) shape).getPrevalentVariety() : null;
                    if (!culturesFilter.contains(key)) continue;
                }
                // The first ring of each polygon is its outline, and any further rings are holes.
                for (List<GeoCoord[]> polygon : shape.getMultipolygon())
                {
                    if (polygon.isEmpty()) continue;
                    List<LatLng> outline = new ArrayList<>();
                    for (GeoCoord c : polygon.get(0)) outline.add(c.toLatLng());
                    if (!PolyUtil.containsLocation(latLng, outline, true)) continue;
                    boolean inHole = false;
                    for (int i = 1; i < polygon.size() && !inHole; i++)
                    {
                        List<LatLng> hole = new ArrayList<>();
                        for (GeoCoord c : polygon.get(i)) hole.add(c.toLatLng());
                        inHole = PolyUtil.containsLocation(latLng, hole, true);
                    }
                    // A point inside a hole moves on to the next polygon. The first shape found
                    // wins where shapes overlap, so area and shape order decide.
                    if (!inHole) return shape;
                }
            }
        }
        return null;
    }

    /** The add-object button of the regular mode: a new phyto-analysis or write-off. */
    public void clickButMapAddObject(FloatingActionButton button)
    {
        MainActivity ma = AgrohistoryApp.getMainActivity();
        if (ma == null) return;
        // The new record is tied to the current crop field, if any.
        String featureId = currField instanceof Cropfield ? ((Cropfield) currField).featureId : null;
        PopupMenu popup = new PopupMenu(ma, button);
        if (Fitoanalyze.Companion.addingEnabled())
            popup.getMenu().add(R.string.fitan_add_hint).setOnMenuItemClickListener(item -> {
                // The current state goes along so back navigation can return to this map.
                ma.setCurrentFragment(FitAnAddFragment.newInstance(0, null, null, featureId, false, false), true, getState());
                return true;
            });
        if (Writeoff.Companion.addingEnabled())
            popup.getMenu().add(R.string.add_writeoff_hint).setOnMenuItemClickListener(item -> {
                ma.setCurrentFragment(WriteoffAddFragment.newInstance(0, null, featureId, false), true, getState());
                return true;
            });
        // If neither kind can be added, the popup shows with no items.
        popup.show();
    }

    // ---- location ----

    private boolean locationPermitted()
    {
        // Only fine location counts.
        return ContextCompat.checkSelfPermission(AgrohistoryApp.getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void setMyLocationEnabled(boolean enabled)
    {
        MapProvider mp = provider();
        // The dot is shown only when both asked for and permitted.
        if (mp != null) mp.setMyLocationEnabled(enabled && locationPermitted());
    }

    public boolean navigationModeEnabled()
    {
        return navigationMode;
    }

    /** Location on: asks for the permission, then for the device's location setting. */
    public void checkLocationAvailability()
    {
        MainActivity ma = AgrohistoryApp.getMainActivity();
        if (ma == null) return;
        // When U.checkPermissions returns false, nothing more happens here.
        if (U.checkPermissions(ma, U.LOCATION_PERMISSION_REQUEST_CODE, null, null))
            MapManager.ensureGpsIsOn(ma, () -> Unit.INSTANCE);
    }

    public void requestLocationUpdates(LocationRequest request, LocationCallback callback)
    {
        MainActivity ma = AgrohistoryApp.getMainActivity();
        if (ma == null || callback == null) return;
        // This method passes itself, with the same request and callback, as the callback to run
        // again.
        if (!U.checkPermissions(ma, U.LOCATION_PERMISSION_REQUEST_CODE, () -> requestLocationUpdates(request, callback), null))
            return;
        try
        {
            // Updates arrive on the main thread.
            ma.fusedLocationClient.requestLocationUpdates(request, callback, Looper.getMainLooper());
        }
        catch (SecurityException ex)
        {
            ex.printStackTrace();
        }
    }

    /** Gives the device's last known location to the callback, null when there is none. */
    public void findMyLocation(Function1<? super Location, Unit> callback)
    {
        MainActivity ma = AgrohistoryApp.getMainActivity();
        if (ma == null || !U.checkPermissions(ma, U.LOCATION_PERMISSION_REQUEST_CODE, null, null))
        {
            // Without an activity or permission, the last fix seen here is used; it may be null.
            callback.invoke(lastLocation);
            return;
        }
        try
        {
            ma.fusedLocationClient.getLastLocation()
                    .addOnSuccessListener(location -> callback.invoke(location != null ? location : lastLocation))
                    .addOnFailureListener(e -> callback.invoke(lastLocation));
        }
        catch (SecurityException ex)
        {
            callback.invoke(lastLocation);
        }
    }

    public void animateToMyLocation()
    {
        findMyLocation(location -> {
            MapProvider mp = provider();
            // With no known location, the camera stays.
            if (location != null && mp != null)
                mp.animateCamera(new LatLng(location.getLatitude(), location.getLongitude()));
            return Unit.INSTANCE;
        });
    }

    /** Follows the device: every fix goes to the mode and the arrow, and the camera follows it. */
    public void startFollowingMyLocation()
    {
        MapFragmentAdv f = mapFragment.get();
        // The previous callback is stopped first, so only one stays registered. Without a
        // fragment, the new callback is made but not started.
        if (f != null && followMyLocationCallback != null) f.stopLocating(followMyLocationCallback);
        followMyLocationCallback = new LocationCallback()
        {
            @Override
            public void onLocationResult(LocationResult result)
            {
                Location location = result.getLastLocation();
                // A result can carry no location; then nothing changes.
                if (location != null) onLocationChanged(location);
            }
        };
        if (f != null) f.startLocating(followMyLocationCallback);
    }

    private void stopFollowingMyLocation()
    {
        MapFragmentAdv f = mapFragment.get();
        if (f != null && followMyLocationCallback != null) f.stopLocating(followMyLocationCallback);
        followMyLocationCallback = null;
    }

    private void onLocationChanged(Location location)
    {
        // The previous fix is kept so the arrow can move from it to the new one.
        Location prior = lastLocation;
        lastLocation = location;
        if (mapmode != null && modeInitialized) mapmode.locationChanged(location);
        if (navigationMode)
        {
            Mapsurface arrow = getLayer(Mapsurface.Type.MAP_LAYER_NAVIGATION);
            // The arrow is created on the first fix if enableArrowCursorMode has not made it yet.
            if (arrow == null)
                addLayer(Mapsurface.Type.MAP_LAYER_NAVIGATION, new GeoCoord(location.getLatitude(), location.getLongitude()));
            else
                ((MapsurfaceNavigation) arrow).moveMarker(prior, location);
        }
        MapProvider mp = provider();
        // The camera follows each fix.
        if (mp != null) mp.animateCamera(new LatLng(location.getLatitude(), location.getLongitude()));
    }

    /** The device is drawn as an arrow (navigation layer) instead of the map's location dot. */
    public void enableArrowCursorMode()
    {
        navigationMode = true;
        setMyLocationEnabled(false);
        findMyLocation(location -> {
            // navigationMode is checked again because arrow mode may have been turned off before
            // the location arrived.
            if (location != null && navigationMode)
                addLayer(Mapsurface.Type.MAP_LAYER_NAVIGATION, new GeoCoord(location.getLatitude(), location.getLongitude()));
            return Unit.INSTANCE;
        });
    }

    public void disableArrowCursorMode()
    {
        navigationMode = false;
        stopFollowingMyLocation();
        removeLayer(Mapsurface.Type.MAP_LAYER_NAVIGATION);
        // The dot comes back only if location is permitted.
        setMyLocationEnabled(true);
    }
}
