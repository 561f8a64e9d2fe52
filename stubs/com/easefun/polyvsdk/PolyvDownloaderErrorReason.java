// Stand-in for the video SDK's reason of a failed download.
package com.easefun.polyvsdk;

public class PolyvDownloaderErrorReason {

	private final Throwable cause;

	public PolyvDownloaderErrorReason(Throwable cause) {
		this.cause = cause;
	}

	public Throwable getCause() {
		return cause;
	}
}
