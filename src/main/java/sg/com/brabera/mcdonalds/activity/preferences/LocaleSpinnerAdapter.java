/*
 * Feeds a spinner with Locale items. It replaces the default text of both the closed view and the
 * drop-down rows with each locale's display name, written in that same locale.
 */
package sg.com.brabera.mcdonalds.activity.preferences;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

/** Spinner adapter that shows each locale by its display name, in its own language. */
public class LocaleSpinnerAdapter extends ArrayAdapter<Locale> {

	public LocaleSpinnerAdapter(Context context, List<Locale> locales) {
		super(context, android.R.layout.simple_spinner_item, locales);
		// The drop-down rows use the platform's drop-down item layout, which showName still
		// relabels.
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return showName(position, super.getView(position, convertView, parent));
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return showName(position, super.getDropDownView(position, convertView, parent));
	}

	private View showName(int position, View view) {
		// Both built-in layouts are TextViews, so the cast holds. A locale's name appears in its
		// own language rather than the device language.
		Locale locale = getItem(position);
		((TextView) view).setText(locale.getDisplayName(locale));
		return view;
	}
}
