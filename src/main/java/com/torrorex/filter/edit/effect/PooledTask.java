/*
 * Runs work() on a shared static fixed pool of 2 × CPU + 1 threads instead of on its own thread.
 * start() numbers the task from the static counter and submits it, and run() calls work() only if
 * the task is still among the most recent ones. Subclasses override work().
 */
package com.torrorex.filter.edit.effect;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PooledTask extends Thread {

	private static final int BASE_THREADS = 1;
	private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
	private static final int MAX_THREADS = CPU_COUNT + 1;
	private static final int POOL_SIZE = CPU_COUNT * 2 + 1;

	private static ExecutorService executor = null;

	public static ExecutorService getExecutor() {
		if (executor == null) {
			executor = Executors.newFixedThreadPool(POOL_SIZE);
		}
		return executor;
	}

	public static void shutdownExecutor() {
		if (executor != null) {
			try {
				// shutdownNow interrupts running tasks and drops queued ones; the next start
				// creates a new pool.
				executor.shutdownNow();
			} catch (Exception e) {
				e.printStackTrace();
			}
			executor = null;
		}
	}

	public static long taskCounter = 0;
	private long taskId = 0;

	public void work() {
	}

	public void run() {
		// skip the work when more than POOL_SIZE tasks were started after this one
		if ((taskCounter - taskId) <= POOL_SIZE) {
			work();
		}
	}

	public synchronized void start() {
		taskCounter++;
		// Example: with 4 CPUs POOL_SIZE is 9; a task numbered 10 that only runs once the counter
		// reaches 20 has a gap of 10 > 9 and skips work().
		taskId = taskCounter;
		if (executor == null) {
			executor = Executors.newFixedThreadPool(POOL_SIZE);
		}
		executor.submit(this);
	}
}
