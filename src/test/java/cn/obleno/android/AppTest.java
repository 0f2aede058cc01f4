package cn.obleno.android;

import backend.BackendServer;
import backend.Store;

import cn.obleno.android.core.login.splash.SplashActivity;

import config.IpConfig;

import device.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Runs the app on the phone stand-in (a tall screen, so that lists show all their rows) against the backend stand-in on a free port. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h10000dp-mdpi")
public abstract class AppTest {
    protected BackendServer server;
    protected Store store;
    protected Phone phone;

    @Before
    public void startServer() throws Exception {
        store = Store.seeded();
        server = new BackendServer(store);
        IpConfig.ip = "127.0.0.1:" + server.start(0);
        phone = new Phone();
        // Each test is a new app process, but the JVM keeps library statics: PictureSelector's
        // double-tap guard would otherwise compare with a tap of an earlier test's clock.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.luck.picture.lib.utils.DoubleUtils.class, "lastClickTime", Long.MIN_VALUE / 2);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected String lastSms() {
        return store.inbox.get(store.inbox.size() - 1);
    }

    /** Opens the app, accepts the privacy popup when it asks, and signs in by SMS, stopping where the login leads. */
    protected Phone signIn(String phoneNumber) {
        phone.launch(SplashActivity.class);
        if (phone.byId("but_ok_showPrivacy") != null) {
            phone.click("but_ok_showPrivacy");
        }
        phone.click("login_phone")
                .type("phoneEdit_login", phoneNumber).click("codeSend_login")
                .type("codeEdit_login", lastSms()).click("checkBox_login").click("nextPressed_login");
        return phone;
    }

    /** Closes the notice and sign-in popups that the main screen shows when there is something to show. */
    protected Phone closeStartPopups() {
        for (String close : new String[]{"confirm_message_pop", "quit_gift_remind_pop"}) {
            if (phone.byId(close) != null) {
                phone.click(close);
            }
        }
        return phone;
    }

    /** A new user signs in and completes the profile and tags, ending on the main screen. */
    protected Phone register(String phoneNumber, String name) {
        signIn(phoneNumber).type("nameEdit_addinfo", name).click("girl_addinfo").click("age_addinfo").click("\"OK\"")
                .click("next_addinfo").click("aa_addtag").click("bb_addtag").click("next_addtag");
        return phone;
    }
}
