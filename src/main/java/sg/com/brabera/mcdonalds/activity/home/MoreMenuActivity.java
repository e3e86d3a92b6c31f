/*
 * Runs two loads in sequence, LoadAboutTask and then CatalogManager.load, and shows a list of
 * entry points whose rows open the intents kept in targets by position. then wraps each next step
 * in a ServiceCallback, so a failure stops the chain and shows its message in the status view
 * instead. The list is rebuilt after the catalog loads and again on each resume. This keeps the
 * register target and the profile row in line with the current configuration and the stored token.
 */
package sg.com.brabera.mcdonalds.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sg.com.brabera.mcdonalds.R;
import sg.com.brabera.mcdonalds.activity.customer.LoginActivity;
import sg.com.brabera.mcdonalds.activity.customer.RegisterActivity;
import sg.com.brabera.mcdonalds.activity.customer.SSOLoginActivity;
import sg.com.brabera.mcdonalds.activity.menu.BrowseMenuCategoryActivity;
import sg.com.brabera.mcdonalds.activity.preferences.ProfileSSOActivity;
import sg.com.brabera.mcdonalds.app.BaseActivity;
import sg.com.brabera.mcdonalds.app.TaskExecutor;
import sg.com.brabera.mcdonalds.data.AppConfig;
import sg.com.brabera.mcdonalds.manager.CatalogManager;
import sg.com.brabera.mcdonalds.task.LoadAboutTask;
import sg.com.brabera.mcdonalds.task.ServiceCallback;
import sg.com.brabera.mcdonalds.task.ServiceTask;
import sg.com.brabera.mcdonalds.util.AppConstants.ConfigKey;
import sg.com.brabera.mcdonalds.util.PreferenceStore;
import sg.com.brabera.mcdonalds.util.PreferenceStore.PrefKey;
import sg.com.brabera.mcdonalds.util.StringUtils;

/**
 * Launcher and home: loads the market configuration, then the catalog, and lists the entry
 * points of the app.
 */
public class MoreMenuActivity extends BaseActivity {

	private ListView list;

	private TextView status;

	/** The intent each list row opens, by position. */
	private final List<Intent> targets = new ArrayList<>();

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_more_menu);
		list = (ListView) findViewById(R.id.more_menu_list);
		status = (TextView) findViewById(R.id.more_menu_status);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// rebuildList fills labels and targets in step, so the clicked position indexes
				// the matching intent. Both lists must keep the same length and order.
				startActivity(targets.get(position));
			}
		});
		// The list does not wait for these loads; rebuildList in onResumeContent fills it on its
		// own.
		loadAbout();
	}

	@Override
	protected void onResumeContent() {
		// Rebuilding on every resume picks up a token stored by another screen, for example after
		// activation, without restarting this one.
		rebuildList();
	}

	private void loadAbout() {
		// The catalog load starts only from this callback after LoadAboutTask succeeds, so a
		// failed config load never loads the catalog.
		TaskExecutor.execute(new LoadAboutTask(then(R.string.more_menu_loading_config, new Runnable() {
			@Override
			public void run() {
				loadCatalog();
			}
		})));
	}

	private void loadCatalog() {
		// The task only calls CatalogManager.load and returns no value. The second rebuild runs
		// only if that load completes without throwing.
		TaskExecutor.execute(new ServiceTask<Void, Void>(then(R.string.more_menu_loading_catalog, new Runnable() {
			@Override
			public void run() {
				rebuildList();
			}
		})) {
			@Override
			protected Void run(Void[] params) throws Exception {
				CatalogManager.getInstance().load();
				return null;
			}
		});
	}

	/** A callback that shows the progress text while the task runs, then the error, or runs next. */
	private ServiceCallback<Void> then(int progressText, final Runnable next) {
		ServiceCallback<Void> callback = new ServiceCallback<Void>(this) {
			@Override
			protected void onComplete(Throwable t, Void result) {
				if (t != null) {
					showError(t);
				} else {
					next.run();
				}
			}
		};
		callback.setProgressMessage(getString(progressText));
		return callback;
	}

	/**
	 * Errors go to the status view rather than a toast, so the message stays visible above or
	 * below the list.
	 */
	private void showError(Throwable t) {
		status.setText(StringUtils.getErrorMessage(t));
		status.setVisibility(View.VISIBLE);
	}

	private void rebuildList() {
		List<String> labels = new ArrayList<>();
		// targets is cleared and refilled on each call while labels starts new, so both lists stay
		// in step from index 0.
		targets.clear();

		labels.add(getString(R.string.more_menu_menu));
		targets.add(new Intent(this, BrowseMenuCategoryActivity.class));

		// The register row is always present. With mobile_sso_enabled it opens RegisterActivity in
		// SSO mode, otherwise the classic wizard in LoginActivity.
		labels.add(getString(R.string.more_menu_register));
		if (AppConfig.isEnabled(ConfigKey.mobile_sso_enabled)) {
			targets.add(new Intent(this, RegisterActivity.class).putExtra("is_sso_enabled", true));
		} else {
			targets.add(new Intent(this, LoginActivity.class));
		}

		labels.add(getString(R.string.more_menu_sign_in));
		targets.add(new Intent(this, SSOLoginActivity.class));

		// The profile row appears only when an auth token is stored, making it the fourth and last
		// row. Otherwise there are three rows.
		if (!StringUtils.isEmpty(PreferenceStore.getString(PrefKey.authToken))) {
			labels.add(getString(R.string.more_menu_profile));
			targets.add(new Intent(this, ProfileSSOActivity.class));
		}

		// A new adapter on each call replaces the old rows with the current labels.
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
	}
}
