/*
 * Runs each task on a shared cached thread pool, so several tasks may run at once. A Handler on
 * the main looper posts each outcome back. execute belongs on the main thread, because onStarted
 * may show a progress dialog straight away.
 */
package sg.com.brabera.mcdonalds.app;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sg.com.brabera.mcdonalds.task.ServiceCallback;
import sg.com.brabera.mcdonalds.task.ServiceTask;

/** Runs a ServiceTask on a background thread and hands its outcome to the callback on the main thread. */
public final class TaskExecutor {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	private TaskExecutor() {
	}

	@SafeVarargs
	public static <P, R> void execute(final ServiceTask<P, R> task, final P... params) {
		final ServiceCallback<R> callback = task.getCallback();
		if (callback != null) {
			// Runs synchronously in the caller, before the task is submitted, so the dialog is up
			// before any work starts.
			callback.onStarted();
		}
		final Handler main = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				R result = null;
				Throwable error = null;
				try {
					result = task.runTask(params);
				} catch (Throwable t) {
					// Catching Throwable sends every failure, ApiException and Errors included, to
					// the callback, and the pool thread survives it.
					error = t;
				}
				// Final copies for the posted Runnable; the result stays null whenever an error
				// was caught.
				final R finalResult = result;
				final Throwable finalError = error;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.deliver(finalError, finalResult);
						}
					}
				});
			}
		});
	}
}
