/*
 * Shows a cancellable dialog with date and time pickers set to a given LocalDateTime. When OK is
 * pressed, it passes the chosen value, to the minute, to the callback. All of this runs in the
 * constructor, including show(), so creating the object displays it.
 */
package ru.beltarel.agrohistory.util

import android.app.Dialog
import android.content.Context
import android.text.format.DateFormat
import android.widget.Button
import android.widget.DatePicker
import android.widget.TimePicker
import java.time.LocalDateTime
import ru.beltarel.agrohistory.R

class DateTimeDialog(
    context: Context,
    dateTime: LocalDateTime,
    minDate: Long,
    maxDate: Long,
    onSelected: (LocalDateTime) -> Unit
) : Dialog(context) {
    init {
        val dialog = this
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        setTitle(context.getString(R.string.date_selection))
        setContentView(R.layout.fragment_date_dialog)
        val datePicker = findViewById<DatePicker>(R.id.datePicker)
        val timePicker = findViewById<TimePicker>(R.id.timePicker)
        // Zero means no limit
        if (minDate != 0L) {
            datePicker.minDate = minDate
        }
        if (maxDate != 0L) {
            datePicker.maxDate = maxDate
        }
        // DatePicker months count from zero but LocalDateTime months run 1..12, so March (3) is
        // passed as 2. The OK handler adds 1 back.
        datePicker.updateDate(dateTime.year, dateTime.monthValue - 1, dateTime.dayOfMonth)
        timePicker.setIs24HourView(DateFormat.is24HourFormat(context))
        timePicker.hour = dateTime.hour
        timePicker.minute = dateTime.minute
        findViewById<Button>(R.id.butOK).setOnClickListener {
            dialog.dismiss()
            // Seconds and nanoseconds of the input date-time are lost, because only the hour and
            // minute are read back from the picker.
            val time = LocalDateTime.of(
                datePicker.year,
                datePicker.month + 1,
                datePicker.dayOfMonth,
                timePicker.hour,
                timePicker.minute
            )
            onSelected(time)
        }
        show()
    }
}
