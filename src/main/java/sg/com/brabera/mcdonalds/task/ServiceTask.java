package sg.com.brabera.mcdonalds.task;

/** Work run off the main thread by TaskExecutor; its outcome goes to the callback. */
public abstract class ServiceTask<P, R> {

	private final ServiceCallback<R> callback;

	public ServiceTask(ServiceCallback<R> callback) {
		this.callback = callback;
	}

	public ServiceCallback<R> getCallback() {
		return callback;
	}

	/** Called by TaskExecutor on its background thread. */
	public final R runTask(P[] params) throws Exception {
		return run(params);
	}

	protected abstract R run(P[] params) throws Exception;
}
