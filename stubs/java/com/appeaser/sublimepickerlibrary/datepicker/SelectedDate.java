/*
 * Stand-in for SublimePicker's SelectedDate (com.appeaser.sublimepickerlibrary.datepicker.SelectedDate).
 * Written from the app's calls (a picker callback's parameter type); not the library's code.
 */
package com.appeaser.sublimepickerlibrary.datepicker;

import java.util.Calendar;

/**
 * A date chosen in a picker.
 */
public class SelectedDate {

    private final Calendar startDate;

    public SelectedDate(Calendar startDate) {
        this.startDate = startDate;
    }

    public Calendar getStartDate() {
        return startDate;
    }
}
