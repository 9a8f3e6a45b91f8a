/*
 * Dialog for picking a date and, optionally, a time. showDialog shows an empty fragment and then
 * posts onShown to the main thread, which stores the listener, sets the title, loads the given
 * date time (or now when null) into the pickers and hides the time picker or clear button as
 * asked. OK turns the picker fields into a DateTime in the default zone and passes it to onSelect,
 * Clear passes null, and Cancel calls onCancel; each then dismisses.
 */
package com.minerex.betstack.ui.common.bd_date_time_picker_dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.minerex.betstack.R;
import com.minerex.betstack.utils.TaskUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class BDDateTimePickerDialogFragment extends DialogFragment {

    /**
     * Set only by onShown and never saved, so a fragment the system recreates reports to no one.
     */
    private IBDDateTimePickerDialogResultListener resultListener;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private TextView title;
    private View clearButton;

    public BDDateTimePickerDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bd_date_time_picker_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        datePicker = view.findViewById(R.id.date_picker);
        timePicker = view.findViewById(R.id.time_picker);

        View cancelButton = view.findViewById(R.id.cancel_button);
        View okButton = view.findViewById(R.id.ok_button);
        clearButton = view.findViewById(R.id.clear_button);

        cancelButton.setOnClickListener(onCancelButtonClickListener);
        okButton.setOnClickListener(onOkButtonClickListener);
        clearButton.setOnClickListener(onClearButtonClickListener);

        this.title = view.findViewById(R.id.title);
    }

    private View.OnClickListener onCancelButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (BDDateTimePickerDialogFragment.this.resultListener != null) {
                BDDateTimePickerDialogFragment.this.resultListener.onCancel();
            }

            BDDateTimePickerDialogFragment.this.dismiss();
        }
    };

    private View.OnClickListener onOkButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int year = datePicker.getYear();
            // DatePicker months run 0 to 11 and Joda's run 1 to 12, so March arrives as 2 and
            // becomes 3.
            int month = datePicker.getMonth() + 1;
            int day = datePicker.getDayOfMonth();
            // Hour in 0 to 23 form; hour and minute are both 0 when the time picker was hidden.
            int hour = timePicker.getCurrentHour();
            int minute = timePicker.getCurrentMinute();

            // Built in the default time zone. A wall time skipped by a daylight-saving change
            // moves forward by the gap, e.g. 00:00 becomes 01:00.
            DateTime dateTime = new DateTime(year, month, day, hour, minute, DateTimeZone.UTC)
                    .withZoneRetainFields(DateTimeZone.getDefault());

            if (BDDateTimePickerDialogFragment.this.resultListener != null) {
                BDDateTimePickerDialogFragment.this.resultListener.onSelect(dateTime);
            }

            BDDateTimePickerDialogFragment.this.dismiss();
        }
    };

    private View.OnClickListener onClearButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (BDDateTimePickerDialogFragment.this.resultListener != null) {
                // A null date time means the user cleared the value, so listeners must accept
                // null.
                BDDateTimePickerDialogFragment.this.resultListener.onSelect(null);
            }

            BDDateTimePickerDialogFragment.this.dismiss();
        }
    };

    /**
     * Needs the views from onViewCreated, so it must run only after the dialog is shown;
     * showDialog does this by posting it to the main thread.
     */
    public void onShown(
            final String title,
            final DateTime dateTime,
            final boolean showClearButton,
            final boolean showTimeInDialog,
            final IBDDateTimePickerDialogResultListener resultListener) {

        this.resultListener = resultListener;

        this.title.setText(title);

        DateTime dateTimeValue;
        if (dateTime == null) {
            // Null falls back to now in the default zone, so the pickers never start blank.
            dateTimeValue = DateTime.now();
        } else {
            dateTimeValue = dateTime;
        }

        int yearValue = dateTimeValue.getYear();
        // Undoes Joda's 1-based month for the picker: March (3) becomes 2.
        int monthValue = dateTimeValue.getMonthOfYear() - 1;
        int dayValue = dateTimeValue.getDayOfMonth();
        int hourValue = dateTimeValue.getHourOfDay();
        int minuteValue = dateTimeValue.getMinuteOfHour();

        datePicker.updateDate(yearValue, monthValue, dayValue);

        if (showTimeInDialog) {
            timePicker.setVisibility(View.VISIBLE);
            timePicker.setCurrentHour(hourValue);
            timePicker.setCurrentMinute(minuteValue);
        } else {
            // The hidden time is zeroed, so OK yields midnight of the chosen date.
            timePicker.setVisibility(View.GONE);
            timePicker.setCurrentHour(0);
            timePicker.setCurrentMinute(0);
        }

        if (showClearButton) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }
    }

    public static void showDialog(
        final AppCompatActivity activity,
        final String title,
        final DateTime dateTime,
        final IBDDateTimePickerDialogResultListener resultListener) {
            // Shortcut with no clear button and the time picker visible.
            showDialog(activity, title, dateTime, false, true, resultListener);
    }

    public static void showDialog(
        final AppCompatActivity activity,
        final String title, final DateTime dateTime,
        final boolean showClearButton,
        final boolean showTimeInDialog,
        final IBDDateTimePickerDialogResultListener resultListener) {

        final FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

        // Any dialog under the same tag is removed in the same transaction, so only one shows.
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("bd_date_time_dialog");
        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);
        final BDDateTimePickerDialogFragment dateTimePickerDialogFragment = new BDDateTimePickerDialogFragment();

        dateTimePickerDialogFragment.show(ft, "bd_date_time_dialog");

        // The dialog's views exist only after the show transaction runs, so fill them in afterwards.
        TaskUtils.postOnMain(new Runnable() {
            @Override
            public void run() {
                dateTimePickerDialogFragment.onShown(title, dateTime, showClearButton, showTimeInDialog, resultListener);
            }
        });
    }
}
