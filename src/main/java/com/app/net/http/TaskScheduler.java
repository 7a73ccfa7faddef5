/*
 * Submits a Runnable, flagged as high priority or not, and returns its Future.
 */
package com.app.net.http;

import java.util.concurrent.Future;

public interface TaskScheduler {
	Future<?> submit(Runnable task, boolean highPriority);
}
