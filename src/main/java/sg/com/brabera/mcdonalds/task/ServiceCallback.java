package sg.com.brabera.mcdonalds.task;

import android.app.ProgressDialog;
import android.content.Context;

import sg.com.brabera.mcdonalds.util.DialogFactory;

/**
 * Receives a ServiceTask's outcome on the main thread. With a progress message set, a progress
 * dialog shows while the task runs and is dismissed before onComplete.
 */
public abstract class ServiceCallback<R> {

	private final Context context;
	private String progressMessage;
	private ProgressDialog progressDialog;

	public ServiceCallback(Context context) {
		this.context = context;
	}

	public void setProgressMessage(String progressMessage) {
		this.progressMessage = progressMessage;
	}

	/** Called by TaskExecutor on the main thread before the task starts. */
	public final void onStarted() {
		if (progressMessage != null && context != null) {
			progressDialog = DialogFactory.createProgressDialog(context, null, progressMessage, true, false);
			progressDialog.show();
		}
	}

	/** Called by TaskExecutor on the main thread when the task has ended. */
	public final void deliver(Throwable t, R result) {
		if (progressDialog != null) {
			DialogFactory.getInstance().dismissDialog(progressDialog);
			progressDialog = null;
		}
		onComplete(t, result);
	}

	protected abstract void onComplete(Throwable t, R result);
}
