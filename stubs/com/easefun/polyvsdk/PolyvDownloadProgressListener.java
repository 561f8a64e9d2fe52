// Stand-in for the video SDK's download listener.
package com.easefun.polyvsdk;

public interface PolyvDownloadProgressListener {

	void onDownload(long progress, long total);

	void onDownloadSuccess();

	void onDownloadFail(PolyvDownloaderErrorReason errorReason);
}
