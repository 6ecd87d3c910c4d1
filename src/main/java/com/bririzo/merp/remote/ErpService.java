/*
 * Holds the process-wide connection state for talking to the server: one async and one sync HTTP
 * client that share a persistent cookie store, optional basic auth and certificate settings, the
 * current session, the server version info, and the auth, data and menu services, which are built
 * on first use and handed those same clients. init must run once with the Application before
 * getInstance, which otherwise throws. Session and version info are read from preferences on first
 * use and written back on every set. A long chain of version predicates derives, from the single
 * stored API version, whether the server is at, above or below a given release.
 */
package com.bririzo.merp.remote;

import android.app.Application;
import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.MySSLSocketFactory;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;
import com.bririzo.merp.remote.dto.response.model.ErpVersionInfo;
import com.bririzo.merp.remote.v8.ErpV8DataService;
import com.bririzo.merp.ui.warehouse.domain.OdooVersionProvider;
import com.bririzo.merp.util.AnalyticsUtil;
import com.bririzo.merp.util.CustomBehavior;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.Logger;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ErpService implements OdooVersionProvider {
    private static final String TAG = "ErpService";

    /**
     * Set once by init and never replaced; later init calls only log.
     */
    private static ErpService INSTANCE;
    /**
     * Single-thread executor, so submitted tasks run one at a time in the order they were
     * submitted.
     */
    private final Executor mBackgroundExecutor;

    private final Application mApplication;
    private ErpAuthService mAuthService;
    private ErpDataService mDataService;
    private ErpMenuService mMenuService;
    private AsyncHttpClient mAsyncClient;
    private SyncHttpClient mSyncClient;
    private PersistentCookieStore mCookieStore;

    /**
     * Starts at -1 so the first incRequestId call returns 0.
     */
    private int mRequestId = -1;
    private ErpSession mSession;
    private ErpVersionInfo mVersionInfo;

    private CustomBehavior customBehavior;
    private String basicAuthLogin = null;
    private String basicAuthPass = null;

    /**
     * The order matters. Basic auth credentials must be read before the clients are built, because
     * the client factories apply them only at creation, and the certificate check needs the
     * clients to exist.
     */
    private ErpService(Application application) {
        mBackgroundExecutor = Executors.newSingleThreadExecutor();
        mApplication = application;
        getBasicAuthData();
        createClient();
        checkIgnoreCertificates();
    }

    /**
     * Compares by identity, and the first call may load the value from preferences.
     */
    public boolean isCustomBehavior(CustomBehavior customBehavior) {
        return getCustomBehavior() == customBehavior;
    }

    /**
     * Read from preferences only on the first call. setCustomBehavior and resetCustomBehavior
     * change the cached value without writing preferences.
     */
    public CustomBehavior getCustomBehavior() {
        if (customBehavior == null) {
            customBehavior = CustomBehavior.get(ErpPreference.getCustomBehavior(mApplication));
        }
        return customBehavior;
    }

    public void setCustomBehavior(String customBehavior) {
        this.customBehavior = CustomBehavior.get(customBehavior);
    }

    public void resetCustomBehavior() {
        customBehavior = CustomBehavior.PRO;
    }

    public static ErpService getInstance() {
        if (INSTANCE != null) {
            return INSTANCE;
        } else {
            throw new IllegalStateException("ErpService is not initialized.");
        }
    }

    public static void init(Application application) {
        if (INSTANCE != null) {
            Logger.d(TAG, "ErpService already initialized.");
        } else {
            INSTANCE = new ErpService(application);
        }
    }

    private void createClient() {
        mCookieStore = new PersistentCookieStore(mApplication);
        mAsyncClient = createAsyncClient(mCookieStore);
        mSyncClient = createSyncClient(mCookieStore);
    }

    public PersistentCookieStore getCookieStore() {
        return mCookieStore;
    }

    /**
     * The stored value is expected to hold the server URL, login and password joined by " : ", and
     * the credentials are kept only when the first part equals the current server URL. A value
     * with too few parts throws inside the try and is logged, leaving at least one field null, so
     * the clients get no basic auth.
     */
    private void getBasicAuthData() {
        try {
            String erpBasicAuth = ErpPreference.getBasicAuth(mApplication);
            String erpServerUrl = ErpPreference.getServerUrl(mApplication);
            if( erpBasicAuth != null){
                String[] parts = erpBasicAuth.split(" : ");
                if(String.valueOf(parts[0]).equals(erpServerUrl)){
                    basicAuthLogin = parts[1];
                    basicAuthPass = parts[2];
                }
            }
        }catch (Exception e){
            AnalyticsUtil.shared().logError("getBasicAuthData", e);
        }

    }

    /**
     * Cancels requests tied to the Application context on both clients, interrupting any that are
     * already running.
     */
    public void cancelRequests(){
        mAsyncClient.cancelRequests(mApplication, true);
        mSyncClient.cancelRequests(mApplication, true);
    }

    private SyncHttpClient createSyncClient(PersistentCookieStore targetCookieStore) {
        SyncHttpClient syncClient = new SyncHttpClient();
        syncClient.setCookieStore(targetCookieStore);
        applySocketFactory(syncClient, false);
        // Lets a redirect chain return to a URL it has already visited instead of failing.
        syncClient.getHttpClient()
            .getParams()
            .setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
        if(basicAuthLogin != null && basicAuthPass != null){
            syncClient.setBasicAuth(basicAuthLogin, basicAuthPass);
        }
        return syncClient;
    }
    /**
     * This can only turn certificate checks off. When the preference is false, the factories set
     * at creation stay in place.
     */
    public void checkIgnoreCertificates() {
        if(ErpPreference.getIgnoreSSL(mApplication)) {
            setIgnoreCertificates(true);
        }
    }

    public void setIgnoreCertificates(boolean isAllowed){
        applySocketFactory(mAsyncClient, isAllowed);
        applySocketFactory(mSyncClient, isAllowed);
    }


    /**
     * Closing idle connections with a zero idle time drops every pooled idle connection, so later
     * requests open new sockets with the newly set factory instead of reusing ones made with the
     * old one.
     */
    private void applySocketFactory(AsyncHttpClient asyncHttpClient, boolean isAllowed) {
        asyncHttpClient.setSSLSocketFactory(isAllowed ? MySSLSocketFactory.getFixedSocketFactory() : SSLSocketFactory.getSocketFactory());
        asyncHttpClient.getHttpClient().getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
    }

    private AsyncHttpClient createAsyncClient(final PersistentCookieStore targetCookieStore) {
        AsyncHttpClient asyncClient = new AsyncHttpClient() {
            // Requests run at once (e.g. products and lots of a tag lookup) each get their own context over the
            // shared one: in the shared one a request could read the connection another had just released.
            @Override
            protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                                                           String contentType, ResponseHandlerInterface responseHandler, Context context) {
                // Wrapping the given context in a BasicHttpContext gives each request a child
                // context: reads fall back to the shared parent, while the request's own writes
                // stay local.
                return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
            }
        };
        asyncClient.setCookieStore(targetCookieStore);
        applySocketFactory(asyncClient, false);
        asyncClient.getHttpClient()
            .getParams()
            .setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
        if(basicAuthLogin != null && basicAuthPass != null){
            asyncClient.setBasicAuth(basicAuthLogin, basicAuthPass);
        }
        return asyncClient;
    }

    public int incRequestId() {
        return ++mRequestId;
    }

    /**
     * Never returns null. With nothing stored, an empty session is cached, and because that cached
     * object is not null, preferences are not read again until setSession or cleanSession replaces
     * it.
     */
    public ErpSession getSession() {
        if (mSession == null) {
            mSession = ErpPreference.getSession(mApplication);
        }
        if (mSession == null) {
            mSession = ErpSession.emptySession();
        }
        return mSession;
    }

    public String getToken() {
        return ErpPreference.getCSRFToken(mApplication);
    }

    /**
     * Also persists the value, including the null passed by cleanSession.
     */
    public void setSession(ErpSession session) {
        mSession = session;
        ErpPreference.persistSession(mSession, mApplication);
    }

    public void setToken(String token) {
        ErpPreference.persistCSRF(token, mApplication);
    }

    public Application getApplication() {
        return mApplication;
    }

    public ErpAuthService getAuthService() {
        if (mAuthService == null) {
            mAuthService = new ErpAuthService(mApplication, this, mAsyncClient, mSyncClient);
        }
        return mAuthService;
    }

    /**
     * Changes only the live clients. The login and password fields read at construction are left
     * untouched.
     */
    public void setBasicAuth(String login, String password){
        if(mAsyncClient != null) {
            mAsyncClient.setBasicAuth(login, password);
        }
        if(mSyncClient != null) {
            mSyncClient.setBasicAuth(login, password);
        }
    }

    public void clearBasicAuth(){
        if(mAsyncClient != null) {
            mAsyncClient.clearBasicAuth();
        }
        if(mSyncClient != null) {
            mSyncClient.clearBasicAuth();
        }
    }

    /**
     * An undefined version, including missing version info, selects the base ErpDataService, and
     * any known version selects ErpV8DataService. The cached instance is rebuilt only when the
     * needed kind changes, so a version change swaps it on the next call. Example: with no stored
     * info, the version is UNDEFINED, so an ErpDataService is returned.
     */
    public ErpDataService getDataService() {
        ErpVersionInfo versionInfo = getVersionInfo();
        ErpVersionInfo.ErpApiVersion version = versionInfo != null ? versionInfo.getApiVersion() : ErpVersionInfo.ErpApiVersion.UNDEFINED;

        if(version == ErpVersionInfo.ErpApiVersion.UNDEFINED) {
            if (mDataService == null || mDataService instanceof ErpV8DataService) {
                mDataService = new ErpDataService(mApplication, this, mAsyncClient, mSyncClient);
            }
        } else {
            if (mDataService == null || !(mDataService instanceof ErpV8DataService)) {
                mDataService = new ErpV8DataService(mApplication, this, mAsyncClient, mSyncClient);
            }
        }
        return mDataService;
    }

    public ErpMenuService getMenuService() {
        if (mMenuService == null) {
            mMenuService = new ErpMenuService(mApplication, this, mAsyncClient, mSyncClient);
        }
        return mMenuService;
    }

    /**
     * A fresh, cleared cookie store is set on the same client objects, so services already created
     * keep working with it. Session and version info are then set to null and persisted, so the
     * next getSession and getVersionInfo read preferences again.
     */
    public void cleanSession() {
        mCookieStore = new PersistentCookieStore(mApplication);
        mCookieStore.clear();
        mAsyncClient.setCookieStore(mCookieStore);
        mSyncClient.setCookieStore(mCookieStore);
        setSession(null);
        setVersionInfo(null);
    }

    public void setVersionInfo(ErpVersionInfo versionInfo) {
        mVersionInfo = versionInfo;
        ErpPreference.persistVersionInfo(mVersionInfo, mApplication);
    }

    public ErpVersionInfo getVersionInfo() {
        if (mVersionInfo == null) {
            mVersionInfo = ErpPreference.getVersionInfo(mApplication);
        }
        return mVersionInfo;
    }

    /**
     * Never returns null, so the version predicates built on it work before any version is known.
     */
    public ErpVersionInfo getVersionInfoSilent() {
        ErpVersionInfo info = getVersionInfo();
        if (info == null) {
            info = ErpVersionInfo.createUndefined();
        }
        return info;
    }

    public AsyncHttpClient getAsyncClient() {
        return mAsyncClient;
    }

    public SyncHttpClient getSyncClient() {
        return mSyncClient;
    }

    /**
     * Every predicate below reduces to comparisons of this one stored API version, with missing
     * info compared as the undefined version.
     */
    private boolean isVersionOf(ErpVersionInfo.ErpApiVersion apiVersion) {
        return getVersionInfoSilent().getApiVersion() == apiVersion;
    }

    public boolean isV8() {
        return isVersionOf(ErpVersionInfo.ErpApiVersion.API_V_8);
    }

    public boolean isBelowV8() {
        return isV8();
    }

    public boolean isV9() {
        return isVersionOf(ErpVersionInfo.ErpApiVersion.API_V_9);
    }

    public boolean isBelowV9() {
        return isV9() || isV8();
    }

    @Override
    public boolean isV10() {
        return isVersionOf(ErpVersionInfo.ErpApiVersion.API_V_10);
    }

    public boolean isV11Only() {
        return isVersionOf(ErpVersionInfo.ErpApiVersion.API_V_11);
    }

    public boolean isV12() {
        return isVersionOf(ErpVersionInfo.ErpApiVersion.API_V_12);
    }

    @Override
    public boolean isV12AndHigher() {
        return isV12() || isV13() || isV14() || isV15AndHigher();
    }

    public boolean isV13Only() {
        return isVersionOf(ErpVersionInfo.ErpApiVersion.API_V_13);
    }

    /**
     * True from 13 on, not only for 13; isV13Only tests the exact version.
     */
    @Override
    public boolean isV13() {
        return isV13Only() || isV14() || isV15AndHigher();
    }

    public boolean isV13AndHigher() {
        return isV13() || isV14() || isV15AndHigher();
    }

    /**
     * True for 14 and also for every version that isV15AndHigher accepts; isV14Only tests the
     * exact version.
     */
    public boolean isV14() {
        return isVersionOf(ErpVersionInfo.ErpApiVersion.API_V_14) || isV15AndHigher();
    }

    public boolean isV14Only() {
        return isVersionOf(ErpVersionInfo.ErpApiVersion.API_V_14);
    }

    @Override
    public boolean isV14AndHigher() {
        return isV14() || isV15AndHigher();
    }

    public boolean isV15Only() {
        return isVersionOf(ErpVersionInfo.ErpApiVersion.API_V_15);
    }

    public boolean isV15AndHigher() {
        return isV15Only() || isV16AndHigher();
    }

    public boolean isV16Only() {
        return isVersionOf(ErpVersionInfo.ErpApiVersion.API_V_16);
    }

    /**
     * Also true for every version that isV18andHigher accepts, so isV17AndHigher accepts the same
     * set.
     */
    @Override
    public boolean isV17() {
        return isVersionOf(ErpVersionInfo.ErpApiVersion.API_V_17) || isV18andHigher();
    }

    @Override
    public boolean isV17AndHigher() {
        return isV17() || isV18andHigher();
    }

    @Override
    public boolean isV18Only() {
        return isVersionOf(ErpVersionInfo.ErpApiVersion.API_V_18);
    }

    public boolean isVSaaS_18_2() {
        return isVersionOf(ErpVersionInfo.ErpApiVersion.API_V_18_2_SAAS);
    }

    public boolean isVSaaS_18_3() {
        return isVersionOf(ErpVersionInfo.ErpApiVersion.API_V_18_3_SAAS);
    }

    public boolean isVSaaS_18_4() {
        return isVersionOf(ErpVersionInfo.ErpApiVersion.API_V_18_4_SAAS);
    }

    public boolean isVSaaS_18_2_AndHigher() {
        return isVSaaS_18_2() || isVSaaS_18_3() || isVSaaS_18_4() || isV19andHigher();
    }

    public boolean isVSaaS_18_4_AndHigher() {
        return isVSaaS_18_4() || isV19andHigher();
    }

    /**
     * The version info tells no SaaS 17.x build from 17.0, so the first version known to be at least
     * SaaS 17.4 is 18.0.
     */
    public boolean isVSaaS_17_4_AndHigher() {
        return isV18andHigher();
    }

    public boolean isVSaaS_18_0_AndHigher() {
        return isV18andHigher();
    }

    /**
     * Example: for API_V_20, isVSaaS_19_4_AndHigher is true, which makes isVSaaS_19_3_AndHigher,
     * isVSaaS_19_2_AndHigher and isV19andHigher true, so this returns true. Through isV17,
     * isV16AndHigher, isV15AndHigher, isV14 and isV13, every "and higher" check down to
     * isV12AndHigher then holds as well.
     */
    @Override
    public boolean isV18andHigher() {
        return isV18Only() || isVSaaS_18_2_AndHigher() ||
                isV19Only() || isV19andHigher();
    }

    public boolean isV19Only() {
        return isVersionOf(ErpVersionInfo.ErpApiVersion.API_V_19);
    }

    public boolean isVSaaS_19_2() {
        return isVersionOf(ErpVersionInfo.ErpApiVersion.API_V_19_2_SAAS);
    }

    public boolean isVSaaS_19_3() {
        return isVersionOf(ErpVersionInfo.ErpApiVersion.API_V_19_3_SAAS);
    }

    public boolean isVSaaS_19_2_AndHigher() {
        return isVSaaS_19_2() || isVSaaS_19_3_AndHigher();
    }

    public boolean isVSaaS_19_3_AndHigher() {
        return isVSaaS_19_3() || isVSaaS_19_4_AndHigher();
    }

    public boolean isVSaaS_19_4() {
        return isVersionOf(ErpVersionInfo.ErpApiVersion.API_V_19_4_SAAS);
    }

    /**
     * Ends the SaaS chain: 20 counts as at least SaaS 19.4.
     */
    public boolean isVSaaS_19_4_AndHigher() {
        return isVSaaS_19_4() || isV20();
    }

    @Override
    public boolean isV19andHigher() {
        return isV19Only() || isVSaaS_19_2_AndHigher();
    }

    public boolean isV20() {
        return isVersionOf(ErpVersionInfo.ErpApiVersion.API_V_20);
    }

    @Override
    public boolean isV16AndHigher() {
        return isV16Only() || isV17AndHigher();
    }

    /**
     * True whenever isV13 is false, which includes an undefined version.
     */
    public boolean isV12AndBelow() {
        return !isV13();
    }

    public boolean isV8AndHigher() {
        return isV8() || isV9() || isV10() || isV11Only() || isV12AndHigher();
    }

    public boolean isV9AndHigher() {
        return isV9() || isV10() || isV11Only() || isV12AndHigher();
    }

    public boolean isV10AndHigher() {
        return isV10() || isV11Only() || isV12AndHigher();
    }

    @Override
    public boolean isV11AndHigher() {
        return isV11Only() || isV12AndHigher();
    }

    /**
     * Accepts the same versions as isV9AndHigher.
     */
    public boolean isV9Warehouse() {
        return isV9() || isV10() || isV11Only() || isV12AndHigher();
    }

    public boolean isV9And10() {
        return isV9() || isV10();
    }

    public Executor getBackgroundExecutor() {
        return mBackgroundExecutor;
    }
}
