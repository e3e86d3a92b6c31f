package sg.com.brabera.mcdonalds.app;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's screens. onCreate runs onCreateActivity (by default onCreateContent) and then
 * onAfterCreate; onResume runs onResumeActivity (by default onResumeContent).
 */
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreateActivity(savedInstanceState);
		onAfterCreate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		onResumeActivity();
	}

	protected void onCreateActivity(Bundle savedInstanceState) {
		onCreateContent(savedInstanceState);
	}

	protected void onCreateContent(Bundle savedInstanceState) {
	}

	protected void onAfterCreate() {
	}

	protected void onResumeActivity() {
		onResumeContent();
	}

	protected void onResumeContent() {
	}

	protected void refreshContent() {
	}
}
