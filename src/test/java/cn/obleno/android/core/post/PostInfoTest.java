/*
 * Checks the post detail page against the backend store: likes, collections, follows, comments and
 * replies, the share code, reporting, and the picture viewer with watermarked saving. openPost
 * registers a fresh user, closes the two start-up pop-ups and taps the post row by its quoted
 * title, which the click helper matches as text rather than as an id. post(title) finds a seeded
 * post by title in store.posts, and me() parses the logged-in id from ApiConfig.userId.
 */
package cn.obleno.android.core.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import cn.obleno.android.AppTest;
import cn.obleno.android.core.report.ReportActivity;
import cn.obleno.android.utils.PasswordUtils;

import backend.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PostInfoTest extends AppTest {

    private Store.Post post(String title) {
        // findFirst().get() throws NoSuchElementException when no post has the title, so a missing
        // seed post fails the test here.
        return store.posts.values().stream().filter(p -> p.title.equals(title)).findFirst().get();
    }

    private int me() {
        return Integer.parseInt(config.ApiConfig.userId);
    }

    private void openPost(String title) {
        register("13812345678", "小明").click("confirm_message_pop").click("quit_gift_remind_pop").click("\"" + title + "\"");
        assertEquals(PostInfoActivity.class, phone.top().getClass());
    }

    @Test
    public void likeCollectAndFollowReachTheServerAndTheCountsGoBackToTheList() {
        openPost("考研第一天");
        phone.click("like_postInfo").click("collect_postInfo").click("follow_postInfo");
        Store.Post post = post("考研第一天");
        // The follow is checked against user 3, the author of this post.
        assertTrue(post.likes.contains(me()) && post.collects.contains(me()) && store.isFollowing(me(), 3));
        assertTrue(phone.texts().contains("已赞 1"));
        // A second like tap removes the like. A third restores it before going back, so the list
        // row must show a count of 1.
        phone.click("like_postInfo");
        assertTrue(post.likes.isEmpty());
        phone.click("like_postInfo").back();
        // near finds the count view that sits beside the row showing this title.
        assertEquals("1", ((android.widget.TextView) phone.near("考研第一天", "number_item_recommend")).getText().toString());
    }

    @Test
    public void commentsRepliesAndCommentLikes() {
        openPost("考研第一天");
        phone.type("edit_postInfo", "写得好").click("send_postInfo");
        assertTrue(phone.texts().contains("写得好"));
        // This is the only comment stored so far, so iterator().next() reads it.
        assertEquals("写得好", store.comments.values().iterator().next().content);
        // The reply goes through the row's reply button and reuses the same edit box. The stored
        // reply points to its parent through parentId.
        phone.clickIn("写得好", "replayOne_item_comment").type("edit_postInfo", "谢谢").click("send_postInfo");
        Store.Comment reply = store.comments.values().stream().filter(c -> c.content.equals("谢谢")).findFirst().get();
        assertTrue(reply.parentId > 0);
        assertTrue(phone.texts().stream().anyMatch(t -> t.contains("谢谢")));
        // Tapping comment_item_click in the parent's row likes that parent, which is found through
        // the reply's parentId. The header then counts both comments.
        phone.clickIn("写得好", "comment_item_click");
        assertTrue(store.comments.get(reply.parentId).likes.contains(me()));
        assertTrue(phone.texts().contains("评论 2"));
    }

    @Test
    public void theShareCodeGoesToTheClipboard() {
        openPost("考研第一天");
        // The copied text carries the post id in encoded form, and PasswordUtils.receivePassword
        // must read it back. The share also counts as one forward.
        phone.click("share_postInfo").click("copy_share");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertEquals(String.valueOf(post("考研第一天").id), PasswordUtils.receivePassword(copied));
        assertEquals(1, post("考研第一天").forwards);
    }

    @Test
    public void aPostIsReportedWithAReason() {
        register("13812345678", "小明").click("confirm_message_pop").click("quit_gift_remind_pop");
        // A long press on the row opens its menu, where the report entry is chosen by text.
        phone.longClick("\"考研第一天\"").click("\"举报\"");
        assertEquals(ReportActivity.class, phone.top().getClass());
        // Submitting without a reason is refused with a toast, and no report is stored.
        phone.click("submit_report");
        assertTrue(phone.newToasts().contains("请选择举报原因"));
        phone.click("\"垃圾广告\"").type("remark_report", "广告").click("submit_report");
        assertEquals(1, store.reports.size());
        assertEquals("垃圾广告", store.reports.get(0).getString("reason"));
        assertEquals(String.valueOf(post("考研第一天").id), store.reports.get(0).getString("id"));
        // The stored report carries the post's id and code 1, unlike the user report in
        // ProfilesTest, which has code 0.
        assertEquals(1, store.reports.get(0).getIntValue("code"));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void picturesOpenInTheViewerAndAreSavedWithTheWatermark() throws Exception {
        openPost("周末约拍");
        android.widget.LinearLayout images = (android.widget.LinearLayout) phone.byId("images_postInfo");
        assertEquals(2, images.getChildCount());
        images.getChildAt(1).performClick();
        phone.settle();
        assertEquals(ImageActivity.class, phone.top().getClass());
        assertEquals("小樱", phone.top().getIntent().getStringExtra("watermark"));
        android.view.ViewGroup pager = (android.view.ViewGroup) phone.byId("viewPager_image");
        assertEquals(2, pager.getChildCount());
        // Waits for the first page to become long-clickable, for up to 150 rounds of 20 ms (about
        // 3 s), with settle() running pending work between rounds.
        for (int i = 0; i < 150 && !pager.getChildAt(0).isLongClickable(); i++) {
            Thread.sleep(20);
            phone.settle();
        }
        phone.longClick("viewPager_image").click("\"保存到本地\"").click("\"确定\"");
        // The success toast can arrive after the dialog closes, so it is polled for up to 100
        // rounds of 20 ms.
        for (int i = 0; i < 100 && !phone.allToasts().contains("保存成功"); i++) {
            Thread.sleep(20);
            phone.settle();
        }
        assertTrue(phone.allToasts().contains("保存成功"));
        // Reads only finished entries (is_pending = 0) in Pictures/indeep. The file's length on
        // disk must equal the recorded _size, and the recorded width must equal the decoded width.
        try (android.database.Cursor saved = phone.top().getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_data", "_size", "width"}, "relative_path = ? AND is_pending = 0", new String[]{"Pictures/indeep"}, null)) {
            assertTrue(saved.moveToFirst());
            assertEquals(new java.io.File(saved.getString(0)).length(), saved.getLong(1));
            // The seed's picture is one colour: any other pixel is the watermark.
            android.graphics.Bitmap picture = android.graphics.BitmapFactory.decodeFile(saved.getString(0));
            // Stays true once any pixel differs from the corner pixel at (0, 0).
            boolean marked = false;
            for (int x = 0; x < picture.getWidth(); x++) {
                for (int y = 0; y < picture.getHeight(); y++) {
                    marked |= picture.getPixel(x, y) != picture.getPixel(0, 0);
                }
            }
            assertTrue(marked);
            assertEquals(picture.getWidth(), saved.getInt(2));
        }
    }
}
