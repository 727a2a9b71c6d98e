/*
 * Thread factory that names threads with the given prefix and a running number starting at 1, e.g.
 * "io-1", then "io-2", and marks them daemon so they do not keep the process alive; the atomic
 * counter gives concurrent calls distinct numbers.
 */
package app.launcher;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
	private AtomicInteger threadCounter = new AtomicInteger(0);
	private String namePrefix = null;

	public NamedThreadFactory(String namePrefix) {
		this.namePrefix = namePrefix;
	}

	@Override
	public Thread newThread(Runnable runnable) {
		int threadNum = threadCounter.incrementAndGet();
		Thread thread = new Thread(runnable, namePrefix + "-" + threadNum);
		thread.setDaemon(true);
		return thread;
	}

}
