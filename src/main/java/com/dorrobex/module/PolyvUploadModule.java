/*
 * Starts a Polyv video upload from a JS call. jsmethod_upload checks the directory, file name and
 * title, stores the call's context in mJsCallback, and runs VideoUploadTask on an AsyncTask
 * background thread. The task joins directory and file name, parses the category ID back from text
 * and calls PolyvUploadManager.upload. That call's progress and success listeners send JSON tagged
 * with codes 1 and 2 to the stored context. JS can read the two codes as properties, and onClean
 * clears the context so later events no longer reach JS.
 */
package com.dorrobex.module;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.easefun.polyvsdk.net.PolyvUploadManager;
import com.easefun.polyvsdk.net.Progress;
import com.easefun.polyvsdk.net.Success;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptProperty;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PolyvUploadModule extends UZModule {

	private static final int UPLOAD_SUCCESS_CODE = 1;
	private static final int UPLOAD_PROGRESS_CODE = 2;
	/**
	 * Holds the context of the latest upload call; listeners read it when they fire, so a second
	 * upload replaces it and events from an earlier, still running upload then reach the newer JS
	 * callback.
	 */
	private UZModuleContext mJsCallback = null;

	public PolyvUploadModule(UZWebView webView) {
		super(webView);
	}

	/**
	 * 视频上传
	 */
	public void jsmethod_upload(UZModuleContext moduleContext) {
		String saveDirStr = moduleContext.optString("saveDir", "");
		if (TextUtils.isEmpty(saveDirStr)) {
			JSONObject callbackJson = new JSONObject();
			try {
				callbackJson.put("msg", "目录错误");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			moduleContext.error(null, callbackJson, false);
			return;
		}
		String fileName = moduleContext.optString("fileName", "");
		if (TextUtils.isEmpty(fileName)) {
			JSONObject callbackJson = new JSONObject();
			try {
				callbackJson.put("msg", "文件名错误");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			moduleContext.error(null, callbackJson, false);
			return;
		}
		String uploadTitle = moduleContext.optString("uploadTitle", "");
		if (TextUtils.isEmpty(uploadTitle)) {
			JSONObject callbackJson = new JSONObject();
			try {
				callbackJson.put("msg", "标题不能为null");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			moduleContext.error(null, callbackJson, false);
			return;
		}
		String uploadDesc = moduleContext.optString("uploadDesc", "");
		// The description is not checked and may be empty; a missing category ID defaults to 0.
		int uploadCataid = moduleContext.optInt("uploadCataid", 0);
		this.mJsCallback = moduleContext;
		// AsyncTask parameters all share one type, so the category ID travels as text and is
		// parsed back in doInBackground.
		new VideoUploadTask().execute(saveDirStr,
				fileName,
				uploadTitle,
				uploadDesc,
				String.valueOf(uploadCataid));
	}

	@UzJavascriptProperty
	public int jsget_uploadSuccessCode() {
		return UPLOAD_SUCCESS_CODE;
	}

	@UzJavascriptProperty
	public int jsget_uploadProgressCode() {
		return UPLOAD_PROGRESS_CODE;
	}

	@Override
	protected void onClean() {
		this.mJsCallback = null;
	}

	private class VideoUploadTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String saveDirStr = params[0];
			String fileName = params[1];
			String uploadTitle = params[2];
			String uploadDesc = params[3];
			int uploadCataid = Integer.parseInt(params[4]);
			// Joins directory and file name; for example, saveDir /sdcard/v and fileName a.mp4
			// give /sdcard/v/a.mp4, whose absolute path is uploaded.
			File path = new File(saveDirStr, fileName);
			PolyvUploadManager uploadManager = PolyvUploadManager.getInstance();
			// Runs on the background thread. Each listener calls success with false, so the same
			// JS callback receives every progress event and the final success. The success event
			// carries only its type. After onClean the upload goes on and its events are dropped.
			return uploadManager.upload(path.getAbsolutePath(), //上传的文件路径（包括文件名）
					uploadTitle, //上传视频的标题
					uploadDesc,  //上传视频的描述
					uploadCataid,      //上传视频的分类ID
					new Progress() {    //上传进度监听器
						@Override
						public void run(long offset, long max) {
							JSONObject callbackJson = new JSONObject();
							try {
								callbackJson.put("type", UPLOAD_PROGRESS_CODE);
								callbackJson.put("progress", offset);
								callbackJson.put("total", max);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Read into a local once so the null check and the call use the same
							// reference, even if onClean clears the field in between.
							UZModuleContext callback = mJsCallback;
							if (callback != null) {
								callback.success(callbackJson, false);
							}
						}
					}, new Success() {
						@Override
						public void run() {
							JSONObject callbackJson = new JSONObject();
							try {
								callbackJson.put("type", UPLOAD_SUCCESS_CODE);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							UZModuleContext callback = mJsCallback;
							if (callback != null) {
								callback.success(callbackJson, false);
							}
						}
					});
		}

		@Override
		protected void onPostExecute(String s) {
		}
	}
}
