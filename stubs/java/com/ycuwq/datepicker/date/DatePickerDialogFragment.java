/*
 * Stand-in for the ycuwq DatePicker's dialog (com.ycuwq.datepicker.date.DatePickerDialogFragment).
 * Written from the app's calls; not the library's code.
 *
 * A dialog fragment with a year/month/day picker starting at today. On confirm it reports the
 * chosen date to the OnDateChooseListener, with month 1..12.
 *
 * It is a framework (android.app) DialogFragment, because the app shows it with
 * show(activity.fragmentManager, tag), which passes the framework FragmentManager.
 */
package com.ycuwq.datepicker.date;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerDialogFragment extends DialogFragment {

    /** Receives the chosen date; month runs 1..12. */
    public interface OnDateChooseListener {
        void onDateChoose(int year, int month, int day);
    }

    private OnDateChooseListener onDateChooseListener;

    public DatePickerDialogFragment() {
    }

    public void setOnDateChooseListener(OnDateChooseListener listener) {
        onDateChooseListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar today = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                if (onDateChooseListener != null) {
                    onDateChooseListener.onDateChoose(year, month + 1, dayOfMonth);
                }
            }
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }
}
