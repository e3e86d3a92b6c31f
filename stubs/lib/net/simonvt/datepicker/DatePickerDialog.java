/*
 * Stand-in for net.simonvt:datepicker's net.simonvt.datepicker.DatePickerDialog (a backport of the
 * framework's date picker dialog), which Maven Central does not serve. It is the framework's
 * android.app.DatePickerDialog with the library's own OnDateSetListener type.
 */
package net.simonvt.datepicker;

import android.content.Context;
import android.widget.DatePicker;

public class DatePickerDialog extends android.app.DatePickerDialog {

	public interface OnDateSetListener {
		void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
	}

	public DatePickerDialog(Context context, int theme, final OnDateSetListener listener, int year, int monthOfYear,
			int dayOfMonth) {
		super(context, theme, (android.app.DatePickerDialog.OnDateSetListener) (view, y, m, d) -> {
			if (listener != null) {
				listener.onDateSet(view, y, m, d);
			}
		}, year, monthOfYear, dayOfMonth);
	}
}
