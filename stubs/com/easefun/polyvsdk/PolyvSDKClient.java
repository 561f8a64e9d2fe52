// Stand-in for the video SDK's client: its config names the video cloud, which here is a folder on
// this machine holding one file a video and bit rate, <vid>_<bitRate>.mp4.
package com.easefun.polyvsdk;

import java.io.File;

public class PolyvSDKClient {

	private static final PolyvSDKClient INSTANCE = new PolyvSDKClient();
	private volatile String config;
	private volatile File downloadDir;

	public static PolyvSDKClient getInstance() {
		return INSTANCE;
	}

	public void setConfig(String config) {
		this.config = config;
	}

	public String getConfig() {
		return config;
	}

	public void setDownloadDir(File downloadDir) {
		this.downloadDir = downloadDir;
	}

	public File getDownloadDir() {
		return downloadDir;
	}

	/** The file of a vid at a bit rate in a folder of the cloud's layout. */
	public static File videoFile(File dir, String vid, int bitRate) {
		return new File(dir, vid + "_" + bitRate + ".mp4");
	}

	public boolean hasConfig() {
		return config != null && !config.isEmpty();
	}

	/** The cloud folder; fails while no config is set. */
	public File cloud() {
		if (!hasConfig()) {
			throw new IllegalStateException("no config set");
		}
		return new File(config);
	}
}
