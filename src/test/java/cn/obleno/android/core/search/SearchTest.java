/*
 * Drives the search page opened from the hotspot screen: suggestions, the four result tabs, paging
 * of post results, and the stored search history. openSearch registers, closes the start pop-ups
 * and opens search. search(keyword) types into searchEdit_search and presses search_search, and
 * the other helpers and tabs build on it.
 */
package cn.obleno.android.core.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.obleno.android.AppTest;
import cn.obleno.android.core.hotspot.PostHotspotActivity;
import cn.obleno.android.core.post.PostInfoActivity;
import cn.obleno.android.core.show.ShowPageOtherActivity;
import cn.obleno.android.utils.SharedPreferenceUtils;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SearchTest extends AppTest {

    private void openSearch() {
        register("13812345678", "小明").click("confirm_message_pop").click("quit_gift_remind_pop").click("serach_hotspot");
        assertEquals(SearchActivity.class, phone.top().getClass());
    }

    private void search(String keyword) {
        phone.type("searchEdit_search", keyword).click("search_search");
    }

    @Test
    public void suggestionsAndDiscoveryComeFromTheServersContent() {
        openSearch();
        // Before any search, the page lists content from the seeded store: a post title and the
        // discovery entries.
        assertTrue(phone.texts().contains("考研第一天"));
        assertTrue(phone.texts().containsAll(java.util.List.of("新番推荐", "如何修改资料")));
        // A space from the keyboard comes as styled text, and the box refuses it as well.
        android.widget.EditText box = (android.widget.EditText) phone.byId("searchEdit_search");
        box.getText().append(new android.text.SpannableString(" "));
        assertEquals("", box.getText().toString());
    }

    @Test
    public void theFourTabsFindPostsUsersAndTopicsAndOpenThem() {
        openSearch();
        // The first tab shows the user among mixed results. twoRadio_search lists users, and a
        // user's row opens the other-user page.
        search("阿杰");
        assertTrue(phone.texts().contains("阿杰"));
        phone.click("twoRadio_search");
        assertTrue(phone.texts().contains("阿杰"));
        phone.clickIn("阿杰", "skipUser_item_search");
        assertEquals(ShowPageOtherActivity.class, phone.top().getClass());
        phone.back();
        search("考研");
        phone.click("threeRadio_search");
        assertTrue(phone.texts().stream().anyMatch(t -> t.contains("考研第一天")));
        // Post rows are matched by their full text: the title, then # and the tag, then a trailing
        // space.
        phone.click("\"考研第一天#学习 \"");
        assertEquals(PostInfoActivity.class, phone.top().getClass());
        phone.back();
        search("学习");
        // fourRadio_search lists topics, and tapping a topic opens its hotspot page.
        phone.click("fourRadio_search");
        phone.click("\"学习\"");
        assertEquals(PostHotspotActivity.class, phone.top().getClass());
    }

    @Test
    public void thePostTabPagesThroughPostsOnly() {
        // Twelve posts by user 2 match the keyword. push on the refresh layout must bring in the
        // rest, so exactly 12 rows start with the prefix.
        for (int i = 1; i <= 12; i++) {
            store.publish(2, new JSONObject().fluentPut("title", "阿杰第" + i + "帖").fluentPut("remark", "内容"));
        }
        openSearch();
        search("阿杰");
        phone.click("threeRadio_search").push("refreshLayout_search");
        assertEquals(12, phone.texts().stream().filter(t -> t.startsWith("阿杰第")).count());
    }

    @Test
    public void historyKeepsSixNewestFirstAndClears() {
        openSearch();
        // Seven searches against a six-entry history. The oldest, "一", is dropped, while "研",
        // which the earlier "研一" contains, is kept as an entry of its own.
        for (String word : new String[]{"一", "研一", "研", "四", "五", "六", "七"}) {
            search(word);
        }
        phone.back();
        phone.click("serach_hotspot");
        // The history is one comma-separated string under user_SearchHistory, holding 6 entries.
        String stored = SharedPreferenceUtils.getString(RuntimeEnvironment.getApplication(), "user_SearchHistory");
        assertEquals(6, stored.split(",").length);
        assertTrue(phone.texts().contains("七"));
        // A term inside an older one is an entry of its own.
        assertTrue(phone.texts().contains("研"));
        assertFalse(phone.texts().contains("一"));
        // Clearing leaves the key as an empty string.
        phone.click("historyDel_search");
        assertEquals("", SharedPreferenceUtils.getString(RuntimeEnvironment.getApplication(), "user_SearchHistory"));
    }
}
