/*
 * Checks the profile pages: the user's own page and its post menu, another user's page with
 * follow, block, remark and report, the follow list, and the liked-post and history lists. home()
 * registers and closes the start pop-ups. openAuthorOf taps the author button inside the list row
 * whose text matches, and rows are named by title, # tag and a trailing space. Posts and follows
 * are often put into the store directly before the screen that shows them is opened.
 */
package cn.obleno.android.core.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import cn.obleno.android.AppTest;
import cn.obleno.android.core.friend.ShowFollowActivity;
import cn.obleno.android.core.report.ReportActivity;

import backend.Store;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

public class ProfilesTest extends AppTest {

    private int me() {
        return Integer.parseInt(config.ApiConfig.userId);
    }

    private void home() {
        register("13812345678", "小明").click("confirm_message_pop").click("quit_gift_remind_pop");
    }

    private void openAuthorOf(String row) {
        phone.clickIn(row, "skipUser_item_base_list_post");
    }

    @Test
    public void ownPageShowsOwnPostsChangesVisibilityAndDeletesOne() {
        home();
        // The body is reused with a new title for the second post, whose stored id is kept to
        // check its deletion.
        JSONObject body = new JSONObject();
        body.put("title", "我的第一帖");
        body.put("remark", "你好");
        Store.Post post = store.publish(me(), body);
        body.put("title", "第二帖");
        Store.Post second = store.publish(me(), body);
        phone.click("mine_controller").click("page_mine");
        assertEquals(ShowPageMineActivity.class, phone.top().getClass());
        assertTrue(phone.texts().contains("小明"));
        assertTrue(phone.texts().contains("我的第一帖"));
        // The row's more menu sets visibility, and the only-self choice is stored as privacyType
        // 3.
        phone.clickIn("我的第一帖", "more_item_base_list_post").click("\"设置可见范围\"").click("\"仅自己\"");
        assertEquals(3, post.privacyType);
        assertTrue(phone.newToasts().contains("修改成功"));
        // The own page is reopened, and the second post is deleted from its row menu.
        phone.back().click("page_mine").clickIn("第二帖", "more_item_base_list_post").click("\"删除\"");
        assertFalse(store.posts.containsKey(second.id));
        // A count stands in its labelled cell: a tap on it opens that list.
        phone.click("followNumber_showMinePage");
        assertEquals(ShowFollowActivity.class, phone.top().getClass());
    }

    @Test
    public void anotherUsersPageFollowsAndReturnsTheState() {
        home();
        openAuthorOf("考研第一天#学习 ");
        assertEquals(ShowPageOtherActivity.class, phone.top().getClass());
        assertTrue(phone.texts().contains("阿杰"));
        // The follow button toggles: the first tap follows user 3, the post's author, and the
        // second unfollows.
        phone.click("guanzhu_showOtherPage");
        assertTrue(store.isFollowing(me(), 3));
        phone.click("guanzhu_showOtherPage");
        assertFalse(store.isFollowing(me(), 3));
    }

    @Test
    public void blockingHidesTheChatButtonAndNotesAndReportsAreKept() {
        home();
        openAuthorOf("考研第一天#学习 ");
        phone.click("more_showOtherPage");
        assertEquals(ShowSettingActivity.class, phone.top().getClass());
        phone.click("heiMD_show_setting");
        assertTrue(store.isBlack(me(), 3));
        // The remark is stored under the key "<me>>3".
        phone.click("beizhu_show_setting").type("beizhu_showBeizhu", "学霸").click("yes_showBeizhu");
        assertEquals("学霸", store.remarks.get(me() + ">3").getString("remark"));
        phone.click("jubao_show_setting");
        assertEquals(ReportActivity.class, phone.top().getClass());
        phone.click("\"人身攻击\"").click("submit_report");
        // A user report has code 0 and the user's id, unlike the post report, which has code 1.
        assertEquals(0, store.reports.get(0).getIntValue("code"));
        assertEquals("3", store.reports.get(0).getString("id"));
        phone.back();
        // For a blocked user the page must show no usable chat button and no follow button. The
        // chat view may be missing or simply not visible.
        View chat = phone.byId("chat_showOtherPage");
        assertTrue(chat == null || chat.getVisibility() != View.VISIBLE);
        assertNull(phone.byId("guanzhu_showOtherPage"));
    }

    @Test
    public void theAuthorsPageOpenedFromAPostOffersChat() {
        home();
        // The same author's page, reached from the post header with no block in place, shows the
        // chat button.
        phone.click("\"考研第一天\"").click("head_postInfo");
        assertEquals(ShowPageOtherActivity.class, phone.top().getClass());
        assertTrue(phone.byId("chat_showOtherPage") != null);
    }

    @Test
    public void followListSearchesByNameAndUnfollows() {
        home();
        // Follows are strings of the form "<me>><id>", so the list shows users 2 and 3.
        store.follows.add(me() + ">2");
        store.follows.add(me() + ">3");
        phone.click("mine_controller").click("follow_mine");
        assertEquals(ShowFollowActivity.class, phone.top().getClass());
        assertTrue(phone.texts().containsAll(java.util.List.of("小樱", "阿杰")));
        // enter submits the search from the keyboard, and a name filter leaves only the matching
        // rows.
        phone.type("edit_showfollow", "小樱").enter("edit_showfollow");
        assertFalse(phone.texts().contains("阿杰"));
        // A search that finds no one leaves the rows, and they still answer.
        phone.type("edit_showfollow", "无此人").enter("edit_showfollow");
        // Unfollowing from the row removes only that relation.
        phone.clickIn("小樱", "guanzhu_item_friend");
        assertFalse(store.isFollowing(me(), 2));
    }

    @Test
    public void theSuggestedFollowsLeaveOutTheUser() {
        home();
        phone.click("mine_controller").click("follow_mine");
        // The suggested list includes another user but never the current user's own name.
        assertTrue(phone.texts().contains("阿杰"));
        assertFalse(phone.texts().contains("小明"));
    }

    @Test
    public void likedPostsAndHistoryFollowWhatTheUserDid() {
        home();
        // One post is liked and another only viewed. History must list the later visit first.
        phone.click("\"考研第一天\"").click("like_postInfo").back();
        phone.click("\"周末约拍\"").back();
        phone.click("more_home").click("history_home");
        java.util.List<String> texts = phone.texts();
        assertTrue(texts.indexOf("周末约拍") < texts.indexOf("考研第一天"));
        // The liked list shows the liked post, whose row starts with its title, and not the post
        // that was only viewed.
        phone.back().click("mine_controller").click("page_mine").click("posts_showMinePage");
        assertEquals(ShowPostActivity.class, phone.top().getClass());
        assertTrue(phone.texts().stream().anyMatch(t -> t.startsWith("考研第一天")));
        assertNull(phone.byText("周末约拍#摄影 "));
    }
}
