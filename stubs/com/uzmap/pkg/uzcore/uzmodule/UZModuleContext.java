// Stand-in for the app engine's JS call: the call's JSON arguments, and its callback, which hears
// one line a result ("success {...}", "error {...}" or "interrupt").
package com.uzmap.pkg.uzcore.uzmodule;

import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

public class UZModuleContext {

	private final JSONObject mArgs;
	private final Consumer<String> mCallback;

	public UZModuleContext(String json, Consumer<String> callback) throws JSONException {
		mArgs = new JSONObject(json);
		mCallback = callback;
	}

	public String optString(String name, String fallback) {
		return mArgs.optString(name, fallback);
	}

	public int optInt(String name, int fallback) {
		return mArgs.optInt(name, fallback);
	}

	public long optLong(String name, long fallback) {
		return mArgs.optLong(name, fallback);
	}

	public double optDouble(String name, double fallback) {
		return mArgs.optDouble(name, fallback);
	}

	public boolean optBoolean(String name, boolean fallback) {
		return mArgs.optBoolean(name, fallback);
	}

	public JSONObject optJSONObject(String name) {
		return mArgs.optJSONObject(name);
	}

	public void success(JSONObject ret, boolean delete) {
		mCallback.accept("success " + ret);
	}

	/**
	 * ret and delete are ignored here, while the engine passes both ret and err to the JS
	 * callback.
	 */
	public void error(JSONObject ret, JSONObject err, boolean delete) {
		mCallback.accept("error " + err);
	}

	public void interrupt() {
		mCallback.accept("interrupt");
	}
}
