/*
 * Application subclass run once when the process starts. onCreate stores itself in a static field
 * and copies the saved login session from shared preferences into ApiConfig's static fields. It
 * then builds the app-wide OkGo HTTP client and starts JPush only when BaseUtils.isShowPrivacy
 * returns true. initOkGo reads the static instance, so onCreate must assign it before calling
 * initOkGo.
 */
package cn.obleno.android.base;

import android.app.Application;

import cn.obleno.android.utils.BaseUtils;
import cn.obleno.android.utils.SharedPreferenceUtils;
import config.ApiConfig;
import cn.jpush.android.api.JPushInterface;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.DBCookieStore;
import com.lzy.okgo.https.HttpsUtils;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class BaseApp extends Application {

    /**
     * Set in onCreate and null until the framework has called it, so getInstance and initOkGo both
     * depend on that order.
     */
    public static BaseApp instance;

    //初始化极光推送
    public final void initJPush(){
        //初始化推送是否开启debug模式
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
    }

    //初始化OkGo网络请求框架
    public final void initOkGo() {
        //创建OkHttpClient.Builder
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        //日志行为设置
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");
        //log全局打印开关
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
        //log打印级别
        loggingInterceptor.setColorLevel(Level.INFO);
        // request log打印
        builder.addInterceptor(loggingInterceptor);

        //全局的读取超时时间
        builder.readTimeout(60000, TimeUnit.MILLISECONDS);
        //全局的写入超时时间
        builder.writeTimeout(60000, TimeUnit.MILLISECONDS);
        //全局的连接超时时间
        builder.connectTimeout(60000, TimeUnit.MILLISECONDS);

        // cookie管理
        builder.cookieJar(new CookieJarImpl(new DBCookieStore(this)));

        //https证书设置
        HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory(systemTrustManager());
        // The trust manager comes from systemTrustManager, so server certificates are checked
        // against the platform's default trust store. The client built here also uses 60-second
        // read, write and connect timeouts and four retries.
        builder.sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);

        //初始化配置
        OkGo.getInstance()
                .init(instance)
                .setOkHttpClient(builder.build())
                //全局的重试次数
                .setRetryCount(4)
                //全局统一的缓存模式
                .setCacheMode(CacheMode.DEFAULT);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This must come before initOkGo, which passes this static field to OkGo.init.
        instance = this;
        // The session that the login stored
        ApiConfig.accessToken = SharedPreferenceUtils.getString(this, "userAccessToken");
        ApiConfig.refreshToken = SharedPreferenceUtils.getString(this, "userRefreshToken");
        ApiConfig.userId = SharedPreferenceUtils.getString(this, "userId");
        // The alias is derived from the stored id. For example, a stored userId of "42" gives
        // "user_42".
        ApiConfig.pushAlias = "user_" + ApiConfig.userId;
        ApiConfig.phone = SharedPreferenceUtils.getString(this, "userPhone");
        ApiConfig.userHead = SharedPreferenceUtils.getString(this, "user_Head");
        // 初始化okGo
        initOkGo();
        // 满足隐私政策条件时开启极光推送
        if(BaseUtils.isShowPrivacy(this))
            initJPush();
    }

    /**
     * Returns the object stored by onCreate, or null if called before onCreate has run.
     */
    public static BaseApp getInstance() {
        return instance;
    }

    /**
     * Builds an X509 trust manager from the factory's default algorithm. Passing a null KeyStore
     * to init makes the factory load the system's installed certificates.
     */
    private static X509TrustManager systemTrustManager() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            // Takes the first trust manager the factory returns and casts it, which initOkGo hands
            // to HttpsUtils to build the socket factory.
            return (X509TrustManager) tmf.getTrustManagers()[0];
        } catch (GeneralSecurityException e) {
            // Checked security failures are rethrown unchecked, so a failure here propagates out
            // of initOkGo and onCreate.
            throw new IllegalStateException(e);
        }
    }
}
