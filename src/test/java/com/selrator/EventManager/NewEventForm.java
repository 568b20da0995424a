/*
 * Drives NewEvent's date and time fields the way a user does, so the form's own picker listeners
 * set its values. The date field shows a DatePickerDialog directly. The time field goes through a
 * DialogFragment tagged "timePicker", so the main looper must be idled before that fragment's
 * dialog can be found. Title and location are typed straight into their EditTexts.
 */
package com.selrator.EventManager;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.robolectric.Shadows.shadowOf;

/**
 * Fills NewEvent's title and location and sets its date and time through its own pickers, as a
 * user does.
 */
public class NewEventForm {
    public static void fill(NewEvent ne, String title, String location, Calendar c) {
        ((EditText) ne.findViewById(R.id.editTextTitle)).setText(title);
        ((EditText) ne.findViewById(R.id.editTextLocation)).setText(location);
        // The click is expected to show the dialog at once, so the latest dialog is the date
        // picker.
        ne.findViewById(R.id.etDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, which is also what DatePickerDialog expects, so no
        // adjustment is needed.
        date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        date.getButton(BUTTON_POSITIVE).performClick();
        ne.findViewById(R.id.etTime).performClick();
        // Idling runs the pending fragment transaction, so the fragment and its dialog exist
        // before the lookup by tag.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ((DialogFragment) ne.getSupportFragmentManager().findFragmentByTag("timePicker")).getDialog();
        // HOUR_OF_DAY is 0 to 23, so 10:30 reaches the picker as hour 10, and 22:00 as hour 22.
        time.updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        time.getButton(BUTTON_POSITIVE).performClick();
        // A final idle runs whatever the positive button posted before the caller reads the form.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
