/*
 * Lazily created singleton that sends every Runnable to one managed executor named capture,
 * created with core size 2, maximum 10 and a 30-second keep-alive.
 */
package app.launcher;

final public class CaptureExecutor {
	private static CaptureExecutor instance;
	private ExecutorFactory.ManagedExecutor executor;
	int corePoolSize = 2;
	int maximumPoolSize = 10;
	int keepAliveSeconds = 30;

	private CaptureExecutor() {
		executor = ExecutorFactory.createExecutor("capture",
				corePoolSize, maximumPoolSize,
				keepAliveSeconds);
	}

	public static CaptureExecutor getInstance() {
		if (null == instance) {
			instance = new CaptureExecutor();
		}
		return instance;
	}

	public void execute(Runnable task) {
		executor.execute(task);
	}
}
