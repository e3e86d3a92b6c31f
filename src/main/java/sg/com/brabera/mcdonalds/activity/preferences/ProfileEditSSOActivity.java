package sg.com.brabera.mcdonalds.activity.preferences;

import android.os.Bundle;

import sg.com.brabera.mcdonalds.R;
import sg.com.brabera.mcdonalds.app.BaseActivity;

/**
 * Profile edit screen: a title and a note; it does not edit anything.
 */
public class ProfileEditSSOActivity extends BaseActivity {

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_profile_edit_sso);
	}
}
