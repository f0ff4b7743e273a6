package com.draroza.zenfolio.moments.app.core;

import android.content.Context;

import com.draroza.zenfolio.moments.app.util.AppUtils;
import com.draroza.zenfolio.web.ZenfolioClient;
import com.draroza.zenfolio.web.ZenfolioJsonClient;

import okhttp3.OkHttpClient;

public class ZenfolioClientProvider {
	private static final String TAG = ZenfolioClientProvider.class.getName();

	public static ZenfolioClient createZenfolioClient(Context context, OkHttpClient client) {
		// The client name is the app name with a fixed " 2.0.4" suffix appended.
		String appName = AppUtils.getAppName(context) + " 2.0.4";
		return new ZenfolioJsonClient(appName, "https://api.zenfolio.com/api/private/2.0/zfapi.asmx/", client);
	}
}
