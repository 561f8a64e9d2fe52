/*
 * Drives module classes the way a page would. run parses one text line, creates the named module
 * by reflection on first use and calls its jsmethod_ or jsget_ method, and every result goes
 * through print into the shared lines list. The start test replays a whole calls file with echo
 * on. Other test classes build their own instance, call run directly, read lines, and use await
 * for callbacks that arrive from other threads. close runs each created module's onClean.
 */
package com.dorrobex.module;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptProperty;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The example host: a page in an Activity, each module created on first use, and one call a line
 * of the file named by -Dcalls ("Module.method {json}", "Module.property" or "wait MILLIS").
 * Each callback prints one line; the tests read them from {@link #lines}.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

	/**
	 * Synchronized because callbacks may add lines from background threads; iterating still needs
	 * the list's lock, which await takes.
	 */
	final List<String> lines = Collections.synchronizedList(new ArrayList<>());
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	final UZWebView page = new UZWebView(activity);
	/**
	 * One module per simple class name, kept in creation order, which is also the order close
	 * cleans them up.
	 */
	final Map<String, UZModule> modules = new LinkedHashMap<>();
	private boolean echo = false;	// the start prints each line; the tests only read them

	@Test
	public void start() throws Exception {
		echo = true;
		// The calls system property must be set; without it there is no path and reading fails
		// before any call runs.
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			run(line);
		}
		close();
	}

	public HostExample() {
		activity.setContentView(page);
	}

	void run(String line) throws Exception {
		line = line.trim();
		// Blank lines and lines starting with # are skipped.
		if (line.isEmpty() || line.startsWith("#")) {
			return;
		}
		// Split at the first space only, so the JSON argument may itself contain spaces.
		String[] call = line.split(" ", 2);
		if (call[0].equals("wait")) {
			// Sleeps in real time for background threads, then advances the main looper's clock by
			// the same amount so delayed main-thread work also runs; for example, wait 300 does
			// both for 300 ms.
			Thread.sleep(Long.parseLong(call[1]));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(call[1])));
			return;
		}
		String name = call[0];
		// target[1] is the member name; a line without a dot fails with an index error.
		String[] target = name.split("\\.");
		UZModule module = modules.get(target[0]);
		if (module == null) {
			// Module classes must sit in this package and have a public constructor taking the
			// page.
			module = (UZModule) Class.forName("com.dorrobex.module." + target[0]).getConstructor(UZWebView.class).newInstance(page);
			modules.put(target[0], module);
		}
		// A bare name is read as a property only when its jsget_ method carries
		// UzJavascriptProperty; otherwise, or when a JSON argument follows, it becomes a jsmethod_
		// call whose argument defaults to "{}".
		if (call.length == 1 && hasProperty(module, target[1])) {
			print(name + " = " + module.getClass().getMethod("jsget_" + target[1]).invoke(module));
		} else {
			UZModuleContext context = new UZModuleContext(call.length > 1 ? call[1] : "{}", result -> print(name + " " + result));
			module.getClass().getMethod("jsmethod_" + target[1], UZModuleContext.class).invoke(module, context);
		}
		// Runs the main-looper tasks the call posted, so callbacks made on the main thread are
		// already in lines when run returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean hasProperty(UZModule module, String name) {
		try {
			return module.getClass().getMethod("jsget_" + name).isAnnotationPresent(UzJavascriptProperty.class);
		} catch (NoSuchMethodException e) {
			return false;
		}
	}

	void print(String line) {
		lines.add(line);
		if (echo) {
			System.out.println(line);
		}
	}

	/** Waits up to ten seconds for a callback line that holds part, and returns it. */
	String await(String part) throws InterruptedException {
		// 500 polls 20 ms apart give the ten seconds; lines are scanned from the first, so the
		// earliest match wins.
		for (int i = 0; i < 500; i++) {
			synchronized (lines) {
				for (String line : lines) {
					if (line.contains(part)) {
						return line;
					}
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no line with " + part + " in " + lines);
	}

	/** The page closes: each module's onClean runs. */
	void close() throws Exception {
		Method onClean = UZModule.class.getDeclaredMethod("onClean");
		onClean.setAccessible(true);
		for (UZModule module : modules.values()) {
			onClean.invoke(module);
		}
	}
}
