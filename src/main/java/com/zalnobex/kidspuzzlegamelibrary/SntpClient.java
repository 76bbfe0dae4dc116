/*
 * Asks one NTP server for the time on each requestTime call and keeps the server's transmit
 * timestamp, which getNtpTime returns afterwards.
 */
package com.zalnobex.kidspuzzlegamelibrary;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

import java.net.InetAddress;
import java.time.Duration;

/**
 * Asks an NTP server for the time; commons-net does the exchange.
 */
public class SntpClient {

	/**
	 * Stays 0 until a request succeeds; a failed request keeps the last good value.
	 */
	private long ntpTime = 0;

	/**
	 * Returns true when the host answered within timeout ms; getNtpTime then gives its transmit
	 * time.
	 */
	public boolean requestTime(String host, int timeout) {
		NTPUDPClient client = new NTPUDPClient();
		client.setDefaultTimeout(Duration.ofMillis(timeout));
		try {
			client.open();
			TimeInfo info = client.getTime(InetAddress.getByName(host));
			// Server send time in Java epoch milliseconds, with no correction for round-trip
			// delay.
			ntpTime = info.getMessage().getTransmitTimeStamp().getTime();
			return true;
		} catch (Exception e) {
			// Any failure, such as an unknown host or a timeout, returns false and is never
			// thrown.
			return false;
		} finally {
			// Runs on success and failure alike, so the socket is always released.
			client.close();
		}
	}

	public long getNtpTime() {
		return ntpTime;
	}
}
