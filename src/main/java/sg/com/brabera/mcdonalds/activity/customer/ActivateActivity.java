package sg.com.brabera.mcdonalds.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import sg.com.brabera.mcdonalds.R;
import sg.com.brabera.mcdonalds.app.BaseActivity;
import sg.com.brabera.mcdonalds.util.AppConstants.ContactType;

/** Says where the activation code was sent after a classic registration. */
public class ActivateActivity extends BaseActivity {

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_activate);
		Intent intent = getIntent();
		int type = intent.getIntExtra("activate_type", ContactType.EMAIL.getValue());
		String message;
		if (type == ContactType.SMS.getValue()) {
			message = getString(R.string.activate_sent_sms, intent.getStringExtra("activate_sms"));
		} else {
			message = getString(R.string.activate_sent_email, intent.getStringExtra("activate_email"));
		}
		((TextView) findViewById(R.id.activate_message)).setText(message);
	}
}
