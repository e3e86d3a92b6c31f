package sg.com.brabera.mcdonalds.activity.address;

import android.os.Bundle;
import android.widget.TextView;

import sg.com.brabera.mcdonalds.R;
import sg.com.brabera.mcdonalds.app.BaseActivity;
import sg.com.brabera.mcdonalds.util.AppConstants.IntentExtra;

/** The address screen, opened for a guest checkout; it shows its title only. */
public class AddressEditActivity extends BaseActivity {

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_address_edit);
		boolean guestCheckout = getIntent().getBooleanExtra(IntentExtra.GUEST_CHECKOUT.name(), false);
		((TextView) findViewById(R.id.address_edit_title))
				.setText(guestCheckout ? R.string.address_edit_guest_title : R.string.address_edit_title);
	}
}
