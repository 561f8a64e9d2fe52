// Stand-in for the video SDK's uploader: copies a file into the cloud folder as a new video of bit
// rate 0.
package com.easefun.polyvsdk.net;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.SDKUtil;

import java.io.File;
import java.util.UUID;

import org.json.JSONObject;

public class PolyvUploadManager {

	private static final PolyvUploadManager INSTANCE = new PolyvUploadManager();

	public static PolyvUploadManager getInstance() {
		return INSTANCE;
	}

	/** Returns the new video as JSON text, or null when the upload failed. */
	public String upload(String path, String title, String desc, int cataid, Progress progress, Success success) {
		String vid = UUID.randomUUID().toString().replace("-", "");
		try {
			File to = PolyvSDKClient.videoFile(PolyvSDKClient.getInstance().cloud(), vid, 0);
			if (!SDKUtil.copy(new File(path), to, progress)) {
				return null;
			}
			success.run();
			return new JSONObject().put("vid", vid).put("title", title).put("desc", desc).put("cataid", cataid).toString();
		} catch (Exception e) {
			return null;
		}
	}
}
