/*
 * Exposes one JS method that reads the secure value named config and hands it, unchanged, to
 * setConfig on the Polyv SDK client singleton.
 */
package com.dorrobex.module;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class PolyvConfigModule extends UZModule {
	
	public PolyvConfigModule(UZWebView webView) {
		super(webView);
	}

	public void jsmethod_setConfig(UZModuleContext moduleContext) {
        String config = this.getSecureValue("config");
        //利用你给定的SDK接口的ID和SDK加密密钥进行SDK功能的使用。
        PolyvSDKClient.getInstance().setConfig(config);
	}
}
