/*
 * Exercises the download module with example/cloud as the source and a temporary downloads folder
 * as the target, using files named vid_bitRate.mp4 in both. setUp points config at the cloud
 * folder and runs setConfig, then setDownloaderDir; neither prints a line, which is why tests read
 * lines from index 0. Progress, success and failure arrive from a downloader thread, so tests
 * await them or sleep before checking that nothing came.
 */
package com.dorrobex.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.easefun.polyvsdk.PolyvSDKClient;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PolyvDownloadModuleTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final HostExample host = new HostExample();
	private File downloads;

	@Before
	public void setUp() throws Exception {
		System.setProperty("config", new File("example/cloud").getAbsolutePath());
		downloads = new File(folder.getRoot(), "downloads");
		host.run("PolyvConfigModule.setConfig");
		host.run("PolyvDownloadModule.setDownloaderDir {\"saveDir\":\"" + downloads + "\"}");
	}

	/**
	 * Registers the callback for one vid and bit rate; later type 1, type 2 and error lines arrive
	 * on this context, so they carry the setPolyvDownloadProressListener prefix rather than start.
	 */
	private void listen(String vid, int bitRate) throws Exception {
		host.run("PolyvDownloadModule.setPolyvDownloadProressListener {\"vid\":\"" + vid + "\",\"bitRate\":" + bitRate + "}");
	}

	private byte[] bytes(File dir, String name) throws Exception {
		return Files.readAllBytes(new File(dir, name).toPath());
	}

	@Test
	public void setDownloaderDirCreatesTheFolderAndRejectsAnEmptyOne() throws Exception {
		assertTrue(downloads.isDirectory());
		// setDownloaderDir is expected both to create the folder and to hand it to PolyvSDKClient.
		assertEquals(downloads, PolyvSDKClient.getInstance().getDownloadDir());
		host.run("PolyvDownloadModule.setDownloaderDir {}");
		assertEquals("PolyvDownloadModule.setDownloaderDir error {\"msg\":\"保存路径错误\"}", host.lines.get(0));
	}

	@Test
	public void startDownloadsEachBitRateWithProgress() throws Exception {
		listen("demo", 1);
		listen("demo", 2);
		host.run("PolyvDownloadModule.start {\"vid\":\"demo\",\"bitRate\":1}");
		host.run("PolyvDownloadModule.start {\"vid\":\"demo\",\"bitRate\":2}");
		// Type 1 lines carry only vid and bitRate; awaiting both shows the two bit rates ran as
		// separate downloads.
		host.await("{\"type\":1,\"vid\":\"demo\",\"bitRate\":1}");
		host.await("{\"type\":1,\"vid\":\"demo\",\"bitRate\":2}");
		long total = new File("example/cloud/demo_2.mp4").length();
		// The final progress line has progress equal to total, the full size of demo_2.mp4.
		assertTrue(host.lines.contains("PolyvDownloadModule.setPolyvDownloadProressListener success "
				+ "{\"type\":2,\"vid\":\"demo\",\"bitRate\":2,\"progress\":" + total + ",\"total\":" + total + "}"));
		assertArrayEquals(bytes(new File("example/cloud"), "demo_1.mp4"), bytes(downloads, "demo_1.mp4"));
		assertArrayEquals(bytes(new File("example/cloud"), "demo_2.mp4"), bytes(downloads, "demo_2.mp4"));
	}

	@Test
	public void aVidMissingFromTheCloudFailsNamingTheFile() throws Exception {
		listen("absent", 3);
		host.run("PolyvDownloadModule.start {\"vid\":\"absent\",\"bitRate\":3}");
		String line = host.await("error");
		// The failure reaches the listener context, not the start call, and its message names the
		// missing cloud file absent_3.mp4.
		assertTrue(line, line.startsWith("PolyvDownloadModule.setPolyvDownloadProressListener error {\"vid\":\"absent\",\"bitRate\":3,\"msg\":"));
		assertTrue(line, line.contains("absent_3.mp4"));
	}

	@Test
	public void callsWithAnEmptyVidOrABadBitRateAreRefused() throws Exception {
		// start reports the missing vid even though bitRate 9 is also bad; each refused call
		// prints exactly one error line.
		host.run("PolyvDownloadModule.start {\"bitRate\":9}");
		host.run("PolyvDownloadModule.stop {\"vid\":\"demo\",\"bitRate\":4}");
		host.run("PolyvDownloadModule.deleteAllBitRate {}");
		assertEquals("PolyvDownloadModule.start error {\"msg\":\"vid不能为null\"}", host.lines.get(0));
		assertEquals("PolyvDownloadModule.stop error {\"msg\":\"码率错误\"}", host.lines.get(1));
		assertEquals("PolyvDownloadModule.deleteAllBitRate error {\"msg\":\"vid不能为null\"}", host.lines.get(2));
		assertEquals(3, host.lines.size());
	}

	@Test
	public void stopEndsARunningDownload() throws Exception {
		listen("demo", 1);
		host.run("PolyvDownloadModule.start {\"vid\":\"demo\",\"bitRate\":1}");
		host.run("PolyvDownloadModule.stop {\"vid\":\"demo\",\"bitRate\":1}");
		// The sleep gives an unstopped copy time to finish, so the absence of a type 1 line shows
		// that stop interrupted it.
		Thread.sleep(500);
		assertFalse(host.lines.toString(), host.lines.toString().contains("\"type\":1"));
	}

	@Test
	public void clearDownloadDropsTheListener() throws Exception {
		listen("demo", 1);
		// The copy still happens after clearDownload but prints nothing, so the listener is
		// dropped while the download itself can run.
		host.run("PolyvDownloadModule.clearDownload {\"vid\":\"demo\",\"bitRate\":1}");
		host.run("PolyvDownloadModule.start {\"vid\":\"demo\",\"bitRate\":1}");
		Thread.sleep(500);
		assertArrayEquals(bytes(new File("example/cloud"), "demo_1.mp4"), bytes(downloads, "demo_1.mp4"));
		assertTrue(host.lines.toString(), host.lines.isEmpty());
	}

	@Test
	public void deleteVideoBitRateRemovesOneFileAndDeleteAllBitRateEvery() throws Exception {
		Files.write(new File(downloads, "demo_1.mp4").toPath(), new byte[1]);
		Files.write(new File(downloads, "demo_2.mp4").toPath(), new byte[1]);
		// other_2.mp4 belongs to another vid and must survive deleteAllBitRate.
		Files.write(new File(downloads, "other_2.mp4").toPath(), new byte[1]);
		host.run("PolyvDownloadModule.deleteVideoBitRate {\"vid\":\"demo\",\"bitRate\":1}");
		assertEquals("PolyvDownloadModule.deleteVideoBitRate success {\"isSuccess\":true}", host.lines.get(0));
		assertFalse(new File(downloads, "demo_1.mp4").exists());
		assertTrue(new File(downloads, "demo_2.mp4").exists());
		host.run("PolyvDownloadModule.deleteAllBitRate {\"vid\":\"demo\"}");
		assertFalse(new File(downloads, "demo_2.mp4").exists());
		assertTrue(new File(downloads, "other_2.mp4").exists());
	}

	@Test
	public void stopAllAndStartAllActOnEveryDownloader() throws Exception {
		listen("demo", 1);
		listen("demo", 2);
		// startAll acts on the two downloaders created by listen, and stopAll right after must
		// stop both before either finishes.
		host.run("PolyvDownloadModule.startAll");
		host.run("PolyvDownloadModule.stopAll");
		Thread.sleep(300);
		assertFalse(host.lines.toString(), host.lines.toString().contains("\"type\":1"));
		// stopAll's context prints interrupt as its result.
		assertTrue(host.lines.contains("PolyvDownloadModule.stopAll interrupt"));
		host.run("PolyvDownloadModule.startAll");
		host.await("{\"type\":1,\"vid\":\"demo\",\"bitRate\":1}");
		host.await("{\"type\":1,\"vid\":\"demo\",\"bitRate\":2}");
	}

	@Test
	public void aDownloadWithoutConfigFails() throws Exception {
		// PolyvSDKClient is a single shared instance, so clearing its config here is undone by the
		// next test's setUp.
		PolyvSDKClient.getInstance().setConfig(null);
		listen("demo", 1);
		host.run("PolyvDownloadModule.start {\"vid\":\"demo\",\"bitRate\":1}");
		assertTrue(host.await("error").contains("no config set"));
	}
}
