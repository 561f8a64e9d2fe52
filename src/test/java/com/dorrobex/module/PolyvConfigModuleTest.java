/*
 * Checks the config module and the modules' event code properties through HostExample. setConfig
 * is expected to take its value from the config system property rather than from its JSON
 * argument. The code properties are read as bare names, so each one prints as "Module.property =
 * value".
 */
package com.dorrobex.module;

import static org.junit.Assert.assertEquals;

import com.easefun.polyvsdk.PolyvSDKClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PolyvConfigModuleTest {

	private final HostExample host = new HostExample();

	@Test
	public void setConfigHandsTheSecureValueToTheClient() throws Exception {
		System.setProperty("config", "cloud-folder");
		host.run("PolyvConfigModule.setConfig {\"config\":\"ignored\"}");
		assertEquals("cloud-folder", PolyvSDKClient.getInstance().getConfig());
	}

	@Test
	public void codePropertiesMatchTheEventTypes() throws Exception {
		host.run("PolyvDownloadModule.downloadSuccessCode");
		host.run("PolyvDownloadModule.downloadProgressCode");
		host.run("PolyvUploadModule.uploadSuccessCode");
		host.run("PolyvUploadModule.uploadProgressCode");
		// The lines follow the order of the run calls because each property is read synchronously.
		assertEquals("[PolyvDownloadModule.downloadSuccessCode = 1, PolyvDownloadModule.downloadProgressCode = 2, "
				+ "PolyvUploadModule.uploadSuccessCode = 1, PolyvUploadModule.uploadProgressCode = 2]", host.lines.toString());
	}
}
