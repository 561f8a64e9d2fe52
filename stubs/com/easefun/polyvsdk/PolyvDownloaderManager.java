// Stand-in for the video SDK's download manager: one downloader a vid and bit rate.
package com.easefun.polyvsdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class PolyvDownloaderManager {

	private static final Map<String, PolyvDownloader> downloaders = new LinkedHashMap<>();

	public static synchronized PolyvDownloader getPolyvDownloader(String vid, int bitRate) {
		return downloaders.computeIfAbsent(vid + "_" + bitRate, key -> new PolyvDownloader(vid, bitRate));
	}

	/** Stops that downloader, drops its listener and forgets it. */
	public static synchronized void clearPolyvDownload(String vid, int bitRate) {
		PolyvDownloader downloader = downloaders.remove(vid + "_" + bitRate);
		if (downloader != null) {
			downloader.stop();
			downloader.setPolyvDownloadProressListener(null);
		}
	}

	public static synchronized void startAll() {
		downloaders.values().forEach(PolyvDownloader::start);
	}

	public static synchronized void stopAll() {
		downloaders.values().forEach(PolyvDownloader::stop);
	}
}
