/*
 * Runs background tasks on one shared ThreadPoolExecutor and can cancel them all. execute wraps
 * each task so it removes itself from the tasks list when it finishes. The thread factory records
 * every thread it creates, so cancelAll can interrupt live threads, drop tracked tasks that have
 * not started and clear the queue. Work submitted straight to the public executor is not in the
 * tasks list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolManager {
	private static volatile ThreadPoolManager instance = null;
	private final static int processorCount = Runtime.getRuntime().availableProcessors();
	/**
	 * For example, 4 processors give 5 core threads and a maximum of 9. Because the work queue is
	 * unbounded, ThreadPoolExecutor never grows past the core size, and the 1-second keep-alive
	 * has no effect.
	 */
	private final static int corePoolSize = processorCount + 1;
	private final static int maxPoolSize = (processorCount * 2) + 1;
	private static List<Runnable> tasks = new ArrayList<Runnable>();
	/**
	 * Every thread the factory makes is added here and never removed, so dead threads stay listed;
	 * cancelAll checks isAlive before interrupting.
	 */
	private static List<Thread> threads = new ArrayList<Thread>();

	private final static ThreadFactory threadFactory = new ThreadFactory() {
		private final AtomicInteger counter = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ThreadPoolManager #" + counter.getAndIncrement());
			threads.add(thread);
			return thread;
		}
	};
	private final static BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
	public final static ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 1, TimeUnit.SECONDS,
			workQueue, threadFactory);

	private ThreadPoolManager() {
	}

	public static ThreadPoolManager getInstance() {
		if (instance == null) {
			synchronized (ThreadPoolManager.class) {
				if (instance == null) {
					instance = new ThreadPoolManager();
				}
			}
		}
		return instance;
	}

	public synchronized void execute(final Runnable r) {
		if (r != null) {
			Runnable task = new Runnable() {
				@Override
				public void run() {
					try {
						r.run();
					} finally {
						// Removal locks on the same instance as execute and cancelAll, so it waits
						// while either one is running.
						synchronized (ThreadPoolManager.this) {
							tasks.remove(this);
						}
					}
				}
			};
			tasks.add(task);
			executor.execute(task);
		}
	}

	public synchronized void cancelAll() {
		// 1 cancel threads
		for (Thread thread : threads) {
			if (thread.isAlive()) {
				thread.interrupt();
			}
		}
		// 2 cancel all tasks
		for (Runnable task : tasks) {
			// Only wrappers still waiting in the queue are removed; a running task continues
			// unless it reacts to the interrupt sent above.
			executor.remove(task);
		}
		// 3 clear workQueue
		if (executor != null && !executor.isShutdown()) {
			executor.getQueue().clear();
		}
		// 4 clear tasks list
		if (tasks != null)
			tasks.clear();
	}
}
