package com.startapp.networkTest.timing;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeInfo;

import java.io.IOException;
import java.net.InetAddress;

// SNTP client: asks a server on UDP port 123 for its time
class NtpClient {

	private static final int TIMEOUT_MILLIS = 5000;

	// server's time at the answer, corrected for half the round trip
	private long ntpTime;

	public boolean requestTime(String host) {

		NTPUDPClient client = new NTPUDPClient();
		// Bounds the wait for the UDP reply, so a lost packet does not block forever.
		client.setDefaultTimeout(TIMEOUT_MILLIS);

		try {

			TimeInfo answer = client.getTime(InetAddress.getByName(host));
			NtpV3Packet message = answer.getMessage();

			// stratum 0 is a kiss-o'-death; an alarm means the server is not synchronised
			if (message.getMode() != NtpV3Packet.MODE_SERVER || message.getStratum() < 1 || message.getStratum() > 15
					|| message.getLeapIndicator() == NtpV3Packet.LI_ALARM_CONDITION) {
				return false;
			}

			// computeDetails fills in the offset, so it must run before getOffset is read.
			answer.computeDetails();
			ntpTime = answer.getReturnTime() + answer.getOffset();
			return true;

		} catch (IOException e) {
			return false;
		} finally {
			// Closes the socket on every path, including the early false return and IOException.
			client.close();
		}

	}

	public long getNtpTime() {
		return ntpTime;
	}

}
