/*
 * Holds one executor for the whole process, created when the class loads.
 */
package com.startapp.networkTest.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// runs the SDK's background tasks
public final class ThreadManager {

	private static final ThreadManager instance = new ThreadManager();

	/**
	 * A cached pool starts a new thread when none is idle, so submitted tasks never wait behind
	 * each other.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();

	private ThreadManager() {}

	public static ThreadManager getInstance() {
		return instance;
	}

	public ExecutorService getExecutor() {
		return executor;
	}

}
