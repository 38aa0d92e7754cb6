/*
 * A cancelable dialog with no title that hosts a MaterialCalendarView and a sync-status row. The
 * row is made of a spinner, an OK icon, an error icon and a text label. The constructor inflates
 * the layout and looks up every one of these views, and setSyncStatus and getCalendarView depend
 * on those lookups. The parent activity is held only weakly. isShowing and dismiss check it first,
 * so a destroyed or collected activity reads as not showing and is never dismissed. setGravity and
 * setPosition move the window.
 */
package ru.beltarel.agrohistory.commons;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.lang.ref.WeakReference;

import ru.beltarel.agrohistory.R;

@SuppressWarnings("unused")
public class CalendarDialog extends Dialog {

    public static final int GEOTIFF_CALENDAR_SYNC_OK = 0;
    public static final int GEOTIFF_CALENDAR_SYNCING = 1;
    public static final int GEOTIFF_CALENDAR_SYNC_ERROR = 2;
    private MaterialCalendarView calendarView;

    private ProgressBar pbSyncing;
    private ImageView ivSyncStatusOk;
    private ImageView ivSyncStatusError;
    private TextView tvSyncStatus;
    /**
     * Weak, so the dialog does not keep the activity alive. get() may return null once the
     * activity has been collected.
     */
    private WeakReference<Activity> parentActivityRef;

    @SuppressWarnings("unused")
    public CalendarDialog(Activity context) {
        super(context);
        parentActivityRef = new WeakReference<>(context);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // A window feature must be requested before setContentView adds content, otherwise Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_calendar_dialog);

        Window window = getWindow();
        if (window != null) {
            // Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog undimmed.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setBackgroundDrawableResource(android.R.color.background_light);
        }

        calendarView = findViewById(R.id.calendarView);

        ivSyncStatusOk = findViewById(R.id.ivGeotiffCalendarSyncDone);
        ivSyncStatusError = findViewById(R.id.ivGeotiffCalendarSyncError);
        pbSyncing = findViewById(R.id.pbGeotiffCalendarSyncing);
        tvSyncStatus = findViewById(R.id.tvGeotiffCalendarSyncStatus);
        // The spinner carries no progress value; it only animates while it is visible.
        pbSyncing.setIndeterminate(true);
    }

    @Override
    public boolean isShowing() {
        Activity activity = parentActivityRef.get();
        return activity != null && !activity.isDestroyed() && super.isShowing();
    }

    @Override
    public void dismiss() {
        Activity activity = parentActivityRef.get();
        // A late call after the activity is destroyed does nothing instead of dismissing.
        if (activity != null && !activity.isDestroyed())
            super.dismiss();
    }

    @SuppressWarnings("unused")
    public void setGravity(int gravity) {
        Window window = getWindow();
        if (window == null)
            return;
        window.setGravity(gravity);
    }

    @SuppressWarnings("unused")
    public void setPosition(int topOffset, int leftOffset) {
        Window window = getWindow();
        if (window == null)
            return;
        WindowManager.LayoutParams wl = window.getAttributes();
        // Gravity below makes the offsets count from the top-start corner: the left offset is x and
        // the top offset y.
        wl.x = leftOffset;
        wl.y = topOffset;
        wl.gravity = Gravity.TOP | Gravity.START;
        window.setAttributes(wl);
    }

    /**
     * Each of the three status constants shows exactly one of the spinner, the OK icon or the
     * error icon. Any other value leaves the icons unchanged but still updates the text.
     */
    public void setSyncStatus(int eStatus, String statusText) {
        switch (eStatus) {
            case GEOTIFF_CALENDAR_SYNC_OK:
                pbSyncing.setVisibility(View.GONE);
                ivSyncStatusError.setVisibility(View.GONE);
                ivSyncStatusOk.setVisibility(View.VISIBLE);
                break;
            case GEOTIFF_CALENDAR_SYNCING:
                pbSyncing.setVisibility(View.VISIBLE);
                ivSyncStatusError.setVisibility(View.GONE);
                ivSyncStatusOk.setVisibility(View.GONE);
                break;
            case GEOTIFF_CALENDAR_SYNC_ERROR:
                pbSyncing.setVisibility(View.GONE);
                ivSyncStatusError.setVisibility(View.VISIBLE);
                ivSyncStatusOk.setVisibility(View.GONE);
                break;
        }
        // A null text clears the label instead of passing null to setText.
        if (statusText == null)
            tvSyncStatus.setText("");
        else
            tvSyncStatus.setText(statusText);
    }

    @SuppressWarnings("WeakerAccess")
    public MaterialCalendarView getCalendarView() {
        return calendarView;
    }
}
