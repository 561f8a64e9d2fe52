/*
 * Drives the video module's open, playback, layout and gesture calls through HostExample, with
 * config on example/cloud and a temporary download folder. The player is the page's first child,
 * so the tests read its layout margins, size and visibility, and they send touches to it with
 * PolyvVideoViewLayoutTest.drag. Player events such as show, start and pause are printed on the
 * open call's context, so lines caused by later calls still carry the open prefix. wait lines
 * advance real time and looper time together.
 */
package com.dorrobex.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Arrays;
import java.util.List;

import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.dorrobex.polyv.PolyvVideoViewLayoutTest.drag;

@RunWith(RobolectricTestRunner.class)
public class PolyvVideoModuleTest {

	@Rule
	public TemporaryFolder downloads = new TemporaryFolder();
	private final HostExample host = new HostExample();

	@Before
	public void setUp() throws Exception {
		System.setProperty("config", "example/cloud");
		host.run("PolyvConfigModule.setConfig");
		host.run("PolyvDownloadModule.setDownloaderDir {\"saveDir\":\"" + downloads.getRoot() + "\"}");
	}

	/**
	 * Clears first and returns the live host.lines list rather than a copy, so a later run or
	 * clear changes what the caller holds.
	 */
	private List<String> lines(String... calls) throws Exception {
		host.lines.clear();
		for (String call : calls) {
			host.run(call);
		}
		return host.lines;
	}

	private void assertRect(int x, int y, int w, int h) {
		// Margins stand for x and y, and the params' width and height for w and h.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) host.page.getChildAt(0).getLayoutParams();
		assertEquals(Arrays.asList(x, y, w, h), Arrays.asList(params.leftMargin, params.topMargin, params.width, params.height));
	}

	@Test
	public void openInsertsThePlayerAtTheRectAndPlaysTheVid() throws Exception {
		// With autoPlay the open context receives show, then start.
		assertEquals("[PolyvVideoModule.open success {\"eventType\":\"show\"}, PolyvVideoModule.open success {\"eventType\":\"start\"}]",
				lines("PolyvVideoModule.open {\"rect\":{\"x\":10,\"y\":20,\"w\":200},\"vid\":\"demo\",\"autoPlay\":true}").toString());
		// With no h the height follows the width at 4:3, so w 200 gives 150.
		assertRect(10, 20, 200, 150);
	}

	@Test
	public void openWithoutRectFillsTheWindowWidthAndWaitsWithoutAutoPlay() throws Exception {
		// The duration of the 3000 ms example file is known before playback starts.
		lines("PolyvVideoModule.open {\"path\":\"example/cloud/demo_2.mp4\"}", "PolyvVideoModule.isPlaying", "PolyvVideoModule.getDuration");
		assertEquals("[PolyvVideoModule.open success {\"eventType\":\"show\"}, PolyvVideoModule.isPlaying success {\"isPlaying\":false}, "
				+ "PolyvVideoModule.getDuration success {\"duration\":3000}]", host.lines.toString());
		// With no rect the player takes the window width, 320 in Robolectric's default window, and
		// keeps the 4:3 height, 240.
		assertRect(0, 0, 320, 240);
	}

	@Test
	public void setVidAndSetPathChangeTheSource() throws Exception {
		// setVid before open prints nothing.
		assertTrue(lines("PolyvVideoModule.setVid {\"vid\":\"demo\"}").isEmpty());
		lines("PolyvVideoModule.open {\"vid\":\"demo\",\"autoPlay\":true}", "wait 300", "PolyvVideoModule.fullScreen",
				"PolyvVideoModule.setPath {\"path\":\"example/cloud/demo_2.mp4\"}", "PolyvVideoModule.getCurrentPosition");
		// Index 3 comes after show, start and the fullScreen interrupt; changing the source while
		// open reports resetPath and starts again from position 0.
		assertEquals("PolyvVideoModule.open success {\"eventType\":\"resetPath\"}", host.lines.get(3));
		assertEquals("PolyvVideoModule.getCurrentPosition success {\"currentPosition\":0}", host.lines.get(5));
		assertEquals("PolyvVideoModule.open success {\"eventType\":\"resetPath\"}", lines("PolyvVideoModule.setVid {\"vid\":\"demo\"}").get(0));
	}

	@Test
	public void closeRemovesThePlayerAndHideShowToggleIt() throws Exception {
		lines("PolyvVideoModule.open {\"vid\":\"demo\"}", "PolyvVideoModule.hide");
		View player = host.page.getChildAt(0);
		// hide uses INVISIBLE, so the player keeps its place in the layout.
		assertEquals(View.INVISIBLE, player.getVisibility());
		host.run("PolyvVideoModule.show");
		assertEquals(View.VISIBLE, player.getVisibility());
		// After close the player is gone and getDuration prints nothing at all.
		assertTrue(lines("PolyvVideoModule.close", "PolyvVideoModule.getDuration").isEmpty());
		assertEquals(0, host.page.getChildCount());
	}

	@Test
	public void fullScreenUsesTheSwappedWindowSizeAndCancelRestoresTheRect() throws Exception {
		lines("PolyvVideoModule.open {\"rect\":{\"x\":10,\"y\":20,\"w\":200,\"h\":100},\"vid\":\"demo\"}", "PolyvVideoModule.fullScreen");
		assertEquals("PolyvVideoModule.fullScreen interrupt", host.lines.get(1));
		// Full screen uses the window size with width and height swapped, 470 by 320 from the
		// default 320 by 470; cancelFullScreen restores the rect given at open.
		assertRect(0, 0, 470, 320);
		host.run("PolyvVideoModule.cancelFullScreen");
		assertRect(10, 20, 200, 100);
	}

	@Test
	public void playbackReportsStartPauseStopAndComplete() throws Exception {
		lines("PolyvVideoModule.open {\"vid\":\"demo\",\"autoPlay\":true}", "PolyvVideoModule.pause", "PolyvVideoModule.start",
				"wait 200", "PolyvVideoModule.stop", "PolyvVideoModule.getCurrentPosition", "PolyvVideoModule.start",
				"PolyvVideoModule.seekTo {\"seconds\":2}", "wait 1000");
		// stop reports stop and sets the position to 0. Seeking to 2 s of the 3 s file and waiting
		// 1 s reaches the end, reported as complete.
		assertEquals(Arrays.asList("show", "start", "pause", "start", "stop", "start", "complete"),
				host.lines.stream().filter(l -> l.contains("eventType")).map(l -> l.replaceAll(".*\"eventType\":\"(\\w+)\".*", "$1")).toList());
		assertTrue(host.lines.contains("PolyvVideoModule.getCurrentPosition success {\"currentPosition\":0}"));
		assertEquals("PolyvVideoModule.isPlaying success {\"isPlaying\":false}", lines("PolyvVideoModule.isPlaying").get(0));
		IjkVideoView player = host.page.getChildAt(0).findViewById(UZResourcesIDFinder.getResIdID("videoview"));
		lines("PolyvVideoModule.start");
		// A pause from the player itself, not from the module, still reaches the open context,
		// expected as the third line after this start.
		player.pause();	// from the player's own controls, after stop and start
		assertEquals("PolyvVideoModule.open success {\"eventType\":\"pause\"}", host.lines.get(2));
	}

	@Test
	public void forwardRewindAndSeekToStayWithinTheVideo() throws Exception {
		lines("PolyvVideoModule.open {\"vid\":\"demo\"}", "PolyvVideoModule.forward {\"seconds\":1}", "PolyvVideoModule.getCurrentPosition",
				"PolyvVideoModule.forward {\"seconds\":10}", "PolyvVideoModule.getCurrentPosition",
				"PolyvVideoModule.rewind {\"seconds\":10}", "PolyvVideoModule.getCurrentPosition",
				"PolyvVideoModule.seekTo {\"seconds\":2}", "PolyvVideoModule.getCurrentPosition",
				"PolyvVideoModule.seekTo {\"seconds\":-5}", "PolyvVideoModule.getCurrentPosition");
		// Seconds convert to milliseconds and positions clamp to the video: forward 10 from 1000
		// stops at the 3000 ms duration, rewind 10 stops at 0, and seekTo -5 gives 0.
		assertEquals(Arrays.asList("1000", "3000", "0", "2000", "0"), host.lines.stream()
				.filter(l -> l.contains("currentPosition")).map(l -> l.replaceAll("\\D", "")).toList());
	}

	@Test
	public void stateQueriesReportThePlayingVideo() throws Exception {
		lines("PolyvVideoModule.open {\"vid\":\"demo\",\"autoPlay\":true}", "wait 1200", "PolyvVideoModule.getCurrentPosition",
				"PolyvVideoModule.getDuration", "PolyvVideoModule.isPlaying", "PolyvVideoModule.getBufferPercentage");
		assertEquals("[PolyvVideoModule.getCurrentPosition success {\"currentPosition\":1200}, PolyvVideoModule.getDuration success {\"duration\":3000}, "
				+ "PolyvVideoModule.isPlaying success {\"isPlaying\":true}, PolyvVideoModule.getBufferPercentage success {\"bufferPercentage\":100}]",
				host.lines.subList(2, 6).toString());
	}

	@Test
	public void brightnessIsAClampedPercentageOfTheManualSetting() throws Exception {
		// Setting 50 reads back as 49, so precision is lost when the value is stored. Setting also
		// switches the brightness mode to manual, and values above 100 or below 0 clamp to 100 and
		// 0.
		assertEquals("PolyvVideoModule.getBrightness success {\"brightness\":49}",
				lines("PolyvVideoModule.setBrightness {\"brightness\":50}", "PolyvVideoModule.getBrightness").get(1));
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
				Settings.System.getInt(host.activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
		assertEquals("PolyvVideoModule.getBrightness success {\"brightness\":100}",
				lines("PolyvVideoModule.setBrightness {\"brightness\":150}", "PolyvVideoModule.getBrightness").get(1));
		assertEquals("PolyvVideoModule.getBrightness success {\"brightness\":0}",
				lines("PolyvVideoModule.setBrightness {\"brightness\":-3}", "PolyvVideoModule.getBrightness").get(1));
	}

	@Test
	public void volumeIsAClampedFractionOfTheMusicStream() throws Exception {
		// 0.5 reads back as 7 of the stream's 15 steps, so the fraction is rounded down to a whole
		// step.
		assertEquals("PolyvVideoModule.getVolume success {\"volume\":" + 7 / 15.0 + "}",
				lines("PolyvVideoModule.setVolume {\"volume\":0.5}", "PolyvVideoModule.getVolume").get(1));
		// Values above 1 clamp to full volume, printed as 1.
		assertEquals("PolyvVideoModule.getVolume success {\"volume\":1}",
				lines("PolyvVideoModule.setVolume {\"volume\":3}", "PolyvVideoModule.getVolume").get(1));
	}

	@Test
	public void playerErrorsReachTheOpenCallback() throws Exception {
		// Index 1 because show comes first; an unknown vid gives an error that names it.
		String unknown = lines("PolyvVideoModule.open {\"vid\":\"absent\"}").get(1);
		assertTrue(unknown, unknown.startsWith("PolyvVideoModule.open error {\"msg\":") && unknown.contains("absent"));
		// A file that is not a video gives the fixed player error message.
		assertEquals("PolyvVideoModule.open error {\"msg\":\"播放错误，请截图联系客服\"}", lines("PolyvVideoModule.setPath {\"path\":\"pom.xml\"}").get(1));
	}

	@Test
	public void gesturesReachTheListenerOnlyInFullScreenOrFixed() throws Exception {
		lines("PolyvVideoModule.open {\"rect\":{\"w\":200},\"vid\":\"demo\"}", "PolyvVideoModule.addEventListener {\"name\":\"leftUp\"}");
		View player = host.page.getChildAt(0);
		host.lines.clear();
		// In the small rect this drag is expected to print nothing, since the next assertion sees
		// only the fullScreen line.
		drag(player, 50, 120, 50, 60);
		host.run("PolyvVideoModule.fullScreen");
		assertEquals("[PolyvVideoModule.fullScreen interrupt]", host.lines.toString());
		host.lines.clear();
		// A vertical drag upward in the left half: the two moves give start and a middle call, and
		// the lift adds the end call.
		drag(player, 50, 200, 50, 150, 50, 100);
		assertEquals("[PolyvVideoModule.addEventListener success {\"start\":true,\"end\":false}, "
				+ "PolyvVideoModule.addEventListener success {\"start\":false,\"end\":false}, "
				+ "PolyvVideoModule.addEventListener success {\"start\":false,\"end\":true}]", host.lines.toString());
		lines("PolyvVideoModule.addEventListener {\"name\":\"click\"}");
		// A single-point drag is a down and an up at the same spot, so it is a tap.
		drag(player, 50, 100);
		assertEquals("[PolyvVideoModule.addEventListener success {\"start\":true,\"end\":true}]", host.lines.toString());
		lines("PolyvVideoModule.removeEventListener {\"name\":\"click\"}");
		drag(player, 50, 100);
		// With click removed the tap prints nothing, while a drag with a single move gives only a
		// start line and an end line.
		drag(player, 50, 200, 50, 100);
		assertEquals("[PolyvVideoModule.removeEventListener interrupt, PolyvVideoModule.addEventListener success {\"start\":true,\"end\":false}, "
				+ "PolyvVideoModule.addEventListener success {\"start\":false,\"end\":true}]", host.lines.toString());
	}

	@Test
	public void onCleanReleasesThePlayer() throws Exception {
		lines("PolyvVideoModule.open {\"vid\":\"demo\",\"autoPlay\":true}");
		host.close();
		// The wait runs past the 3000 ms video, yet after onClean no completion line appears and
		// getDuration answers nothing.
		assertTrue(lines("wait 3100", "PolyvVideoModule.getDuration").isEmpty());
	}
}
