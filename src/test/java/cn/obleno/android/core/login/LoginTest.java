/*
 * Covers sign-up, sign-in, session restore and token refresh through the login screens. Each test
 * checks the screen it ends on, the Store's users and tokens, and the session kept in ApiConfig
 * and shared preferences. A new device.Phone that launches SplashActivity reopens the app with
 * whatever session was saved.
 */
package cn.obleno.android.core.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.obleno.android.AppTest;
import cn.obleno.android.core.ControllerActivity;
import cn.obleno.android.core.login.addinfo.AddInfoActivity;
import cn.obleno.android.core.login.splash.SplashActivity;

import backend.Store;

import config.ApiConfig;

import org.junit.Test;

public class LoginTest extends AppTest {

    @Test
    public void newUserSignsUpWithProfileAndTags() {
        register("13812345678", "小明");
        assertEquals(ControllerActivity.class, phone.top().getClass());
        Store.User user = store.userByPhone("13812345678");
        assertEquals("小明", user.userName);
        // The girl choice and the aa and bb tags picked during register must be stored as these
        // sex and tag values.
        assertEquals("女", user.sex);
        assertEquals("二次元;游戏", user.tag);
        assertEquals(String.valueOf(user.id), ApiConfig.userId);
    }

    @Test
    public void registeredUserGoesStraightToTheMainScreen() {
        register("13812345678", "小明");
        int users = store.users.size();
        // Clearing the token and using a new Phone forces the login path again; the user count
        // must not grow, so the existing account is reused.
        ApiConfig.accessToken = "";
        phone = new device.Phone();
        signIn("13812345678");
        assertEquals(ControllerActivity.class, phone.top().getClass());
        assertEquals(users, store.users.size());
    }

    @Test
    public void storedSessionOpensTheMainScreenFromTheLauncher() {
        register("13812345678", "小明");
        phone = new device.Phone().launch(SplashActivity.class);
        assertEquals(ControllerActivity.class, phone.top().getClass());
    }

    @Test
    public void loginMistakesShowTheirMessages() {
        phone.launch(SplashActivity.class).click("but_ok_showPrivacy").click("login_phone")
                .type("phoneEdit_login", "12345").click("codeSend_login");
        assertTrue(phone.newToasts().contains("请输入正确格式的手机号"));
        phone.type("phoneEdit_login", "13812345678").click("codeSend_login")
                .type("codeEdit_login", "000000".equals(lastSms()) ? "111111" : "000000").click("nextPressed_login");
        assertTrue(phone.newToasts().contains("请确认及勾选用户注册协议"));
        // With the agreement checked, the wrong code reaches the server, which rejects it and
        // keeps the app on LoginActivity.
        phone.click("checkBox_login").click("nextPressed_login");
        assertTrue(phone.newToasts().contains("验证码不正确"));
        assertEquals(LoginActivity.class, phone.top().getClass());
    }

    @Test
    public void aProfileWithoutNameOrBirthdayIsStopped() {
        signIn("13812345678").click("next_addinfo");
        assertTrue(phone.newToasts().contains("请输入昵称"));
        phone.type("nameEdit_addinfo", "小明").click("next_addinfo");
        assertTrue(phone.newToasts().contains("请选择生日"));
        assertEquals(AddInfoActivity.class, phone.top().getClass());
    }

    @Test
    public void anExpiredTokenIsRefreshedAndARefusedRefreshEndsTheSession() {
        register("13812345678", "小明");
        // Only access tokens are dropped; the refresh token still works, so the launch must
        // refresh and still reach the main screen.
        store.accessTokens.clear();
        phone = new device.Phone().launch(SplashActivity.class);
        assertEquals(ControllerActivity.class, phone.top().getClass());
        // The one access token the store now holds must be the one in ApiConfig and in
        // preferences.
        assertEquals(store.accessTokens.keySet().iterator().next(), config.ApiConfig.accessToken);
        assertEquals(config.ApiConfig.accessToken, cn.obleno.android.utils.SharedPreferenceUtils.getString(
                org.robolectric.RuntimeEnvironment.getApplication(), "userAccessToken"));
        store.accessTokens.clear();
        store.refreshTokens.clear();
        // With both token sets cleared the refresh is refused; the app must land on the phone
        // login with the saved token emptied.
        phone = new device.Phone().launch(SplashActivity.class);
        assertEquals(PhoneActivity.class, phone.top().getClass());
        assertEquals("", cn.obleno.android.utils.SharedPreferenceUtils.getString(
                org.robolectric.RuntimeEnvironment.getApplication(), "userAccessToken"));
    }

    @Test
    public void requestsThatMeetAnExpiredTokenTogetherShareOneRefreshAndStopWhenItIsRefused() {
        register("13812345678", "小明");
        closeStartPopups();
        java.util.concurrent.atomic.AtomicInteger refused = new java.util.concurrent.atomic.AtomicInteger();
        // Adds an interceptor to OkGo's client that counts every non-refresh request carrying a
        // token the store no longer knows.
        com.lzy.okgo.OkGo.getInstance().setOkHttpClient(com.lzy.okgo.OkGo.getInstance().getOkHttpClient().newBuilder().addInterceptor(chain -> {
            if (!chain.request().url().encodedPath().endsWith("/refreshToken") && !store.accessTokens.containsKey(chain.request().header("token"))) {
                refused.incrementAndGet();
            }
            return chain.proceed(chain.request());
        }).build());
        // The circle tab asks for three things at once: each is sent at most twice on an expired token.
        store.accessTokens.clear();
        phone.click("circle_controller");
        // Exactly one access token after the burst shows that the parallel requests shared a
        // single refresh.
        assertEquals(1, store.accessTokens.size());
        assertTrue(phone.texts().contains("动漫社"));
        assertTrue(refused.get() <= 6);
        // The app is relaunched and the count reset before both token sets are cleared for the
        // refused case.
        phone.launch(SplashActivity.class);
        refused.set(0);
        store.accessTokens.clear();
        store.refreshTokens.clear();
        phone.click("circle_controller");
        assertEquals(PhoneActivity.class, phone.top().getClass());
        assertTrue(refused.get() <= 6);
    }

    @Test
    public void agreementLinksOpenTheirPages() {
        phone.launch(SplashActivity.class).click("powerTwo_showPrivacy");
        assertEquals(cn.obleno.android.core.webview.WebViewActivity.class, phone.top().getClass());
        // The privacy popup's second link opens the web page with title extra 2.
        assertEquals(2, phone.top().getIntent().getIntExtra("title", 0));
        phone.back().click("but_ok_showPrivacy").click("login_phone").click("powerOne_login");
        assertEquals(cn.obleno.android.core.webview.WebViewActivity.class, phone.top().getClass());
    }
}
