/*
 * Drives the circle tab end to end through the Phone helper against the seeded Store. Each test
 * registers a new user, clicks away the two start popups and opens the tab. It then checks what is
 * on screen and what the app wrote back to the store. Store fields such as members, presidentId,
 * posts and typeId confirm that a UI action reached the server, not only the views.
 */
package cn.obleno.android.core.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.obleno.android.AppTest;

import backend.Store;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

public class CirclesTest extends AppTest {

    /**
     * The signed-in user's id from the config value set at login; parseInt throws if it is not
     * numeric.
     */
    private int me() {
        return Integer.parseInt(config.ApiConfig.userId);
    }

    private void circleTab() {
        // Clicks both popups without checking first, unlike closeStartPopups, so this relies on a
        // new user being shown both.
        register("13812345678", "小明").click("confirm_message_pop").click("quit_gift_remind_pop").click("circle_controller");
    }

    @Test
    public void categoriesShowTheirCommunitiesAndMoreOpensTheWholeCategory() {
        // Added before sign-in so that the category list the tab loads already holds it.
        store.categories.put(4, "宠物");
        circleTab();
        assertTrue(phone.texts().containsAll(java.util.List.of("兴趣", "动漫社", "游戏圈", "摄影圈", "校园", "宠物")));
        // Exactly one occurrence is required, so a community listed twice would make the frequency
        // 2 and fail.
        assertEquals(1, java.util.Collections.frequency(phone.texts(), "运动健身"));
        // This community belongs to the category but is not in the tab's preview; it only appears
        // once more is opened.
        assertFalse(phone.texts().contains("读书会"));
        phone.clickIn("兴趣", "more_item_classify_circle");
        assertEquals(CircleBaseActivity.class, phone.top().getClass());
        assertTrue(phone.texts().contains("读书会"));
        phone.click("\"读书会\"");
        assertEquals(ClassInfoBaseActivity.class, phone.top().getClass());
        assertTrue(phone.texts().contains("每月共读一本书"));
    }

    @Test
    public void searchModeFindsCommunitiesByName() {
        circleTab();
        phone.click("search_circle_classify").type("searchEdit_base_circle", "考研").enter("searchEdit_base_circle");
        assertTrue(phone.texts().contains("考研互助"));
    }

    @Test
    public void joiningACommunityPutsItAndItsPostsInMyCircles() {
        circleTab();
        phone.clickIn("兴趣", "oneLine_item_classify_circle");
        assertTrue(phone.texts().contains("新番推荐#二次元 "));
        phone.click("addHome_class_base_info");
        // Joining is checked on the server side: the user's id must now be in community 11's
        // member set.
        assertTrue(store.communities.get(11).members.contains(me()));
        assertTrue(phone.texts().contains("已加入"));
        // Returning to the tab and pulling to refresh must still list the joined community's post.
        phone.back().pull("refreshLayout_circle");
        assertTrue(phone.texts().contains("新番推荐#二次元 "));
        // Tapping the same button a second time leaves, so the id must be gone again.
        phone.clickIn("兴趣", "oneLine_item_classify_circle").click("addHome_class_base_info");
        assertFalse(store.communities.get(11).members.contains(me()));
    }

    @Test
    public void onlyThePresidentOrTheAuthorMayDeleteAPost() {
        circleTab();
        JSONObject body = new JSONObject();
        body.put("title", "社团招新");
        body.put("remark", "欢迎加入");
        body.put("ydCommunityId", 22);
        // Published as user 3, so the signed-in user is neither author nor president, and the
        // long-press menu must lack delete.
        Store.Post post = store.publish(3, body);
        phone.clickIn("校园", "twoLine_item_classify_circle");
        phone.longClickIn("社团招新", "skipPost_item_base_list_post");
        assertFalse(phone.texts().contains("删除"));
        // Two backs leave the post list and the community page, so both reload after the president
        // change below.
        phone.back();
        phone.back();
        // Making the user president on the server must make the reopened menu offer delete, which
        // removes the post from the store.
        store.communities.get(22).presidentId = me();
        phone.clickIn("校园", "twoLine_item_classify_circle").longClickIn("社团招新", "skipPost_item_base_list_post").click("\"删除\"");
        assertFalse(store.posts.containsKey(post.id));
    }

    @Test
    public void theAddPopupCreatesACircleInTheChosenCategory() {
        circleTab();
        phone.click("add_circle_classify").click("\"生活\"");
        assertEquals(ClassAddActivity.class, phone.top().getClass());
        phone.type("name_classAdd", "宠物之家").type("remark_classAdd", "晒猫晒狗").click("submit_classAdd");
        Store.Community made = store.communities.values().stream().filter(c -> c.name.equals("宠物之家")).findFirst().get();
        // The new community must take the category picked in the popup and have its creator as
        // president.
        assertEquals(3, made.typeId);
        assertEquals(me(), made.presidentId);
    }

    @Test
    public void theRulesCovenantAndRecruitmentOpenTheirPosts() {
        circleTab();
        phone.clickIn("兴趣", "oneLine_item_classify_circle").click("banGui_class_base_info");
        assertTrue(phone.texts().contains("友善交流，禁止剧透"));
        phone.back().click("gongYue_class_base_info");
        assertTrue(phone.texts().contains("每周五晚上一起看番"));
        phone.back().click("addSheZhang_class_base_info");
        assertTrue(phone.texts().contains("动漫社招募副社长"));
        assertTrue(phone.top().getIntent().getBooleanExtra("banzhu", false));
    }
}
