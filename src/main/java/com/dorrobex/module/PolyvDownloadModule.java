/*
 * Bridges JS calls to the Polyv downloader. Each per-video method reads vid and bitRate and checks
 * them with validateParam. It then asks PolyvDownloaderManager for the downloader of that pair to
 * attach a listener, start, stop or delete files. The listener turns SDK progress, success and
 * failure into JSON callbacks on the context of the listener call, and tags progress and success
 * with codes that JS reads through the two jsget properties. Other methods set the download
 * directory, delete every bit rate of a vid, or start and stop all tasks. Invalid input is
 * reported through error with a msg field, and the method returns without calling the SDK.
 */
package com.dorrobex.module;

import android.text.TextUtils;
import android.util.Log;

import com.easefun.polyvsdk.BitRateEnum;
import com.easefun.polyvsdk.PolyvDownloadProgressListener;
import com.easefun.polyvsdk.PolyvDownloader;
import com.easefun.polyvsdk.PolyvDownloaderErrorReason;
import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.SDKUtil;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptProperty;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PolyvDownloadModule extends UZModule {

	/**
	 * Type values put in listener callbacks; failures carry no type and arrive through error
	 * instead.
	 */
	private static final int DOWNLOAD_SUCCESS_CODE = 1;
	private static final int DOWNLOAD_PROGRESS_CODE = 2;
	private static final String TAG = PolyvDownloadModule.class.getSimpleName();

	public PolyvDownloadModule(UZWebView webView) {
		super(webView);
	}

	/**
	 * 设置下载目录，目录不存在时创建。
	 */
	public void jsmethod_setDownloaderDir(UZModuleContext moduleContext) {
		// A missing saveDir defaults to empty, which takes the error branch below.
		String saveDirStr = moduleContext.optString("saveDir", "");
		if (TextUtils.isEmpty(saveDirStr)) {
			JSONObject callbackJson = new JSONObject();
			try {
				callbackJson.put("msg", "保存路径错误");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			moduleContext.error(null, callbackJson, false);
		} else {
			File saveDir = new File(saveDirStr);
			if (!saveDir.exists()) {
				// mkdirs also creates missing parents; the directory is then passed to the SDK
				// whether or not it existed before, and no success callback is sent.
				saveDir.mkdirs();
			}
			PolyvSDKClient.getInstance().setDownloadDir(saveDir);
		}
	}

	/**
	 * 设置单个视频下载监听器，进度、成功、失败等信息会由此回调
	 */
	public void jsmethod_setPolyvDownloadProressListener(final UZModuleContext moduleContext) {
		final String vid = moduleContext.optString("vid", "");
		// A missing bitRate defaults to 0; validateParam rejects it unless BitRateEnum maps that
		// value.
		final int bitRate = moduleContext.optInt("bitRate", 0);
		if (!validateParam(vid, bitRate, moduleContext)) {
			return;
		}
		// The downloader comes from the manager by the same vid and bitRate pair that start, stop
		// and clearDownload pass, so JS must send both values again to reach this downloader.
		PolyvDownloader polyvDownloader = PolyvDownloaderManager.getPolyvDownloader(vid, bitRate);
		polyvDownloader.setPolyvDownloadProressListener(new PolyvDownloadProgressListener() {
			@Override
			public void onDownloadSuccess() {
				Log.d(TAG, "onDownloadSuccess");
				JSONObject callbackJson = new JSONObject();
				try {
					callbackJson.put("type", DOWNLOAD_SUCCESS_CODE);
					callbackJson.put("vid", vid);
					callbackJson.put("bitRate", bitRate);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// false keeps the JS callback, so every progress event, the success and a failure
				// all reach the same function.
				moduleContext.success(callbackJson, false);
			}

			@Override
			public void onDownloadFail(PolyvDownloaderErrorReason errorReason) {
				Throwable cause = errorReason.getCause();
				// The message is built from the failure cause; vid and bitRate are included so JS
				// can tell which download failed.
				String msg = SDKUtil.getExceptionFullMessage(cause, -1);
				Log.d(TAG, String.format("onDownloadFail: %s", msg));
				JSONObject callbackJson = new JSONObject();
				try {
					callbackJson.put("vid", vid);
					callbackJson.put("bitRate", bitRate);
					callbackJson.put("msg", msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				moduleContext.error(null, callbackJson, false);
			}

			@Override
			public void onDownload(long progress, long total) {
				Log.d(TAG, String.format("onDownload: %d/%d", progress, total));
				JSONObject callbackJson = new JSONObject();
				try {
					callbackJson.put("type", DOWNLOAD_PROGRESS_CODE);
					callbackJson.put("vid", vid);
					callbackJson.put("bitRate", bitRate);
					callbackJson.put("progress", progress);
					callbackJson.put("total", total);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				moduleContext.success(callbackJson, false);
			}
		});
	}

	/**
	 * 清除此视频下载功能，如绑定下载监听器
	 */
	public void jsmethod_clearDownload(final UZModuleContext moduleContext) {
		final String vid = moduleContext.optString("vid", "");
		final int bitRate = moduleContext.optInt("bitRate", 0);
		if (!validateParam(vid, bitRate, moduleContext)) {
			return;
		}
		PolyvDownloaderManager.clearPolyvDownload(vid, bitRate);
	}

	/**
	 * 下载视频
	 */
	public void jsmethod_start(final UZModuleContext moduleContext) {
		final String vid = moduleContext.optString("vid", "");
		final int bitRate = moduleContext.optInt("bitRate", 0);
		if (!validateParam(vid, bitRate, moduleContext)) {
			return;
		}
		PolyvDownloader polyvDownloader = PolyvDownloaderManager.getPolyvDownloader(vid, bitRate);
		polyvDownloader.start();
	}

	/**
	 * 停止下载视频
	 */
	public void jsmethod_stop(final UZModuleContext moduleContext) {
		final String vid = moduleContext.optString("vid", "");
		final int bitRate = moduleContext.optInt("bitRate", 0);
		if (!validateParam(vid, bitRate, moduleContext)) {
			return;
		}
		PolyvDownloader polyvDownloader = PolyvDownloaderManager.getPolyvDownloader(vid, bitRate);
		polyvDownloader.stop();
	}

	/**
	 * 删除视频某个码率的视频文件
	 */
	public void jsmethod_deleteVideoBitRate(final UZModuleContext moduleContext) {
		final String vid = moduleContext.optString("vid", "");
		final int bitRate = moduleContext.optInt("bitRate", 0);
		if (!validateParam(vid, bitRate, moduleContext)) {
			return;
		}
		PolyvDownloader polyvDownloader = PolyvDownloaderManager.getPolyvDownloader(vid, bitRate);
		// The reply is sent once deleteVideo returns and always carries isSuccess true.
		polyvDownloader.deleteVideo(vid, bitRate);
		JSONObject callbackJson = new JSONObject();
		try {
			callbackJson.put("isSuccess", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		moduleContext.success(callbackJson, false);
	}

	/**
	 * 删除此视频所有码率的文件
	 */
	public void jsmethod_deleteAllBitRate(UZModuleContext moduleContext) {
		final String vid = moduleContext.optString("vid", "");
		// Only vid is checked here, because the static deleteVideo(vid) works on every bit rate
		// and needs no downloader instance.
		if (TextUtils.isEmpty(vid)) {
			JSONObject callbackJson = new JSONObject();
			try {
				callbackJson.put("msg", "vid不能为null");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			moduleContext.error(null, callbackJson, false);
			return;
		}
		PolyvDownloader.deleteVideo(vid);
	}

	/**
	 * 开始所有下载任务
	 */
	public void jsmethod_startAll(UZModuleContext moduleContext) {
		PolyvDownloaderManager.startAll();
		moduleContext.interrupt();
	}

	/**
	 * 停止所有下载任务
	 */
	public void jsmethod_stopAll(UZModuleContext moduleContext) {
		PolyvDownloaderManager.stopAll();
		moduleContext.interrupt();
	}

	@UzJavascriptProperty
	public int jsget_downloadSuccessCode() {
		return DOWNLOAD_SUCCESS_CODE;
	}

	@UzJavascriptProperty
	public int jsget_downloadProgressCode() {
		return DOWNLOAD_PROGRESS_CODE;
	}

	/**
	 * 参数检测，不合法时回调错误并返回false
	 */
	private boolean validateParam(String vid, int bitRate, UZModuleContext moduleContext) {
		boolean result = true;
		if (TextUtils.isEmpty(vid)) {
			JSONObject callbackJson = new JSONObject();
			try {
				callbackJson.put("msg", "vid不能为null");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			moduleContext.error(null, callbackJson, false);
			result = false;
		} else if (BitRateEnum.getBitRate(bitRate) == null) {
			JSONObject callbackJson = new JSONObject();
			try {
				callbackJson.put("msg", "码率错误");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			moduleContext.error(null, callbackJson, false);
			result = false;
		}
		return result;
	}
}
