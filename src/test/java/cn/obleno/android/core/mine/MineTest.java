/*
 * Drives the mine tab and its settings pages through the simulated phone, and checks each change
 * both on screen and in the backend store. Each test starts from settings(), which registers a
 * fresh account, dismisses the two start-up pop-ups and leaves the settings page on top, so every
 * later step assumes that screen. me() looks up the logged-in user in store.users by the id kept
 * in ApiConfig.userId. The assertions read the fields that the app's requests should have written
 * there.
 */
package cn.obleno.android.core.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.obleno.android.AppTest;
import cn.obleno.android.core.login.PhoneActivity;
import cn.obleno.android.core.mine.gift.GiftActivity;
import cn.obleno.android.core.mine.setting.mineinfo.MineInfoActivity;

import backend.Store;

import org.junit.Test;

public class MineTest extends AppTest {

    /**
     * Parses the id that ApiConfig.userId holds as a string. A non-numeric value throws
     * NumberFormatException, and an unknown id returns null, which makes the field reads in the
     * tests throw.
     */
    private Store.User me() {
        return store.users.get(Integer.parseInt(config.ApiConfig.userId));
    }

    /**
     * The order matters. Both pop-ups shown after sign-up are dismissed before the mine tab and
     * its setting_mine entry are tapped, which leaves the settings page as the top screen.
     */
    private void settings() {
        register("13812345678", "小明").click("confirm_message_pop").click("quit_gift_remind_pop")
                .click("mine_controller").click("setting_mine");
    }

    @Test
    public void personalInfoEditsShowOnReturnAndOnTheServer() {
        settings();
        phone.click("mineinfo_setting");
        assertEquals(MineInfoActivity.class, phone.top().getClass());
        // Opening the name editor and backing out must leave the info page on top with nothing
        // changed.
        phone.click("name_mineInfo").click("back_editInfo");
        assertEquals(MineInfoActivity.class, phone.top().getClass());
        // All three fields use the same editor: the row's click opens it, content_editInfo takes
        // the text and yes_editInfo saves it.
        phone.click("name_mineInfo").type("content_editInfo", "小明同学").click("yes_editInfo");
        phone.click("city_mineInfo").type("content_editInfo", "杭州").click("yes_editInfo");
        phone.click("sign_mineInfo").type("content_editInfo", "天天向上").click("yes_editInfo");
        // The new values must show on the info page and also be stored for the user, so both the
        // screen refresh and the request are checked.
        assertTrue(phone.texts().containsAll(java.util.List.of("小明同学", "杭州", "天天向上")));
        assertEquals("小明同学", me().userName);
        assertEquals("杭州", me().city);
        assertEquals("天天向上", me().sign);
    }

    @Test
    public void logoutEndsTheSessionAndOpensThePhoneLogin() {
        settings();
        // Logout asks for confirmation. Only after confirm_dialog are the phone login page on top
        // and the token map empty expected.
        phone.click("exit_setting").click("confirm_dialog");
        assertEquals(PhoneActivity.class, phone.top().getClass());
        assertTrue(store.accessTokens.isEmpty());
    }

    @Test
    public void thePhoneNumberChangesInTwoSmsStepsAndTheAccountCanBeDeleted() {
        settings();
        // First SMS step: a code is sent to the bound number and typed back, with lastSms()
        // reading the newest code sent. Then cancel_accout_edit moves on to binding a new number.
        phone.click("account_setting").click("phoneBound_accout").click("codeSend_accout_edit")
                .type("codeEdit_accout_edit", lastSms()).click("cancel_accout_edit");
        // Second SMS step: the new number gets its own code, and the checkbox must be ticked
        // before the bind button is pressed.
        phone.type("phoneEdit_accout_bound", "13900001111").click("codeSend_accout_bound")
                .type("codeEdit_accout_bound", lastSms()).click("checkBox_accout_bound").click("boundl_accout_bound");
        phone.click("confirm_dialog");
        // After the change, the store finds the user under the new number and the app is back at
        // the phone login, so the test signs in again with that number.
        assertEquals("13900001111", store.userByPhone("13900001111").phone);
        assertEquals(PhoneActivity.class, phone.top().getClass());
        signIn("13900001111");
        // Deleting the account takes a third SMS code and a confirmation. Afterwards no user is
        // stored under the number.
        closeStartPopups().click("mine_controller").click("setting_mine")
                .click("account_setting").click("cancel_accout").click("codeSend_accout_cancle")
                .type("codeEdit_accout_cancle", lastSms()).click("cancel_accout_cancle").click("confirm_dialog");
        assertEquals(null, store.userByPhone("13900001111"));
    }

    @Test
    public void privacyAndNotificationChoicesAreKept() {
        settings();
        // Choosing one option on the comment privacy page stores the value 2 in commentSet.
        phone.click("privacy_setting").click("pinglun_privacy").click("guanzhuwoLin_DiscussPrivacy");
        assertEquals(2, me().commentSet);
        // Two backs return from the comment privacy pages to settings. A single tap on the voice
        // switch must turn it off in the store.
        phone.back().back().click("notification_setting").click("voice_notification");
        assertFalse(me().voice);
        // Reopening the notification page checks that the switch is set from the stored value.
        phone.back().click("notification_setting");
        assertFalse(((android.widget.CompoundButton) phone.byId("voice_notification")).isChecked());
    }

    @Test
    public void contactAndAppealAreStored() {
        settings();
        // One back leaves settings for the mine page, which holds the contact form. Its text is
        // stored as the first appeal.
        phone.back().click("contact_mine").type("bug_contact", "闪退").click("up_contact");
        assertEquals("闪退", store.appeals.get(0).getString("reason"));
        // The appeal sent from the help page is added as a second entry, so index 1 holds it.
        phone.click("setting_mine").click("help_setting").click("shenSu_help").type("content_appeal", "误封").click("up_appeal");
        assertEquals("误封", store.appeals.get(1).getString("reason"));
    }

    @Test
    public void theDailySignInIsClaimedOnceAndRaisesTheGifts() {
        settings();
        phone.back().click("home_controller");
        // The gift centre is in the drawer: shown once more_home opens it.
        assertNull(phone.byId("gift_home"));
        // more_home opens the drawer, and only then can gift_home be tapped.
        phone.click("more_home").click("gift_home");
        assertEquals(GiftActivity.class, phone.top().getClass());
        // One sign-in stores 5 gifts and one sign-in day for the user.
        phone.click("signBtnYes_gift");
        assertEquals(5, me().gifts);
        assertEquals(1, me().signDays.size());
        // A second claim, sent straight to /gift/insert with the session's token, must be refused
        // with a code other than 200. keySet().iterator().next() assumes the session holds a
        // single token.
        assertTrue(store.call("/gift/insert", store.accessTokens.keySet().iterator().next(),
                new com.alibaba.fastjson.JSONObject().fluentPut("id", 1)).getIntValue("code") != 200);
    }

    @Test
    public void cacheAboutAndTheBlacklistInPrivacy() {
        settings();
        // A stored search history gives the cache clearing something to remove. After the click
        // the key reads as an empty string.
        cn.obleno.android.utils.SharedPreferenceUtils.putString(org.robolectric.RuntimeEnvironment.getApplication(), "user_SearchHistory", "考研");
        phone.click("cache_setting");
        assertTrue(phone.newToasts().contains("已清除缓存"));
        assertEquals("", cn.obleno.android.utils.SharedPreferenceUtils.getString(org.robolectric.RuntimeEnvironment.getApplication(), "user_SearchHistory"));
        phone.click("about_setting");
        assertEquals(cn.obleno.android.core.mine.setting.about.AboutActivity.class, phone.top().getClass());
        phone.back();
        // Blacklist entries are strings of the form "<user>><blocked>", so these two entries block
        // users 2 and 3 for the current user.
        int me = Integer.parseInt(config.ApiConfig.userId);
        store.blacklist.add(me + ">2");
        store.blacklist.add(me + ">3");
        phone.click("privacy_setting").click("heiMD_privacy");
        assertTrue(phone.texts().containsAll(java.util.List.of("小樱", "阿杰")));
        // A search without a result keeps the rows, and they can still be unblocked.
        phone.type("edit_black_privacy", "无此人").click("serach_black_privacy");
        assertTrue(phone.newToasts().contains("搜索无结果"));
        // Unblocking the row of user 2 removes only that entry, and user 3 stays blocked.
        phone.clickIn("小樱", "pingbi_item_blackPrivacy");
        assertFalse(store.isBlack(me, 2));
        assertTrue(store.isBlack(me, 3));
    }

    @Test
    public void thePersonalisedRecommendationSwitchIsKept() {
        settings();
        // One tap on the recommendation switch turns individuation off in the store. Reopening the
        // account page checks that the switch reads the stored value back.
        phone.click("account_setting").click("tuijian_accout");
        assertFalse(me().individuation);
        phone.back().click("account_setting");
        assertFalse(((android.widget.CompoundButton) phone.byId("tuijian_accout")).isChecked());
    }

    @Test
    public void theQrCodeVipAndHelpPagesOpen() {
        settings();
        // The QR page must load a drawable into image_code_qr.
        phone.back().click("qrCode_mine");
        assertEquals(cn.obleno.android.core.scan.QRCodeActivity.class, phone.top().getClass());
        assertTrue(((android.widget.ImageView) phone.byId("image_code_qr")).getDrawable() != null);
        // The VIP page is reached from the home drawer. Help is reached from settings, and its
        // list must contain the entry shown.
        phone.back().click("home_controller").click("more_home").click("vip_home");
        assertEquals(cn.obleno.android.core.mine.vip.VipActivity.class, phone.top().getClass());
        phone.back().click("mine_controller").click("setting_mine").click("help_setting");
        assertTrue(phone.texts().contains("如何修改资料"));
    }
}
