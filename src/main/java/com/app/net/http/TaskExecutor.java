/*
 * A singleton scheduler with two fixed pools, four low-priority threads and two high-priority
 * threads. It tracks each pool's unfinished futures to decide where a high-priority task goes. The
 * synchronized submit prunes finished futures, picks a pool and records the new future.
 * Low-priority tasks always run in the low pool, while high-priority tasks prefer the high pool.
 */
package com.app.net.http;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor implements TaskScheduler {
	private static TaskExecutor instance;

	private List<Future<?>> lowFutures;
	private List<Future<?>> highFutures;

	private ExecutorService lowPool;
	private ExecutorService highPool;

	private TaskExecutor() {
		this.lowFutures = new ArrayList<Future<?>>(4);
		this.highFutures = new ArrayList<Future<?>>(2);

		ThreadFactory lowPriorityThreadFactory = new ThreadFactory() {
			private final AtomicInteger mNum = new AtomicInteger(1);

			@Override
			public Thread newThread(Runnable r) {
				return new Thread(r, "low thread #" + mNum.getAndIncrement());
			}
		};

		ThreadFactory highPriorityThreadFactory = new ThreadFactory() {
			private final AtomicInteger mNum = new AtomicInteger(1);

			@Override
			public Thread newThread(Runnable r) {
				return new Thread(r, "high thread #" + mNum.getAndIncrement());
			}
		};

		lowPool = Executors.newFixedThreadPool(4, lowPriorityThreadFactory);

		highPool = Executors.newFixedThreadPool(2, highPriorityThreadFactory);
	}

	public static synchronized TaskExecutor getInstance() {
		if (instance == null) {
			instance = new TaskExecutor();
		}

		return instance;
	}

	@Override
	public synchronized Future<?> submit(Runnable task, boolean highPriority) {
		// The loop walks backwards so that removing an entry does not skip the next one.
		for (int i = lowFutures.size() - 1; i >= 0; --i) {
			Future<?> f = lowFutures.get(i);
			if (f.isDone())
				lowFutures.remove(f);
		}

		for (int i = highFutures.size() - 1; i >= 0; --i) {
			Future<?> f = highFutures.get(i);
			if (f.isDone())
				highFutures.remove(f);
		}

		Future<?> future;
		List<Future<?>> target;

		if (highPriority) {
			// High priority tasks spill over to the low pool when the high pool is busy
			if (highFutures.size() < 2 || lowFutures.size() >= 4) {

				future = highPool.submit(task);
				target = highFutures;

			} else {

				future = lowPool.submit(task);
				target = lowFutures;
			}

		} else {

			future = lowPool.submit(task);
			target = lowFutures;
		}

		target.add(future);
		return future;
	}
}
