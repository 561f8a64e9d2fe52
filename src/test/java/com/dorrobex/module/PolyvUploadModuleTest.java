/*
 * Tests the upload module with a temporary folder as the cloud. setUp sets config to that folder,
 * and an upload copies saveDir/fileName into it. Progress lines arrive from another thread, so the
 * tests await the type 1 line or sleep before checking the folder.
 */
package com.dorrobex.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PolyvUploadModuleTest {

	@Rule
	public TemporaryFolder cloud = new TemporaryFolder();
	private final HostExample host = new HostExample();

	@Before
	public void setUp() throws Exception {
		System.setProperty("config", cloud.getRoot().getPath());
		host.run("PolyvConfigModule.setConfig");
	}

	@Test
	public void uploadCopiesTheFileIntoTheCloudWithProgress() throws Exception {
		host.run("PolyvUploadModule.upload {\"saveDir\":\"example/cloud\",\"fileName\":\"demo_2.mp4\",\"uploadTitle\":\"demo\"}");
		host.await("{\"type\":1}");
		long total = new File("example/cloud/demo_2.mp4").length();
		// Progress comes in steps starting at 1024 bytes, and the fourth line must be the final
		// one, where progress equals total.
		assertEquals("PolyvUploadModule.upload success {\"type\":2,\"progress\":1024,\"total\":" + total + "}", host.lines.get(0));
		assertEquals("PolyvUploadModule.upload success {\"type\":2,\"progress\":" + total + ",\"total\":" + total + "}", host.lines.get(3));
		File[] uploaded = cloud.getRoot().listFiles();
		assertEquals(1, uploaded.length);
		// The uploaded copy gets a new name ending in _0.mp4 instead of the source name.
		assertTrue(uploaded[0].getName().endsWith("_0.mp4"));
		assertArrayEquals(Files.readAllBytes(new File("example/cloud/demo_2.mp4").toPath()), Files.readAllBytes(uploaded[0].toPath()));
	}

	@Test
	public void anUploadRunningWhenThePageClosesStillLands() throws Exception {
		host.run("PolyvUploadModule.upload {\"saveDir\":\"example/cloud\",\"fileName\":\"demo_2.mp4\",\"uploadTitle\":\"demo\"}");
		// close runs onClean while the copy is under way; the sleep then checks that the file
		// still reached its full size.
		host.close();
		Thread.sleep(1000);
		assertEquals(new File("example/cloud/demo_2.mp4").length(), cloud.getRoot().listFiles()[0].length());
	}

	@Test
	public void uploadChecksSaveDirThenFileNameThenTitle() throws Exception {
		host.run("PolyvUploadModule.upload {\"fileName\":\"demo_2.mp4\",\"uploadTitle\":\"demo\"}");
		host.run("PolyvUploadModule.upload {\"saveDir\":\"example/cloud\",\"uploadTitle\":\"demo\"}");
		host.run("PolyvUploadModule.upload {\"saveDir\":\"example/cloud\",\"fileName\":\"demo_2.mp4\",\"uploadTitle\":\"\"}");
		// The checks run saveDir, then fileName, then uploadTitle, and only the first failure is
		// reported; an empty title counts as missing.
		assertEquals("[PolyvUploadModule.upload error {\"msg\":\"目录错误\"}, PolyvUploadModule.upload error {\"msg\":\"文件名错误\"}, "
				+ "PolyvUploadModule.upload error {\"msg\":\"标题不能为null\"}]", host.lines.toString());
	}

	@Test
	public void aMissingFileUploadsNothing() throws Exception {
		host.run("PolyvUploadModule.upload {\"saveDir\":\"example/cloud\",\"fileName\":\"absent.mp4\",\"uploadTitle\":\"demo\"}");
		Thread.sleep(300);
		// A missing source file produces no callback line and leaves the cloud folder empty.
		assertTrue(host.lines.toString(), host.lines.isEmpty());
		assertEquals(0, cloud.getRoot().list().length);
	}
}
