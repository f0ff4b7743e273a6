/*
 * Builds the app-wide services once, in onCreate, and hands them to screens through getters. One
 * OkHttpClient is shared by the Zenfolio API client and the image loader. That client has a
 * request-header interceptor, a Cache-Control-rewriting interceptor and a large disk cache. The
 * group model, built over the database data provider, and the thread-pool executor go into every
 * provider, so all of them share one data store and one pool. Moments, photo, user-info, favorites
 * and auth providers are single instances. Providers for photo sets, groups, searches, photo-set
 * lists and info screens are built anew on each call.
 */
package com.draroza.zenfolio.moments.app;

import android.app.Application;
import android.content.pm.PackageManager;
import android.util.Log;

import com.draroza.zenfolio.core.DataProvider;
import com.draroza.zenfolio.core.DataProviderSQL;
import com.draroza.zenfolio.core.DatabaseHelper;
import com.draroza.zenfolio.moments.app.core.AuthProvider;
import com.draroza.zenfolio.moments.app.core.AuthProviderImpl;
import com.draroza.zenfolio.moments.app.core.BugReport;
import com.draroza.zenfolio.moments.app.core.Downloader;
import com.draroza.zenfolio.moments.app.core.DownloaderAndroidImpl;
import com.draroza.zenfolio.moments.app.core.FavoritesProvider;
import com.draroza.zenfolio.moments.app.core.FavoritesProviderSimpleImpl;
import com.draroza.zenfolio.moments.app.core.FavoritesSetProvider;
import com.draroza.zenfolio.moments.app.core.GroupInfoProvider;
import com.draroza.zenfolio.moments.app.core.GroupInfoProviderSimpleImpl;
import com.draroza.zenfolio.moments.app.core.GroupModel;
import com.draroza.zenfolio.moments.app.core.GroupModelPersistentImpl;
import com.draroza.zenfolio.moments.app.core.GroupProvider;
import com.draroza.zenfolio.moments.app.core.GroupProviderSimpleImpl;
import com.draroza.zenfolio.moments.app.core.ImageLoader;
import com.draroza.zenfolio.moments.app.core.ImageLoaderPicasso;
import com.draroza.zenfolio.moments.app.core.MomentsProvider;
import com.draroza.zenfolio.moments.app.core.MomentsProviderSimpleImpl;
import com.draroza.zenfolio.moments.app.core.PhotoInfoProvider;
import com.draroza.zenfolio.moments.app.core.PhotoInfoProviderSimpleImpl;
import com.draroza.zenfolio.moments.app.core.PhotoProvider;
import com.draroza.zenfolio.moments.app.core.PhotoProviderSimpleImpl;
import com.draroza.zenfolio.moments.app.core.PhotoSetListProviderSimpleImpl;
import com.draroza.zenfolio.moments.app.core.PhotoSetProvider;
import com.draroza.zenfolio.moments.app.core.PhotoSetProviderSimpleImpl;
import com.draroza.zenfolio.moments.app.core.SearchProviderSimpleImpl;
import com.draroza.zenfolio.moments.app.core.TaskExecutor;
import com.draroza.zenfolio.moments.app.core.ThreadPoolTaskExecutor;
import com.draroza.zenfolio.moments.app.core.UserInfoProvider;
import com.draroza.zenfolio.moments.app.core.UserInfoProviderImpl;
import com.draroza.zenfolio.moments.app.core.ZenfolioClientProvider;
import com.draroza.zenfolio.moments.app.fragment.PhotoSetListFragmentDataProvider;
import com.draroza.zenfolio.web.ZenfolioClient;

import java.io.File;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formUri = "http://www.bugsense.com/api/acra?api_key=YOUR_API_KEY")
public class ZenfolioMomentsApplication extends Application {
    private static final String TAG = ZenfolioMomentsApplication.class.getName();
    private static final String HEADER_CACHE_CONTROL = "Cache-Control";
    /**
     * 2,629,000 seconds is about 30.4 days (2,629,000 / 86,400).
     */
    private static final String HEADER_CACHE_MAX_AGE_VAL = "max-age=2629000"; // tells browser to cache for month

    private ZenfolioClient mZenfolioClient;
    private ImageLoader mImageLoader;
    private ThreadPoolTaskExecutor mTaskExecutor;
    private MomentsProvider mMomentsProvider;
    /**
     * Kept as the concrete class; getGroupModel exposes it only as GroupModel. The same instance
     * is handed to every provider built here.
     */
    private GroupModelPersistentImpl mGroupModel;
    private Config mConfig;
    private AuthProvider mAuthProvider;
    private UserInfoProvider mUserInfoProvider;
    private Downloader mDownloader;

    private PhotoProvider mPhotoProvider;
    private FavoritesProviderSimpleImpl mFavoriteProvider;

    /**
     * Held only in memory, so it starts as false each time the process, and with it this
     * Application, is created again.
     */
    private boolean mIsPasscodeChecked = false;

    private DataProvider mDataProvider;

    @Override
    public void onCreate() {
        super.onCreate();

        // Crash reporting is set up before any other step, so failures in the setup below can be
        // reported.
        BugReport.init(this);
        ACRA.init(this);

        mConfig = new Config(getApplicationContext());

        String userAgent = Config.getUserAgentName();
        try {
            // Appends the installed versionName after a space, e.g. a base name X and version 1.2
            // give "X 1.2". If the package lookup fails, the base name stays as it is and the
            // error is only logged.
            userAgent += " " + getPackageManager().getPackageInfo(getPackageName(), 0 ).versionName;
        } catch (PackageManager.NameNotFoundException ne) {
            Log.e(TAG, ne.getMessage());
        }


        // Integer.MAX_VALUE bytes (about 2 GiB) bounds the disk cache in the app's external cache
        // directory. This one client, interceptors and cache included, is given to both the API
        // client and the image loader.
        OkHttpClient client = buildOkHttpClient(new Cache(getExternalCacheDir(), Integer.MAX_VALUE));

        mZenfolioClient = ZenfolioClientProvider.createZenfolioClient(this, client);

        // The database lives in a databases subfolder of the app's external files directory, and
        // its full path is passed to the helper.
        File databaseFile = new File(getExternalFilesDir("databases"), Config.getDatabaseName());
        mDataProvider = new DataProviderSQL(new DatabaseHelper(this, databaseFile.getPath(), null, DatabaseHelper.DATABASE_VERSION));
        mImageLoader = new ImageLoaderPicasso(getApplicationContext(), client);
        mDownloader = new DownloaderAndroidImpl(getApplicationContext(), mConfig);
        mDownloader.load();
        mDownloader.setStructureType(Downloader.StructureType.TREE);
        // The group model and executor are created before the providers below, since each of those
        // takes one or both as a constructor argument.
        mGroupModel = new GroupModelPersistentImpl(mDataProvider);
        mTaskExecutor = new ThreadPoolTaskExecutor();
        // The default moments provider gets a null photographer name; getMomentsProvider(String)
        // builds named ones on demand.
        mMomentsProvider = new MomentsProviderSimpleImpl(mGroupModel, mTaskExecutor, mZenfolioClient, mConfig, null);
        mPhotoProvider = new PhotoProviderSimpleImpl(mTaskExecutor, mZenfolioClient, mGroupModel);
        mUserInfoProvider = new UserInfoProviderImpl(mZenfolioClient, mGroupModel, mTaskExecutor);

        mFavoriteProvider = new FavoritesProviderSimpleImpl(mTaskExecutor, mZenfolioClient, mGroupModel, mConfig);
        // Built last among the providers because it takes the image loader created above.
        mAuthProvider = new AuthProviderImpl(mTaskExecutor, mZenfolioClient, mImageLoader, mConfig);

        // Runs once per process start, after every service above exists.
        updateLaunchInformation();
    }

    public ZenfolioClient getZenfolioClient() {
        return mZenfolioClient;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public MomentsProvider getMomentsProvider() {
        return mMomentsProvider;
    }

    /**
     * Unlike getMomentsProvider(), builds a new provider on each call. It is scoped to the given
     * photographer but shares the app-wide model, executor, client and config.
     */
    public MomentsProvider getMomentsProvider(String photographerName) {
        return new MomentsProviderSimpleImpl(mGroupModel, mTaskExecutor, mZenfolioClient, mConfig, photographerName);
    }

    public GroupModel getGroupModel() {
        return mGroupModel;
    }

    public TaskExecutor getTaskExecutor() {
        return mTaskExecutor;
    }

    public Config getConfig() {
        return mConfig;
    }

    public UserInfoProvider getUserInfoProvider() {
        return mUserInfoProvider;
    }

    /**
     * A fresh provider per call for the given photo set id, over the shared executor, client and
     * model.
     */
    public PhotoSetProvider getPhotoSetProvider(String name, Long photoSetId) {
        return new PhotoSetProviderSimpleImpl(photoSetId, mTaskExecutor, mZenfolioClient, mGroupModel);
    }

    public FavoritesSetProvider getFavoriteSetProvider(String name, String privateHashUrl) {
        return mFavoriteProvider.getFavoriteSetProvider(name, privateHashUrl);
    }

    public GroupProvider getGroupProvider(String name, long rootGroupId) {
        return new GroupProviderSimpleImpl(rootGroupId, mTaskExecutor, mZenfolioClient, mGroupModel, mConfig);
    }

    public GroupProvider getPhotoSetListProvider(String name, PhotoSetListFragmentDataProvider.Type photoSetListFragmentProviderType) {
        return new PhotoSetListProviderSimpleImpl(name, photoSetListFragmentProviderType, mUserInfoProvider, mGroupModel, mConfig, mTaskExecutor, mZenfolioClient);
    }

    public GroupProvider getSearchResultProvider(String query) {
        return new SearchProviderSimpleImpl(query, mTaskExecutor, mZenfolioClient, mGroupModel, mConfig);
    }

    public AuthProvider getAuthProvider() {
        return mAuthProvider;
    }

    public Downloader getDownloader() {
        return mDownloader;
    }

    /**
     * Info providers get the application context, not an activity, along with the shared group
     * model.
     */
    public GroupInfoProvider getGroupInfoProvider(long groupId) {
        return new GroupInfoProviderSimpleImpl(getApplicationContext(), groupId, mGroupModel);
    }

    public PhotoInfoProvider getPhotoInfoProvider(long photoId) {
        return new PhotoInfoProviderSimpleImpl(getApplicationContext(), photoId, mGroupModel);
    }

    public PhotoProvider getPhotoProvider() {
        return mPhotoProvider;
    }

    public boolean isPasscodeChecked() {
        return mIsPasscodeChecked;
    }

    /**
     * Only changes through this setter; the value is not written to Config or the database.
     */
    public void setPasscodeChecked(boolean passcodeChecked) {
        mIsPasscodeChecked = passcodeChecked;
    }

    private void updateLaunchInformation() {
        mConfig.updateApplicationFirstLaunchDate();
        mConfig.updateApplicationLaunchNumber();
    }

    public FavoritesProvider getFavoriteProvider() {
        return mFavoriteProvider;
    }

    /**
     * All three are network interceptors, run in the order added for each request that reaches the
     * network; responses pass back through them in reverse. followRedirects(true) lets OkHttp
     * follow redirects itself.
     */
    OkHttpClient buildOkHttpClient(Cache cache) {

        OkHttpClient.Builder builder = new OkHttpClient().newBuilder()
                .followRedirects(true)
                .addNetworkInterceptor(chain -> {

                    Request original = chain.request();
                    // Request customization: add request headers
                    Request.Builder requestBuilder = original.newBuilder();

                    // Headers are fetched from the auth provider per request, not when the client
                    // is built, so new credentials apply to later requests without rebuilding it.
                    // mAuthProvider must therefore be set before the first request goes out. A
                    // null map adds nothing.
                    Map<String, String> headers = getAuthProvider().getRequestHeaders();
                    if (headers != null) {
                        for (Map.Entry<String, String> entry : headers.entrySet()) {
                            // Removing first keeps one value per name, so the provider's value
                            // replaces any same-named header the request already had.
                            requestBuilder.removeHeader(entry.getKey());
                            requestBuilder.addHeader(entry.getKey(), entry.getValue());
                        }
                    }

                    Request request = requestBuilder.build();

                    return chain.proceed(request);
                })
                .addNetworkInterceptor(chain -> {
                   Response originalResponse = chain.proceed(chain.request());

                   // header() replaces any Cache-Control the server sent, so the disk cache treats
                   // the response as fresh for max-age seconds.
                   return originalResponse.newBuilder()
                           .header(HEADER_CACHE_CONTROL, HEADER_CACHE_MAX_AGE_VAL)
                           .build();
                })
                .addNetworkInterceptor(chain -> {
                   Response originalResponse = chain.proceed(chain.request());

                   return originalResponse.newBuilder()
                           .header(HEADER_CACHE_CONTROL, "max-age=60")
                           .build();
                }); // Cache for one minute
        // A null cache leaves the client without a disk cache; onCreate always passes one.
        if (cache != null)
            builder.cache(cache);

        return builder.build();
    }
}
