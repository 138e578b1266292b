/*
 * Stand-in for the TTMW Latin-to-Mongolian keyboard transfer, which can't be had here: no served
 * package converts Latin keys to Mongolian script, so the input comes back as the one candidate
 * (candidates are separated by a space).
 */
package edu.imu.TTMW;

public class TTMWTransfer {

	public String transfer_MK(String input, int mode) {
		return input;
	}
}
