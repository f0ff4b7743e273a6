package com.draroza.zenfolio.moments.app.core;

import android.content.Context;

import com.draroza.zenfolio.moments.app.BuildConfig;
import com.draroza.zenfolio.moments.app.util.AppUtils;
import com.draroza.zenfolio.web.ZenfolioClient;
import com.draroza.zenfolio.web.ZenfolioJsonClient;

import okhttp3.OkHttpClient;

public class ZenfolioClientProvider {
	private static final String TAG = ZenfolioClientProvider.class.getName();

	public static ZenfolioClient createZenfolioClient(Context context, OkHttpClient client) {
		// The client name is the app name with the version name appended.
		String appName = AppUtils.getAppName(context) + " " + BuildConfig.VERSION_NAME;
		// The system property "moments.serviceUrl" points the app at another service, e.g. the replacement in stubs/.
		return new ZenfolioJsonClient(appName, System.getProperty("moments.serviceUrl", BuildConfig.WEB_SERVICE_URL), client);
	}
}
