/*
 * Static front end for one app-wide horizontal ProgressDialog used during map work. createInstance
 * must be called first. Until then, and after stop, every other static method returns without
 * effect because currentMapProgress is null. start and progress show the dialog only while the map
 * fragment is visible or the current fragment is a SettingsFragment. stop dismisses the dialog
 * only if the owning activity is still reachable.
 */
package ru.beltarel.agrohistory.obj;

import android.app.ProgressDialog;

import java.lang.ref.WeakReference;

import ru.beltarel.agrohistory.AgrohistoryApp;
import ru.beltarel.agrohistory.MainActivity;
import ru.beltarel.agrohistory.SettingsFragment;
import ru.beltarel.agrohistory.frg.map.MapFragmentAdv;

public class MapProgress {
    /**
     * The single live session. Null means there is no progress session to update.
     */
    private static MapProgress currentMapProgress;
    /**
     * Static and weak, so the dialog holder does not keep the activity alive. Each new instance
     * overwrites it.
     */
    private static WeakReference<MainActivity> parentActivityRef;

    private final ProgressDialog progressDialog;

    /**
     * The previous session is stopped and dismissed first, so at most one dialog is tracked at a
     * time.
     */
    public static MapProgress createInstance(MainActivity parentActivity){
        stop();
        MapProgress.currentMapProgress = new MapProgress(parentActivity);
        return MapProgress.currentMapProgress;
    }

    public static void stop(){
        MapProgress.stop(true);
    }

    /**
     * When checkActivityDestroyed is true, a destroyed activity's dialog is not dismissed. When it
     * is false, only an activity that has been garbage-collected prevents dismissal. In every case
     * the session is cleared, so later calls do nothing.
     */
    public static void stop( boolean checkActivityDestroyed){
        if (MapProgress.currentMapProgress == null) return;
        if (MapProgress.currentMapProgress.progressDialog.isShowing()){
            MainActivity activity = parentActivityRef.get();
            if (activity != null && !(checkActivityDestroyed && activity.isDestroyed())) {
                MapProgress.currentMapProgress.progressDialog.dismiss();
            }
        }
        MapProgress.currentMapProgress = null;
    }

    private MapProgress(MainActivity parentActivity){
        parentActivityRef = new WeakReference<>(parentActivity);
        progressDialog = new ProgressDialog(parentActivity);
    }

    /**
     * @param message - сообщение для диалогового окна
     */
    public static void start(String message){
        if (MapProgress.currentMapProgress == null) return;

        try {
            MapProgress.currentMapProgress.progressDialog.setIndeterminate(false);
            MapProgress.currentMapProgress.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            MapProgress.currentMapProgress.progressDialog.setCancelable(false);
            MapProgress.currentMapProgress.progressDialog.setMessage(message);
            // progress(0) may already show the dialog, and the isShowing check that follows
            // prevents a second show.
            MapProgress.progress(0);
            if (!MapProgress.currentMapProgress.progressDialog.isShowing() &&
                    (((MapFragmentAdv)AgrohistoryApp.getMapManager().getMapFragment().get()).isVisible() ||
                            AgrohistoryApp.getMainActivity().getCurrentFragment() instanceof SettingsFragment)
            ) {
                MapProgress.currentMapProgress.progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param message - сообщение для диалогового окна
     */
    public static void setMessage(String message) {
        if (MapProgress.currentMapProgress == null) return;
        MapProgress.currentMapProgress.progressDialog.setMessage(message);
    }

    /**
     * @param max - максимальное значение счетчика
     */
    public static void setMax(int max){
        if (MapProgress.currentMapProgress == null) return;
        MapProgress.currentMapProgress.progressDialog.setIndeterminate(false);
        MapProgress.currentMapProgress.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        MapProgress.currentMapProgress.progressDialog.setMax(max);
    }

    /**
     * @param current - текущее значение (0 .. CurrentMapProgress.max)
     */
    public static void progress(int current){
        if (MapProgress.currentMapProgress == null) return;
        if (!MapProgress.currentMapProgress.progressDialog.isShowing() &&
                (((MapFragmentAdv) AgrohistoryApp.getMapManager().getMapFragment().get()).isVisible() ||
                        AgrohistoryApp.getMainActivity().getCurrentFragment() instanceof SettingsFragment)
        ) {
            MapProgress.currentMapProgress.progressDialog.show();
        }
        MapProgress.currentMapProgress.progressDialog.setProgress(current);
    }

    /**
     * @param current - текущее значение (0 .. CurrentMapProgress.max)
     * @param message - сообщение для диалогового окна
     */
    public static void progress(int current, String message) {
        MapProgress.progress(current);
        if (MapProgress.currentMapProgress == null) return;
        MapProgress.currentMapProgress.progressDialog.setMessage(message);
    }
}
