/*
 * Date-only picker dialog that displays itself on construction and returns the chosen date through
 * either a Calendar callback or a LocalDate callback. Each public constructor converts its input
 * to a year, a zero-based month and a day, then delegates to the private constructor. The private
 * constructor hides the time picker, applies optional min/max bounds, sets the initial date and
 * wires the OK button.
 */
package ru.beltarel.agrohistory.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import java.time.LocalDate;
import java.util.Calendar;

import ru.beltarel.agrohistory.R;

public class DateDialog extends Dialog {

    /**
     * month is zero-based, as in Calendar and DatePicker. minDate and maxDate are epoch
     * milliseconds, and 0 means no bound.
     */
    private DateDialog(Context context, int year, int month, int dayOfMonth, long minDate, long maxDate, final Result result, final ResultNew resultNew) {
        super(context);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        setTitle(context.getString(R.string.date_selection));

        setContentView(R.layout.fragment_date_dialog);

        View timePicker = findViewById(R.id.timePicker);
        // The layout also contains a time picker, which is hidden so that only a date is chosen.
        timePicker.setVisibility(View.GONE);

        final DatePicker datePicker = findViewById(R.id.datePicker);

        if (minDate != 0) datePicker.setMinDate(minDate);
        if (maxDate != 0) datePicker.setMaxDate(maxDate);


        datePicker.updateDate(year, month, dayOfMonth);

        Button butOK = findViewById(R.id.butOK);
        // OK dismisses first and then calls whichever callbacks are non-null. Cancelling by the
        // back key or an outside touch calls neither.
        butOK.setOnClickListener(view -> {
            dismiss();
            if (result != null) {
                Calendar calendar = Calendar.getInstance();
                // Only year, month and day are set, so the Calendar keeps the current time of day
                // from getInstance.
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                result.exec(calendar);
            }
            if (resultNew != null) {
                // Adding 1 turns the picker's zero-based month into LocalDate's 1 to 12. For
                // example, picker month 0 becomes January.
                LocalDate localDate = LocalDate.of(datePicker.getYear(), datePicker.getMonth() +1, datePicker.getDayOfMonth());
                resultNew.exec(localDate);
            }
        });

        // Construction displays the dialog, so callers need no separate show call.
        this.show();

    }

    public DateDialog(Context context, Calendar _calendar, final Result result) {
        // Calendar.DATE is the day of the month. Calendar.MONTH is already zero-based, so no
        // conversion is needed.
        this(context, _calendar.get(Calendar.YEAR), _calendar.get(Calendar.MONTH), _calendar.get(Calendar.DATE), 0, 0, result, null);
    }

    public DateDialog(Context context, LocalDate _localDate, final ResultNew resultNew) {
        // getMonthValue() is 1 to 12, so March (3) becomes 2 for the picker.
        this(context, _localDate.getYear(), _localDate.getMonthValue() - 1, _localDate.getDayOfMonth(), 0, 0, null, resultNew);
    }

    public DateDialog(Context context, Calendar _calendar, long minDate, long maxDate, final Result result) {
        this(context, _calendar.get(Calendar.YEAR), _calendar.get(Calendar.MONTH), _calendar.get(Calendar.DATE), minDate, maxDate, result, null);
    }

    public DateDialog(Context context, LocalDate _localDate, long minDate, long maxDate, final ResultNew resultNew) {
        this(context, _localDate.getYear(), _localDate.getMonthValue() - 1, _localDate.getDayOfMonth(), minDate, maxDate, null, resultNew);
    }


    public interface Result {
        void exec(Calendar calendar);
    }
    public interface ResultNew {
        void exec(LocalDate localDate);
    }



}
