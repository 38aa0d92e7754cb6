/*
 * Shows a dialog with a 24-hour time picker preset to a given hour and minute, and reports the
 * chosen time when OK is pressed. Constructing it also shows it. The Calendar and LocalTime
 * constructors both funnel into the int constructor, and each wires only its own callback.
 */
package ru.beltarel.agrohistory.util;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import java.time.LocalTime;
import java.util.Calendar;

import ru.beltarel.agrohistory.R;

public class TimeDialog extends Dialog {

    public interface Result {
        public void exec(Calendar time);
    }

    public interface ResultNew {
        public void exec(LocalTime time);
    }

    private final Calendar time;

    /**
     * Only the hour and minute of the given Calendar are read, and that Calendar is not the one
     * later handed to the callback.
     */
    public TimeDialog(final Context activity, final Calendar time, boolean minutesEnabled, final Result result) {
        this(activity, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), minutesEnabled, result, null);
    }

    public TimeDialog(final Context activity, final LocalTime time, boolean minutesEnabled, final ResultNew result) {
        this(activity, time.getHour(), time.getMinute(), minutesEnabled, null, result);
    }

    public TimeDialog(final Context activity, final int hour, final int min, boolean minutesEnabled, final Result result, final ResultNew resultNew) {
        super(activity);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setTitle(activity.getString(R.string.time_selection));
        setContentView(R.layout.fragment_time_dialog);
        final TimePicker t = findViewById(R.id.timePicker);
        t.setIs24HourView(true);
        t.setHour(hour);
        t.setMinute(min);
        // Disables the platform picker's minute view, found through its system id "minute", so
        // only the hour can be changed and the preset minute stays.
        if (!minutesEnabled) {
            View minute = t.findViewById(Resources.getSystem()
                    .getIdentifier("minute", "id", "android"));
            minute.setEnabled(false);
        }
        // A fresh Calendar, so the callback receives the current date with the chosen hour and
        // minute.
        this.time = Calendar.getInstance();
        final Button ok = findViewById(R.id.butOK);
        ok.setOnClickListener(v -> {
            // The dialog is dismissed before either callback runs; both run if both were given.
            this.dismiss();
            if (result != null) {
                time.set(Calendar.HOUR_OF_DAY, t.getHour());
                time.set(Calendar.MINUTE, t.getMinute());
                // Seconds are zeroed; milliseconds keep the value set when the dialog was built.
                time.set(Calendar.SECOND, 0);
                result.exec(time);
            }
            if (resultNew != null) {
                resultNew.exec(LocalTime.of(t.getHour(), t.getMinute()));
            }
        });
        show();
    }
}
