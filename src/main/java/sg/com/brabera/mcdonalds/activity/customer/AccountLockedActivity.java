/*
 * Only shows the account-locked layout; ActivateActivity opens it when the backend reports a
 * blocked customer.
 */
package sg.com.brabera.mcdonalds.activity.customer;

import android.os.Bundle;

import sg.com.brabera.mcdonalds.R;
import sg.com.brabera.mcdonalds.app.BaseActivity;

/** Tells the customer the account is locked. */
public class AccountLockedActivity extends BaseActivity {

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_account_locked);
	}
}
