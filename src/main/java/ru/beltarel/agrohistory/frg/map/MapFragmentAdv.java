/*
 * Hosts the map screen. It inflates the layout, wires the floating buttons and the filter panel,
 * and embeds a child map fragment supplied by the shared MapManager. When that child reports its
 * map loaded, setMap hands the provider to the manager as a weak reference. The manager, taken
 * from the application object, is the common hub: button clicks, filters, the options menu, the
 * map mode state and location requests all go through it. Lifecycle and visibility callbacks start
 * and stop location updates and toggle the my-location marker. A pie chart of culture areas, built
 * from the cached cropfield list, filters the map by the culture whose slice is selected.
 */
package ru.beltarel.agrohistory.frg.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import ru.beltarel.agrohistory.AgrohistoryApp;
import ru.beltarel.agrohistory.MainActivity;
import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.commons.CulturesChartValueFormatter;
import ru.beltarel.agrohistory.commons.FiltersPanel;
import ru.beltarel.agrohistory.databinding.FragmentMapBinding;
import ru.beltarel.agrohistory.frg.map.engine.MapManager;
import ru.beltarel.agrohistory.frg.map.engine.MapProvider;
import ru.beltarel.agrohistory.frg.map.engine.MapViewProvider;
import ru.beltarel.agrohistory.frg.map.mapmode.MapMode;
import ru.beltarel.agrohistory.obj.Cropfield;
import ru.beltarel.agrohistory.obj.CultureWithColor;
import ru.beltarel.agrohistory.util.IconCash;
import ru.beltarel.agrohistory.util.U;

public class MapFragmentAdv extends Fragment
{
    public static final String TAG = "MapFragment";

    /**
     * Set from the application in onViewCreated and cleared in onDetach, so onHiddenChanged and
     * stopLocating check it for null before use.
     */
    public MainActivity ma;

    public FiltersPanel filters;

    public RecyclerView lvCropfieldsFiltered;

    // месторасположение нужных виджетов
    public View mapView;

    public FloatingActionButton butMapAddObject;
    public FloatingActionButton butSelectAreaStart;
    public FloatingActionButton butSelectAreaFinish;
    public FloatingActionButton butFollowMyLocation;
    public FloatingActionButton butMapNextPoint;
    public FloatingActionButton butMapCancelPoint;
    public FloatingActionButton butMapStartScale;
    public FloatingActionButton butCulturesDiagram;

    /**
     * Current map provider, assigned only by setMap once the child fragment reports its map
     * loaded; destroyed and nulled in onDestroyView.
     */
    public MapProvider map;
    /**
     * Source of the child map fragment; reloadMap replaces it with the fragment already found
     * under the tag when that one is reused.
     */
    private MapViewProvider mapViewProvider;

    /**
     * Kept across onCreateView calls so a previous instance can be detached from its old parent
     * before a new one is inflated.
     */
    private View rootView;

    /**
     * Mirrors onHiddenChanged and is saved under "isHidden", so onResume does not start location
     * updates for a hidden fragment.
     */
    private boolean isHidden = false;

    /**
     * onPause pauses area selection only while this is false; pauseSelectArea sets it back to
     * true.
     */
    private boolean isSelectAreaPause = true;
    /**
     * Cancelled, purged and nulled by pauseSelectArea.
     */
    private Timer selectAreaTimer;

    private FragmentMapBinding binding;

    private MapManager manager;
    private View culturesChartsLayout;
    private PieChart chart;
    private TextView cultureSquare;

    /**
     * Moved by setAdditionalListVisible to split the screen between the map and
     * layoutAdditionalList.
     */
    private Guideline glAdditionalList;
    private FrameLayout layoutAdditionalList;

    /**
     * Looks the container up in rootView on every call, so it needs onCreateView to have inflated
     * the layout first.
     */
    public FrameLayout getInfoWindowContainer()
    {
        return rootView.findViewById(R.id.infoWindowContainer);
    }

    /**
     * Wraps the current map in a new WeakReference on each call; the referent is null before the
     * map loads and after onDestroyView.
     */
    public WeakReference<MapProvider> getMap()
    {
        return new WeakReference<>(map);
    }

    public void setMapManager(MapManager mm)
    {
        // The first call only stores the manager; only a later replacement re-registers this
        // fragment and force-reloads the map from the new manager's provider.
        boolean needReloadMap = this.manager != null;
        this.manager = mm;
        if (needReloadMap)
        {
            manager.setMapFragmentAdv(new WeakReference(this));
            mapViewProvider = manager.getMapViewProvider();
            reloadMap(true);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // Restores isHidden before anything reads it.
        restoreInstanceState(savedInstanceState);
        // Fetched from the application each time, replacing any manager set earlier through
        // setMapManager.
        manager = AgrohistoryApp.getMapManager();

        if (rootView != null)
        {
            // if rootView is not null, then it has been inflated and added to
            // its parent. rootView must be inflated into a new instance
            // if rootView has a parent, then remove
            // rootView from its parent.
            ViewGroup rootViewParent = (ViewGroup) rootView.getParent();
            if (rootViewParent != null) rootViewParent.removeView(rootView);
        }

        // инициализируем карту
        try
        {
            rootView = inflater.inflate(R.layout.fragment_map, container, false);
        }
        catch (InflateException ex)
        {
            // On inflate failure the previous rootView is returned, which is null on first
            // creation, and none of the wiring below runs.
            return rootView;
        }

        mapView = rootView.findViewById(R.id.map_view);

        butMapAddObject = rootView.findViewById(R.id.butMapAddObject);
        butSelectAreaStart = rootView.findViewById(R.id.butSelectAreaStart);
        butSelectAreaFinish = rootView.findViewById(R.id.butSelectAreaFinish);
        butFollowMyLocation = rootView.findViewById(R.id.butFollowMyLocation);
        butMapNextPoint = rootView.findViewById(R.id.butMapNextPoint);
        butMapCancelPoint = rootView.findViewById(R.id.butMapCancelPoint);
        butMapStartScale = rootView.findViewById(R.id.butMapStartScale);
        butCulturesDiagram = rootView.findViewById(R.id.butCulturesDiagram);
        lvCropfieldsFiltered = rootView.findViewById(R.id.listviewCropFieldsFiltered);

        // Raised and given 8 dp elevation so these buttons draw above the embedded map view.
        butMapAddObject.bringToFront();
        butSelectAreaStart.bringToFront();
        butSelectAreaFinish.bringToFront();
        butFollowMyLocation.bringToFront();
        butMapNextPoint.bringToFront();
        butMapStartScale.bringToFront();
        butCulturesDiagram.bringToFront();

        butMapAddObject.setElevation(U.dp2px(8));
        butSelectAreaStart.setElevation(U.dp2px(8));
        butSelectAreaFinish.setElevation(U.dp2px(8));
        butFollowMyLocation.setElevation(U.dp2px(8));
        butMapNextPoint.setElevation(U.dp2px(8));
        butMapStartScale.setElevation(U.dp2px(8));
        butCulturesDiagram.setElevation(U.dp2px(8));

        // осуществляем все подключения в программе (связываем кнопки с обработчиками и т.п.)

        butMapAddObject.setOnClickListener(v -> {
            // The manager receives the button itself along with the click.
            manager.clickButMapAddObject(butMapAddObject);
        });

        filters = new FiltersPanel(rootView.findViewById(R.id.mapFiltersLayout));

        // загружаем и инициализируем карту
        mapViewProvider = manager.getMapViewProvider();
        // Not forced, so a child map fragment restored under its tag is reused instead of being
        // replaced.
        reloadMap(false);

        // отмечаем (перемечаем) слои (наборы проботочек)
        AgrohistoryApp.getSamplingsDrawer().setView(this.rootView);

        culturesChartsLayout = rootView.findViewById(R.id.cultureCharts);
        chart = culturesChartsLayout.findViewById(R.id.pieChart);
        cultureSquare = culturesChartsLayout.findViewById(R.id.tvCultureSquare);
        TabLayout tabCultures = culturesChartsLayout.findViewById(R.id.tabLayoutCultures);
        // Leaves a single listener; tab 0 draws the chart from factSquare and any other tab from
        // square.
        tabCultures.clearOnTabSelectedListeners();
        tabCultures.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab t)
            {
                displayCulturesChart(t.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab t)
            {
            }

            @Override
            public void onTabReselected(TabLayout.Tab t)
            {
            }
        });

        butCulturesDiagram.setOnClickListener(v -> {
            // Toggles the diagram; hiding it also clears the filters that a slice selection
            // applied.
            if (culturesChartsLayout.getVisibility() == View.VISIBLE)
            {
                hideCulturesDiagram();
            }
            else
            { // показываем диаграмму структуры посевов
                culturesChartsLayout.setVisibility(View.VISIBLE);

                // Each opening starts on the first tab with no slice highlighted.
                tabCultures.selectTab(tabCultures.getTabAt(0));
                displayCulturesChart(0);
                chart.highlightValues(null);
            }
        });

        glAdditionalList = rootView.findViewById(R.id.glAdditionalList);
        layoutAdditionalList = rootView.findViewById(R.id.layoutAdditionalList);

        return rootView;
    }


    /**
     * Runs after onCreateView, so the list, the activity reference and the manager registration
     * are set up only once the views exist.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(view.getContext(),
                DividerItemDecoration.VERTICAL);
        Drawable divider = AgrohistoryApp.getDrawableRes(R.drawable.list_divider_common);
        dividerItemDecoration.setDrawable(divider);
        lvCropfieldsFiltered.addItemDecoration(dividerItemDecoration);

        // получаем ссылку на экземпляр Activity
        ma = AgrohistoryApp.getMainActivity();

        // Registers this fragment with the manager through a weak reference so the manager does
        // not keep the fragment alive.
        manager.setMapFragmentAdv(new WeakReference(this));
    }

    private void setMap(MapProvider mapProvider)
    {
        // Destroys the previous provider before replacing it, so only one map provider stays live.
        if (map != null) map.onDestroy();

        map = mapProvider;
        manager.setMap(new WeakReference<>(map));
    }

    /**
     * Looks for the child fragment tagged "map_fragment". When forced, or when the tag holds no
     * MapViewProvider, it asks mapViewProvider for a fresh fragment and replaces it into
     * R.id.map_view; otherwise the found fragment becomes the provider. Either path ends by
     * registering the load callback that calls setMap.
     */
    public void reloadMap(boolean forceReload)
    {
        FragmentManager fm = getChildFragmentManager();

        Fragment mapFragment = fm.findFragmentByTag("map_fragment");

        if (forceReload || !(mapFragment instanceof MapViewProvider))
        {
            mapFragment = mapViewProvider.getFragment();

            if (mapFragment == null)
            {
                // Without a fragment there is nothing to attach, and no load callback is
                // registered.
                return;
            }

            FragmentTransaction transaction = fm.beginTransaction();
            // транзакция в случае повторных вызовов выполняется, даже если уже есть данные в той же категории
            // в чем и разница
            transaction.replace(R.id.map_view, mapFragment, "map_fragment");
            // commit is asynchronous; the map reaches setMap only through the onMapLoaded callback
            // below.
            transaction.commit();
        }
        else
        {
            mapViewProvider = (MapViewProvider) mapFragment;
        }

        mapViewProvider.setOnMapLoaded((map) -> {setMap(map); return null;});
    }

    /**
     * Rebuilds the pie chart from the cropfield list delivered by the cache, scoped to the view
     * lifecycle owner.
     */
    private void displayCulturesChart(int tabIndex)
    {
        AgrohistoryApp.getObjectsCache().getCropfieldAllListLive(getViewLifecycleOwner(), cropfields -> {

            Map<CultureWithColor, Double> data = new HashMap<>();
            double overall = 0;
            for (Cropfield cf : cropfields)
            {
                // A null area skips the field and adds nothing to the totals.
                Double square = (tabIndex == 0) ? cf.factSquare : cf.square;
                if (square == null) continue;
                CultureWithColor culture = cf.getCulture();
                // Areas are summed per culture key; for example 10.5 and 4.5 for the same culture
                // give 15.0, and overall also gains 15.0.
                if (data.containsKey(culture))
                {
                    data.put(culture, data.get(culture) + square);
                }
                else
                    data.put(culture, square + 0);
                overall += square;
            }

            // fill the PieChart data - chart segments
            ArrayList<PieEntry> chartData = new ArrayList<>();
            PieEntry entry;
            PieDataSet dataSet = new PieDataSet(chartData, "");

            // Removes the default colors so the colors added in the loop line up one for one with
            // the entries.
            dataSet.resetColors();
            for (Map.Entry<CultureWithColor, Double> val : data.entrySet())
            {
                // Cultures whose total is zero get no slice and no color, which keeps entries and
                // colors aligned.
                if (val.getValue() == 0) continue;
                // идентификатор культуры передаётся как данные сегмента, а не как подпись
                entry = new PieEntry(val.getValue().floatValue(), (Object) val.getKey().id);
                chartData.add(entry);

                // Forces full alpha on the stored color; for example 0x00FF8800 becomes
                // 0xFFFF8800.
                dataSet.addColor(0xff000000 | val.getKey().areaColor);
            }

            dataSet.setDrawIcons(false);
            dataSet.setSliceSpace(3f);
            dataSet.setIconsOffset(new MPPointF(0, 40));
            dataSet.setSelectionShift(10f);

            // Slices are labelled with their share of the total rather than with raw areas.
            chart.setUsePercentValues(true);

            PieData pieData = new PieData(dataSet);
            pieData.setValueFormatter(new CulturesChartValueFormatter());
            pieData.setValueTextSize(11f);
            pieData.setValueTextColor(Color.BLACK);

            chart.setData(pieData);

            // An empty custom legend shows no legend entries.
            chart.getLegend().setCustom(new ArrayList<>());
            chart.getDescription().setEnabled(false);

            // The center shows the summed area of all counted fields.
            chart.setCenterText(Html.fromHtml(AgrohistoryApp.getStringRes(R.string.square_bold, overall), Html.FROM_HTML_MODE_LEGACY));

            cultureSquare.setText("");

            chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener()
            {
                @Override
                public void onValueSelected(Entry e, Highlight h)
                {
                    // e.getY() is the culture's summed area, not the percentage drawn on the
                    // slice.
                    String cultureID = (String) e.getData();
                    ArrayList<String> cultures = new ArrayList<>();
                    cultures.add(cultureID);

                    // Selecting a slice filters the map down to that single culture.
                    manager.applyFilters(cultures);

                    CultureWithColor culture = (CultureWithColor) AgrohistoryApp.getObjectsCache().getCulturesData().get(cultureID);

                    if (culture != null)
                        cultureSquare.setText(Html.fromHtml(AgrohistoryApp.getStringRes(R.string.culture_square, culture.getFormattedName(), e.getY()), Html.FROM_HTML_MODE_LEGACY));
                    else
                        cultureSquare.setText("");
                }

                @Override
                public void onNothingSelected()
                {
                    // Deselecting a slice removes the culture filter and the area caption.
                    manager.clearFilters();

                    cultureSquare.setText("");
                }
            });

            // Clears any previous selection and forces a redraw with the new data.
            chart.highlightValues(null);
            chart.invalidate();
        });
    }

    /**
     * скрывает список результатов выбора из найденных полей,
     * одновременно очищает список
     */
    public void hideSearchList()
    {
        // The adapter is dropped as well as hidden, so the list shows nothing old when it is shown
        // again.
        lvCropfieldsFiltered.setAdapter(null);
        lvCropfieldsFiltered.setVisibility(View.INVISIBLE);
    }

    public void hideCulturesDiagram()
    {
        culturesChartsLayout.setVisibility(View.GONE);
        manager.clearFilters();
    }

    /**
     * Установить признак видимости дополнительного списка со спойлером
     *
     * @param isListVisible Видимость (true-видно, false-скрывается)
     * @return Контейнер, с которым дальше нужно работать
     */
    public FrameLayout setAdditionalListVisible(boolean isListVisible)
    {
        // For example, true moves the guideline to 40% of the height and shows the list; false
        // moves it to 100% and hides the list.
        glAdditionalList.setGuidelinePercent(isListVisible ? 0.40f : 1.0f);
        layoutAdditionalList.setVisibility(isListVisible ? View.VISIBLE : View.GONE);
        return layoutAdditionalList;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // A null activity makes stopLocating and onHiddenChanged skip their activity calls after
        // detach.
        ma = null;
    }

    /**
     * для задачи всяких переключений, не требующих детального
     * контроля в случае частичной видимости фрагмента (когда идет перерисовка)
     */
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);

        // The state is read once and used both for the checks on becoming visible and for the
        // snapshot taken on hiding.
        isHidden = hidden;
        MapState state = getState();

        if (!hidden && ma != null)
        {
            ma.setTitle(manager.getMapModeTitle());
            // A drawer locked closed is changed through setDrawerState(true) whenever the map
            // becomes visible.
            if (ma.drawer.getDrawerLockMode(Gravity.START) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                ma.setDrawerState(true);
        }

        // удаляем/добавляем слушатель
        if (manager.followMyLocationCallback != null)
        {
            // Location following runs only while the map is visible.
            if (hidden) stopLocating(manager.followMyLocationCallback);
            else startLocating(manager.followMyLocationCallback);
        }

        // не отображаем текущий бегунок местоположения
        manager.setMyLocationEnabled(!(hidden || manager.navigationModeEnabled()));

        // проверяем доступность местоположения
        if (!hidden && state != null &&
                (state.mode == MapMode.Mode.MAP_MODE_SAMPLING || state.mode == MapMode.Mode.MAP_MODE_SELECT_AREA))
        {
            // Sampling and area-selection modes need a location, so availability is checked when
            // the map becomes visible.
            manager.checkLocationAvailability();
        }

        // запоминаем последнее состояние обычного режима
        if (hidden && state != null && state.mode == MapMode.Mode.MAP_MODE_REGULAR)
        {
            // Keeps the regular-mode state as the map is hidden.
            manager.lastRegularState = state;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }


    @Override
    public void onResume()
    {
        super.onResume();

        // onPause stopped following, so it restarts here, but only if the fragment is visible.
        if (manager.followMyLocationCallback != null && !isHidden)
            startLocating(manager.followMyLocationCallback);

        if (!isHidden) manager.setMyLocationEnabled(!manager.navigationModeEnabled());
    }

    @Override
    public void onDestroyView()
    {
        // Releases the map with its view and tells the manager to drop its map reference, which
        // setMap handed over.
        if (map != null) map.onDestroy();
        map = null;
        if (manager != null) manager.clearMapReference();
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        // Lets restoreInstanceState bring back the hidden flag after recreation.
        outState.putBoolean("isHidden", isHidden);
        super.onSaveInstanceState(outState);
    }

    private void restoreInstanceState(Bundle saveInstanceState)
    {
        if (saveInstanceState == null) return;
        isHidden = saveInstanceState.getBoolean("isHidden");
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, final MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears the menu so the manager builds the full item set for the current map mode.
        menu.clear();
        // основные кнопки, в зависимости от текущего состояния карты
        // в каждом режиме почти всегда свой набор кнопок
        manager.createOptionsMenu(menu);
    }

    public void startLocating(LocationCallback lc)
    {
        if (lc == null) return;

        // High accuracy updates, requested every 1000 ms and only after a move of at least 1 m,
        // sent through the manager.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(1000)
                .setSmallestDisplacement(1);

        manager.requestLocationUpdates(locationRequest, lc);

    }

    public void stopLocating(LocationCallback lc)
    {
        // Updates are removed directly through the activity's fused location client, so nothing
        // happens once the activity is detached.
        if (lc == null || ma == null) return;

        ma.fusedLocationClient.removeLocationUpdates(lc);
    }


    @Override
    public void onPause()
    {
        super.onPause();
        MapState state = getState();

        // Area selection is paused only when it is running, meaning the pause flag is false.
        if (state != null && state.mode == MapMode.Mode.MAP_MODE_SELECT_AREA && !isSelectAreaPause)
            pauseSelectArea();

        // останавливаем слежение за местоположением
        if (manager.followMyLocationCallback != null) stopLocating(manager.followMyLocationCallback);
        // убираем точку своего местоположения с карты
        manager.setMyLocationEnabled(false);
    }

    /**
     * Shows the play icon on the start button and stops any running selection timer.
     */
    private void pauseSelectArea()
    {
        // управляем кнопками
        isSelectAreaPause = true;
        butSelectAreaStart.setImageDrawable(AgrohistoryApp.getDrawableRes(android.R.drawable.ic_media_play));

        // отключаем таймер
        if (selectAreaTimer != null)
        {
            selectAreaTimer.cancel();
            selectAreaTimer.purge();
            selectAreaTimer = null;
        }
    }

    private MapState getState()
    {
        return manager.getState();
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Clears the shared icon cache singleton when the fragment is destroyed.
        IconCash.getInstance().clearCache();
    }

    /**
     * Null until onCreateView has inflated the layout.
     */
    public View getRootView()
    {
        return rootView;
    }
}
