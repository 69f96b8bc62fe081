/*
 * Static entry point holding one shared config and a single NetworkTimeSync that is created
 * lazily.
 */
package com.startapp.networkTest;

import com.startapp.networkTest.timing.NetworkTimeSync;

public final class NetworkTestSdk {

	private static final NetworkTestConfig config = new NetworkTestConfig();

	// created on first use; its constructor starts the first sync
	private static NetworkTimeSync timeSync;

	private NetworkTestSdk() {}

	public static NetworkTestConfig getConfig() {
		return config;
	}

	/**
	 * Synchronized, so first calls that race each other still create only one instance.
	 */
	public static synchronized NetworkTimeSync getTimeSync() {
		if (timeSync == null) {
			timeSync = new NetworkTimeSync();
		}
		return timeSync;
	}

}
