/*
 * Runs on a TaskExecutor thread: it fetches the "about" JSON and hands it to AppConfig.load. A
 * failed call or parse reaches the callback as its error, and the result is always null.
 */
package sg.com.brabera.mcdonalds.task;

import sg.com.brabera.mcdonalds.api.ApiClient;
import sg.com.brabera.mcdonalds.data.AppConfig;

/** Loads the market configuration ("about") into AppConfig. */
public class LoadAboutTask extends ServiceTask<Void, Void> {

	public LoadAboutTask(ServiceCallback<Void> callback) {
		super(callback);
	}

	@Override
	protected Void run(Void[] params) throws Exception {
		AppConfig.getInstance().load(ApiClient.getInstance().getAbout());
		return null;
	}
}
