/*
 * Keeps the Application as a static Context for code that has none of its own; getContext answers
 * null until onCreate has run.
 */
package sg.com.brabera.mcdonalds.app;

import android.app.Application;
import android.content.Context;

public class BaseApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
	}

	public static Context getContext() {
		return context;
	}
}
