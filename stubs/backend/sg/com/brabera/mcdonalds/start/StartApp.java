package sg.com.brabera.mcdonalds.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sg.com.brabera.mcdonalds.activity.home.MoreMenuActivity;
import sg.com.brabera.mcdonalds.data.AppConfig;
import sg.com.brabera.mcdonalds.manager.CatalogManager;
import sg.com.brabera.mcdonalds.stub.BackendStandIn;
import sg.com.brabera.mcdonalds.util.SettingsStore;

/**
 * The start command (not a test: its name matches no test pattern). Starts the backend stand-in for the
 * market given by -Dmarket (default SG), opens the launcher screen under Robolectric, waits until it has
 * loaded the configuration and the catalog, and prints the text the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		BackendStandIn backend = new BackendStandIn();
		backend.setMarket(System.getProperty("market", "SG"));
		backend.start();
		try {
			SettingsStore.setSetting("base_url", backend.url());
			Activity activity = Robolectric.buildActivity(MoreMenuActivity.class).setup().get();
			long end = System.currentTimeMillis() + 15000;
			int settled = 0;
			while (settled < 5 && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
				boolean loaded = !AppConfig.getInstance().getAboutData().isEmpty() && CatalogManager.getInstance().isLoaded();
				settled = loaded ? settled + 1 : 0;
			}
			System.out.println("== " + activity.getClass().getSimpleName() + ", market " + System.getProperty("market", "SG"));
			print(activity.getWindow().getDecorView());
		} finally {
			backend.stop();
		}
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().toString();
			if (view instanceof EditText) {
				System.out.println("[" + (shown.isEmpty() ? text.getHint() : shown) + "]");
			} else if (view instanceof CompoundButton) {
				System.out.println((((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + shown);
			} else if (!shown.isEmpty()) {
				System.out.println(shown);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
