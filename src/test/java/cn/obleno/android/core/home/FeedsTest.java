/*
 * Exercises the home screen's feeds, popups and tab switching against the seeded Store. Results
 * are read both from on-screen text and from Store fields such as likes, hot, notInterested and
 * announcementsSeen. Most tests start with home(), which registers a new user and clicks away the
 * notice and sign-in popups. Content is published into the store while the app runs, so tests can
 * check when a feed reloads and when it does not.
 */
package cn.obleno.android.core.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import cn.obleno.android.AppTest;
import cn.obleno.android.core.ControllerActivity;
import cn.obleno.android.core.hotspot.PostHotspotActivity;
import cn.obleno.android.core.loss.LossActivity;
import cn.obleno.android.core.post.PostInfoActivity;
import cn.obleno.android.core.report.ReportActivity;
import cn.obleno.android.core.login.splash.SplashActivity;
import cn.obleno.android.utils.PasswordUtils;

import backend.Store;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FeedsTest extends AppTest {

    /**
     * Returns the first post with that title in map order and throws NoSuchElementException when
     * there is none.
     */
    private Store.Post post(String title) {
        return store.posts.values().stream().filter(p -> p.title.equals(title)).findFirst().get();
    }

    private void home() {
        register("13812345678", "小明").click("confirm_message_pop").click("quit_gift_remind_pop");
    }

    @Test
    public void tabsSwitchAndASecondTapOnHomeRefreshesTheRecommendFeed() {
        home();
        // Each tab must show its own content: the circle tab's add button, then the user's name on
        // the mine tab.
        phone.click("circle_controller");
        assertNotNull(phone.byId("add_circle_classify"));
        phone.click("mine_controller");
        assertTrue(phone.texts().contains("小明"));
        phone.click("home_controller");
        JSONObject body = new JSONObject();
        body.put("title", "刚刚发布");
        body.put("remark", "新内容");
        // Published after the feed has loaded, so it must stay hidden until a refresh.
        store.publish(3, body);
        assertFalse(phone.texts().contains("刚刚发布"));
        // Home is already selected here; repeated taps on it must reload the recommend feed.
        phone.click("home_controller").click("home_controller");
        assertTrue(phone.texts().contains("刚刚发布"));
    }

    @Test
    public void noticeIsReadOnceAndASkippedVersionIsNotOfferedAgain() {
        // A versionCode of 2 in the store must bring up the update popup with its skip button.
        store.version.put("versionCode", 2);
        register("13812345678", "小明");
        assertNotNull(phone.byId("skip_pop_version"));
        phone.click("skip_pop_version").click("confirm_message_pop");
        // Confirming the notice records exactly one announcement as seen on the server.
        assertEquals(1, store.announcementsSeen.size());
        // A new Phone relaunching the splash screen reopens the app with the stored session;
        // neither the notice nor the skipped version may show again.
        phone = new device.Phone().launch(SplashActivity.class);
        assertEquals(ControllerActivity.class, phone.top().getClass());
        assertNull(phone.byId("confirm_message_pop"));
        assertNull(phone.byId("skip_pop_version"));
    }

    @Test
    public void aShareCodeOnTheClipboardOpensThePost() {
        home();
        // Builds a share code in the app's format: a fixed prefix, the post id encoded by
        // PasswordUtils.sendPassword inside brackets, then a fixed suffix.
        String code = "复制口令：@#zhiban./[" + PasswordUtils.sendPassword(String.valueOf(post("考研第一天").id)) + "]在示例APP中查看内容";
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", code));
        // After leaving settings the share popup must show text naming the post's author;
        // confirming it opens that post.
        phone.click("mine_controller").click("setting_mine").back();
        assertTrue(phone.texts().stream().anyMatch(t -> t.contains("阿杰")));
        phone.click("confirm_pop_password_receive");
        assertEquals(PostInfoActivity.class, phone.top().getClass());
        assertTrue(phone.texts().contains("制定了复习计划，坚持就是胜利"));
    }

    @Test
    public void hotspotTopicsOpenTheirPostsAndAGoneTopicOpensTheLossPage() {
        home();
        assertTrue(phone.texts().containsAll(java.util.List.of("二次元", "游戏", "影视", "国漫", "美食", "学习", "校园", "体育", "摄影")));
        phone.click("\"二次元\"");
        assertEquals(PostHotspotActivity.class, phone.top().getClass());
        assertTrue(phone.texts().contains("小樱"));
        phone.back();
        JSONObject body = new JSONObject();
        body.put("title", "冷门话题");
        body.put("remark", "只有一篇");
        body.put("tags", java.util.List.of("冷门"));
        int id = store.publish(3, body).id;
        // The topic's only post is deleted after the topic list is shown, so following its link
        // finds nothing and must land on LossActivity.
        phone.click("hotNormal_hotspot");
        store.posts.remove(id);
        phone.clickLink("#冷门");
        assertEquals(LossActivity.class, phone.top().getClass());
    }

    @Test
    public void recommendLongPressHidesAPostAndReportsOne() {
        home();
        phone.longClick("\"图书馆占座攻略\"").click("\"不感兴趣\"");
        // Hiding a post records its id in the user's notInterested set on the server.
        assertTrue(store.users.get(Integer.parseInt(config.ApiConfig.userId)).notInterested.contains(post("图书馆占座攻略").id));
        phone.longClick("\"考研第一天\"").click("\"举报\"");
        assertEquals(ReportActivity.class, phone.top().getClass());
    }

    @Test
    public void likesAndFollowsFromAListReachTheServerAndTheFollowingFeed() {
        home();
        phone.clickIn("新番推荐#二次元 ", "likes_normal_item_base_list_post");
        int me = Integer.parseInt(config.ApiConfig.userId);
        assertTrue(post("新番推荐").likes.contains(me));
        phone.clickIn("新番推荐#二次元 ", "follow_normal_item_base_list_post");
        // The like and the follow from the list rows must reach the store; user 2 is the author
        // followed through that row.
        assertTrue(store.isFollowing(me, 2));
        // The following feed must now show the seeded post by the followed author.
        phone.click("\"关注\"");
        assertTrue(phone.texts().contains("周末约拍"));
    }

    @Test
    public void aHotspotRowEndsInTheLikeAndFollowThatThePostEndedWith() {
        home();
        phone.click("\"新番推荐#二次元 \"");
        assertEquals(PostInfoActivity.class, phone.top().getClass());
        phone.back();
        // No row shows a like or a follow.
        org.junit.Assert.assertThrows(IllegalStateException.class, () -> phone.near("新番推荐#二次元 ", "likes_pressed_item_base_list_post"));
        org.junit.Assert.assertThrows(IllegalStateException.class, () -> phone.near("新番推荐#二次元 ", "follow_pressed_item_base_list_post"));
        // Like and follow are given on the detail page; after going back the row must show both
        // pressed icons.
        phone.click("\"新番推荐#二次元 \"").click("like_postInfo").click("follow_postInfo").back();
        phone.near("新番推荐#二次元 ", "likes_pressed_item_base_list_post");
        phone.near("新番推荐#二次元 ", "follow_pressed_item_base_list_post");
    }

    @Test
    public void theHotspotFeedPagesAndARecommendPostIsBoosted() {
        // Twelve posts by user 2 are published before the app starts: the newest is on the first
        // hotspot page, and 第2帖 only arrives with a later page.
        for (int i = 1; i <= 12; i++) {
            JSONObject body = new JSONObject();
            body.put("title", "第" + i + "帖");
            body.put("remark", "内容");
            store.publish(2, body);
        }
        home();
        assertTrue(phone.byText("第12帖") != null);
        assertTrue(phone.byText("第2帖") == null);
        // Pushing the refresh layout loads the next page, which brings the older post into view.
        phone.push("refreshLayout_hotspot");
        assertTrue(phone.byText("第2帖") != null);
        phone.longClick("\"第12帖\"").click("\"帮上热门\"");
        assertTrue(phone.newToasts().contains("已助力"));
        // One boost must leave the post's hot value at 10 in the store.
        assertEquals(10, post("第12帖").hot);
    }

    @Test
    public void theSearchHintRotatesThroughTheDiscoveredPosts() {
        home();
        android.widget.TextSwitcher hint = (android.widget.TextSwitcher) phone.byId("searchHistory_hotspot");
        String first = ((android.widget.TextView) hint.getCurrentView()).getText().toString();
        // Waits 3.2 seconds on the phone so that the hint switches at least once.
        phone.waitFor(3.2);
        String next = ((android.widget.TextView) hint.getCurrentView()).getText().toString();
        assertFalse(first.equals(next));
        // The new hint must be the title of a post held in the store.
        assertTrue(store.posts.values().stream().anyMatch(p -> p.title.equals(next)));
    }
}
