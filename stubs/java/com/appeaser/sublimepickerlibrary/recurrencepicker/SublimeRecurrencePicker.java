/*
 * Stand-in for SublimePicker's recurrence picker type
 * (com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker).
 * Written from the app's calls (only its nested RecurrenceOption is named, as a parameter type); not the
 * library's code.
 */
package com.appeaser.sublimepickerlibrary.recurrencepicker;

public class SublimeRecurrencePicker {

    private SublimeRecurrencePicker() {
    }

    /** How a picked date repeats; a picker without recurrence passes DOES_NOT_REPEAT. */
    public enum RecurrenceOption {
        DOES_NOT_REPEAT
    }
}
