/*
 * Mutable setting that switches NTP time sync on or off; it starts enabled.
 */
package com.startapp.networkTest;

public class NetworkTestConfig {

	private boolean ntpSyncEnabled = true;

	public boolean isNtpSyncEnabled() {
		return ntpSyncEnabled;
	}

	public void setNtpSyncEnabled(boolean enabled) {
		ntpSyncEnabled = enabled;
	}

}
