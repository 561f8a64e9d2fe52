// Stand-in for the video SDK's downloader: copies <vid>_<bitRate>.mp4 from the cloud folder into
// the download folder on a background thread.
package com.easefun.polyvsdk;

import java.io.File;

public class PolyvDownloader {

	private final String vid;
	private final int bitRate;
	private volatile PolyvDownloadProgressListener listener;
	private Thread thread;

	PolyvDownloader(String vid, int bitRate) {
		this.vid = vid;
		this.bitRate = bitRate;
	}

	public void setPolyvDownloadProressListener(PolyvDownloadProgressListener listener) {
		this.listener = listener;
	}

	/** Starts a copy unless one is running. */
	public synchronized void start() {
		if (thread != null && thread.isAlive()) {
			return;
		}
		thread = new Thread(this::download, "download " + vid + "_" + bitRate);
		thread.start();
	}

	public synchronized void stop() {
		if (thread != null) {
			thread.interrupt();
		}
	}

	private void download() {
		try {
			File dir = PolyvSDKClient.getInstance().getDownloadDir();
			File from = PolyvSDKClient.videoFile(PolyvSDKClient.getInstance().cloud(), vid, bitRate);
			if (dir == null) {
				throw new IllegalStateException("no download folder set");
			}
			boolean done = SDKUtil.copy(from, PolyvSDKClient.videoFile(dir, vid, bitRate), (progress, total) -> {
				PolyvDownloadProgressListener l = listener;
				if (l != null) {
					l.onDownload(progress, total);
				}
			});
			PolyvDownloadProgressListener l = listener;
			if (done && l != null) {
				l.onDownloadSuccess();
			}
		} catch (Exception e) {
			PolyvDownloadProgressListener l = listener;
			if (l != null) {
				l.onDownloadFail(new PolyvDownloaderErrorReason(e));
			}
		}
	}

	/** Removes this vid's file of that bit rate from the download folder. */
	public boolean deleteVideo(String vid, int bitRate) {
		File dir = PolyvSDKClient.getInstance().getDownloadDir();
		return dir != null && PolyvSDKClient.videoFile(dir, vid, bitRate).delete();
	}

	/** Removes this vid's file of every bit rate from the download folder. */
	public static void deleteVideo(String vid) {
		for (BitRateEnum bitRate : BitRateEnum.values()) {
			new PolyvDownloader(vid, bitRate.ordinal()).deleteVideo(vid, bitRate.ordinal());
		}
	}
}
