// Stand-in for the video SDK's bit rates.
package com.easefun.polyvsdk;

public enum BitRateEnum {
	AUTO, SMOOTH, HIGH, SUPER;

	/** The bit rate of that number, or null for any other number. */
	public static BitRateEnum getBitRate(int num) {
		return num >= 0 && num < values().length ? values()[num] : null;
	}
}
