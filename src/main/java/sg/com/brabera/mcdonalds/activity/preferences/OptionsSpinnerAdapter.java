package sg.com.brabera.mcdonalds.activity.preferences;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner adapter for plain text options; when optional, the first position shows empty in the closed
 * spinner, while the drop-down lists every option.
 */
public class OptionsSpinnerAdapter extends ArrayAdapter<String> {

	private boolean optional;

	public OptionsSpinnerAdapter(Context context, List<String> options) {
		super(context, android.R.layout.simple_spinner_item, options);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	public void setOptional(boolean optional) {
		this.optional = optional;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		if (optional && position == 0) {
			((TextView) view).setText("");
		}
		return view;
	}
}
