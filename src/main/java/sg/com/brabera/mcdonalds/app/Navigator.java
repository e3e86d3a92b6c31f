/*
 * Static helpers that move between screens. openPage turns a page code into a URL and a header and
 * starts ViewStaticPdpaPageActivity with them as extras. navigateHome brings MoreMenuActivity
 * forward and finishes the caller. navigateUp and goBack only finish the caller.
 */
package sg.com.brabera.mcdonalds.app;

import android.app.Activity;
import android.content.Intent;

import sg.com.brabera.mcdonalds.activity.home.MoreMenuActivity;
import sg.com.brabera.mcdonalds.activity.preferences.ProfileEditSSOActivity;
import sg.com.brabera.mcdonalds.activity.privacy.ViewStaticPdpaPageActivity;
import sg.com.brabera.mcdonalds.data.AppConfig;
import sg.com.brabera.mcdonalds.util.AppConstants.ConfigKey;
import sg.com.brabera.mcdonalds.util.AppConstants.PageType;
import sg.com.brabera.wos.rests.v2.data.StaticPage;

public final class Navigator {

	private Navigator() {
	}

	/**
	 * Opens a static page of the market configuration, or for {@link PageType#WEBPAGE} the
	 * configured additional registration link. An unknown page code opens nothing.
	 */
	public static void openPage(Activity activity, int pageCode) {
		String url;
		String header;
		// WEBPAGE takes its link from the config key mobile_register_additional_link and gets an
		// empty header; every other code is looked up among the loaded static pages.
		if (pageCode == PageType.WEBPAGE.getValue()) {
			url = AppConfig.getString(ConfigKey.mobile_register_additional_link);
			header = "";
		} else {
			StaticPage page = AppConfig.getInstance().getStaticPage(pageCode);
			if (page == null) {
				return;
			}
			url = page.getUrl();
			header = page.getDescription();
		}
		Intent intent = new Intent(activity, ViewStaticPdpaPageActivity.class);
		// The audit type is always empty here. The page activity loads the URL in its web view
		// when the URL is non-empty, and only otherwise fetches content for this empty audit type.
		intent.putExtra("AuditType", "");
		intent.putExtra("Url", url);
		intent.putExtra("AuditHeader", header);
		activity.startActivity(intent);
	}

	public static void navigateHome(Activity activity) {
		Intent intent = new Intent(activity, MoreMenuActivity.class);
		// CLEAR_TOP removes the activities above an existing MoreMenuActivity in the task, and
		// finish then closes the caller too.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
	}

	public static void navigateUp(Activity activity) {
		activity.finish();
	}

	public static void goBack(Activity activity) {
		activity.finish();
	}

	public static void navigateForIncompleteProfile(Activity activity) {
		// The caller stays open beneath the profile editor, so going back returns to it.
		activity.startActivity(new Intent(activity, ProfileEditSSOActivity.class));
	}

	public static void navigateForCompleteProfile(Activity activity) {
		navigateHome(activity);
	}
}
