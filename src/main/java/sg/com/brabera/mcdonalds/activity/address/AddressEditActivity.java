/*
 * Collects a delivery address, phone number and e-mail from a form and stores them in the
 * CustomerSession singleton, then finishes with RESULT_OK; only the street is required.
 * onCreateContent picks the title from the GUEST_CHECKOUT extra and wires the save button. save
 * reads every field through text, which trims it. The caller learns of success only through the
 * result code and must read the stored values back from CustomerSession.
 */
package sg.com.brabera.mcdonalds.activity.address;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import sg.com.brabera.mcdonalds.R;
import sg.com.brabera.mcdonalds.app.BaseActivity;
import sg.com.brabera.mcdonalds.data.CustomerSession;
import sg.com.brabera.mcdonalds.util.AppConstants.IntentExtra;
import sg.com.brabera.wos.rests.v2.data.Json;
import sg.com.brabera.wos.rests.v2.data.business.CustomerAddress;

/**
 * The address screen, opened for a guest checkout: takes the delivery address, phone number and e-mail,
 * keeps them in CustomerSession for a later registration and finishes with RESULT_OK.
 */
public class AddressEditActivity extends BaseActivity {

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_address_edit);
		// A missing extra counts as false, so the regular title is shown unless the caller set
		// GUEST_CHECKOUT to true.
		boolean guestCheckout = getIntent().getBooleanExtra(IntentExtra.GUEST_CHECKOUT.name(), false);
		((TextView) findViewById(R.id.address_edit_title))
				.setText(guestCheckout ? R.string.address_edit_guest_title : R.string.address_edit_title);
		findViewById(R.id.address_edit_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		String street = text(R.id.address_edit_street);
		// Only the street is checked. Because text trims, a street made only of spaces is rejected
		// too, and the screen stays open with the error on that field.
		if (street.isEmpty()) {
			((EditText) findViewById(R.id.address_edit_street)).setError(getString(R.string.core_error_required));
			return;
		}
		CustomerAddress address = new CustomerAddress();
		// Both values are put into the object that toJson returns, under the keys street and
		// postalCode. The postal code is passed even when it is empty.
		Json.put(address.toJson(), "street", street);
		Json.put(address.toJson(), "postalCode", text(R.id.address_edit_postalCode));
		CustomerSession session = CustomerSession.getInstance();
		session.setAddress(address);
		session.setPhoneNumber(text(R.id.address_edit_phone));
		session.setEmailAddress(text(R.id.address_edit_email));
		// The result is set before finish so the caller receives RESULT_OK. Leaving by Back gives
		// the default cancelled result instead.
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Assumes the id names an EditText in this layout. The text is trimmed, so surrounding spaces
	 * never reach the session.
	 */
	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString().trim();
	}
}
