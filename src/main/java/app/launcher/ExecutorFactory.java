/*
 * Builds thread pools whose threads are named by NamedThreadFactory and whose overflow tasks are
 * dropped. ManagedExecutor wraps a ThreadPoolExecutor with a 20-slot queue, and its execute method
 * submits tasks and logs, rather than throws, any exception from the submission.
 */
package app.launcher;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ExecutorFactory {

	public static ManagedExecutor createExecutor(String threadName, int corePoolSize, int maxPoolSize, int keepAliveTime) {
		return new ManagedExecutor(threadName, corePoolSize, maxPoolSize, keepAliveTime);
	}

	public static class ManagedExecutor {

		private ExecutorService executor;
		private BlockingQueue<Runnable> queue ;

		public ManagedExecutor(String threadName, int corePoolSize, int maxPoolSize, int keepAliveTime) {
			// With this bounded queue, threads beyond corePoolSize are created only when all 20
			// slots are full; once maxPoolSize threads are busy and the queue is full,
			// DiscardPolicy drops new tasks silently.
			queue= new ArrayBlockingQueue<Runnable>(20);
			ThreadFactory namedThreadFactory = new NamedThreadFactory(threadName);
			executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, (long) keepAliveTime, TimeUnit.SECONDS, queue,namedThreadFactory,new ThreadPoolExecutor.DiscardPolicy());
		}

		public ExecutorService getExecutor() {
			return executor;
		}

		public void execute(Runnable task) {
			try {
				// The Future from submit is not kept, so the catch sees only exceptions raised by
				// submit itself, such as for a null task.
				executor.submit(task);
			} catch (Exception e) {
				Logger.e("ExecutorFactory", "Exception, When submitting new task",e);
			}
		}
	}
}
