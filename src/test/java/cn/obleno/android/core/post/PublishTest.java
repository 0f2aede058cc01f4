/*
 * Publishes posts through the editor and checks what reaches the store and the object server: a
 * text post with tag, community, reminded friend and visibility, the refused empty post, drafts,
 * review failures, and picture and video uploads. editor() registers, closes the start pop-ups and
 * opens the editor from home. mine() returns a stored post of the logged-in user, or null, which
 * the tests use to tell whether anything was published. The media tests call addMedia before
 * editor(), so the gallery already lists the files when the picker opens.
 */
package cn.obleno.android.core.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.obleno.android.AppTest;
import cn.obleno.android.core.mine.check.CheckActivity;
import cn.obleno.android.core.mine.drafts.DraftsActivity;

import backend.Store;

import config.IpConfig;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PublishTest extends AppTest {

    private int me() {
        return Integer.parseInt(config.ApiConfig.userId);
    }

    private Store.Post mine() {
        // orElse(null) lets a test assert that nothing was published. With several posts of the
        // user, the one returned follows the order of the map's values.
        return store.posts.values().stream().filter(p -> p.userId == me()).findFirst().orElse(null);
    }

    private void editor() {
        register("13812345678", "小明");
        closeStartPopups().click("post_up_home");
        assertEquals(UpPostActivity.class, phone.top().getClass());
    }

    @Test
    public void aTextPostWithTagCommunityFriendAndVisibilityIsPublishedAndShown() {
        editor();
        // Following user 3 beforehand puts that user in the friend list offered by the reminder
        // page.
        store.follows.add(me() + ">3");
        phone.type("titleEdit_upPost", "第一次发帖").type("contentEdit_upPost", "大家好").clickIn("学习", "ll_tab_post");
        // The community is chosen in two steps, first the side category and then the community
        // row, which is stored with id 22.
        phone.click("circle_upPost").clickIn("校园", "ll_left_classification").click("\"考研互助\"");
        // A search that finds no one leaves the rows to choose from.
        phone.click("remind_upPost").type("edit_remindFriend", "无此人").click("serach_remindFriend")
                .clickIn("阿杰", "tixingLin_item_friend").click("yes_remindFriend");
        // One visibility option is picked, then the "‹" text leaves the page for the editor.
        phone.click("look_upPost").click("woguanzhuLin_postPrivacy").click("\"‹\"");
        // Publishing closes the editor, and the stored fields come from each step above.
        phone.click("upData_upPost");
        Store.Post post = mine();
        assertEquals("第一次发帖", post.title);
        assertEquals("大家好", post.remark);
        assertEquals(List.of("学习"), post.tags);
        assertEquals(22, post.communityId);
        assertEquals(List.of(3), post.atUsers);
        assertFalse(phone.top() instanceof UpPostActivity);
        // After home is tapped twice, the home list must show the new title.
        phone.click("home_controller").click("home_controller");
        assertTrue(phone.texts().contains("第一次发帖"));
    }

    @Test
    public void anEmptyPostIsRefused() {
        editor();
        // With no title or content, publishing is refused with a toast and no post is stored.
        phone.click("upData_upPost");
        assertTrue(phone.newToasts().contains("内容不能为空"));
        assertEquals(null, mine());
    }

    @Test
    public void unsavedWorkGoesToDraftsAndADraftIsPublishedFromThere() {
        editor();
        // Leaving with unsaved text shows a prompt. Confirming it stores one draft, and the home
        // screen's drawer is used next.
        phone.type("contentEdit_upPost", "草稿内容").back().click("confirm_dialog");
        assertEquals(1, store.drafts.size());
        phone.click("more_home").click("drafts_home");
        assertEquals(DraftsActivity.class, phone.top().getClass());
        phone.clickIn("草稿内容", "center_item_drafts");
        assertEquals(UpDraftsActivity.class, phone.top().getClass());
        assertTrue(phone.texts().contains("草稿内容"));
        // Publishing from the draft editor creates the post and removes the draft.
        phone.click("upData_upDrafts");
        assertEquals("草稿内容", mine().remark);
        assertTrue(store.drafts.isEmpty());
    }

    @Test
    public void aPostThatFailsReviewIsFixedFromTheReviewCentre() {
        editor();
        // This content is rejected at publish: no post is stored, and one review entry is.
        phone.type("contentEdit_upPost", "违禁内容").click("upData_upPost");
        assertEquals(null, mine());
        assertEquals(1, store.reviews.size());
        // Leaving the editor shows the prompt again. cancel_dialog answers it, then the review
        // centre is opened from the drawer.
        phone.back().click("cancel_dialog").click("more_home").click("check_home");
        assertEquals(CheckActivity.class, phone.top().getClass());
        phone.click("\"审核失败\"");
        assertEquals(UpCheckActivity.class, phone.top().getClass());
        // Resubmitting rejected content keeps the single review entry. Acceptable content becomes
        // the post and empties the review list.
        phone.type("contentEdit_upCheck", "还是违禁").click("upData_upCheck");
        assertEquals(1, store.reviews.size());
        phone.type("contentEdit_upCheck", "正常内容").click("upData_upCheck");
        assertEquals("正常内容", mine().remark);
        assertTrue(store.reviews.isEmpty());
    }

    @Test
    public void aPictureIsPickedCroppedUploadedAndKeptByThePost() throws Exception {
        byte[] photo = photo();
        phone.addMedia("photo.png", new ByteArrayInputStream(photo));
        editor();
        // positiveBtn answers the dialog shown before the gallery. The picker is checked by class
        // name because its class belongs to the picture library.
        phone.type("contentEdit_upPost", "看湖").click("iv_image").click("positiveBtn");
        assertEquals("com.luck.picture.lib.basic.PictureSelectorSupporterActivity", phone.top().getClass().getName());
        phone.click("btnCheck").click("ps_complete_select");
        assertEquals(UpPostActivity.class, phone.top().getClass());
        phone.click("upData_upPost");
        // Exactly one object is uploaded, under a numeric .png key in /indeep/indeep/ and with the
        // same bytes. The post keeps its full URL, baseApi() followed by the key.
        assertEquals(1, server.objects.size());
        String key = server.objects.keySet().iterator().next();
        assertTrue(key.matches("/indeep/indeep/\\d+\\.png"));
        assertTrue(Arrays.equals(photo, server.objects.get(key)));
        assertEquals(List.of(IpConfig.baseApi() + key), mine().images);
        assertFalse(phone.top() instanceof UpPostActivity);
    }

    @Test
    public void aFailedUploadClosesItsProgressAndKeepsTheEditor() throws Exception {
        phone.addMedia("photo.png", new ByteArrayInputStream(photo()));
        editor();
        phone.type("contentEdit_upPost", "看湖").click("iv_image").click("positiveBtn").click("btnCheck").click("ps_complete_select");
        // Stopping the server makes the upload fail. The progress pop-up must then be gone and the
        // editor kept on top.
        server.stop();
        phone.click("upData_upPost");
        assertTrue(phone.newToasts().contains("上传失败"));
        assertEquals(null, phone.byId("progressBar_post_up_pop"));
        assertEquals(UpPostActivity.class, phone.top().getClass());
    }

    @Test
    public void threePicturesPickedInOneVisitArePublishedOnce() throws Exception {
        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            phone.addMedia(name, new ByteArrayInputStream(photo()));
        }
        editor();
        phone.type("contentEdit_upPost", "三张").click("iv_image").click("positiveBtn");
        List<android.view.View> checks = new java.util.ArrayList<>();
        // collect walks the whole window, so all three check buttons are found by resource id and
        // each one is clicked, with settle() after every click.
        collect(phone.top().getWindow().getDecorView(), phone.top().getResources().getIdentifier("btnCheck", "id", phone.top().getPackageName()), checks);
        assertEquals(3, checks.size());
        for (android.view.View check : checks) {
            check.performClick();
            phone.settle();
        }
        phone.click("ps_complete_select").click("upData_upPost");
        // Three uploads in one publish make a single post that holds three image URLs.
        assertEquals(3, server.objects.size());
        assertEquals(1, store.posts.values().stream().filter(p -> p.userId == me()).count());
        assertEquals(3, mine().images.size());
    }

    /**
     * Depth-first walk from view that adds every view whose id matches, a parent before its
     * children, filling found in place.
     */
    private static void collect(android.view.View view, int id, List<android.view.View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    @Test
    public void aVideoIsUploadedFromTheMediaStoreAndKeptByThePost() throws Exception {
        // An MP4 of 3 seconds: its movie header (mvhd: timescale 1000, duration 3000) and 4 KB of media data.
        java.nio.ByteBuffer mp4 = java.nio.ByteBuffer.allocate(8 + 8 + 108 + 8 + 4096);
        // moov has size 8 + 108 = 116 and holds the 108-byte mvhd box. Its version/flags, creation
        // and modification fields are zero, then come timescale 1000 and duration 3000, so 3000 /
        // 1000 = 3 s. The rest of mvhd stays zero.
        mp4.putInt(8 + 108).put("moov".getBytes()).putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(3000);
        // The mdat header goes at offset 8 + 8 + 108 = 124, with size 8 + 4096 covering its own 8
        // bytes and 4096 zero bytes. The whole buffer is 4228 bytes.
        mp4.position(8 + 8 + 108).putInt(8 + 4096).put("mdat".getBytes());
        byte[] clip = mp4.array();
        phone.addMedia("clip.mp4", new ByteArrayInputStream(clip));
        editor();
        phone.type("contentEdit_upPost", "一段视频").click("iv_image").click("positiveBtn");
        // The picker shows the clip's 3-second length as 00:03.
        assertTrue(phone.texts().contains("00:03"));
        phone.click("btnCheck").click("ps_complete_select");
        // Picking again takes the place of the video shown.
        phone.click("iv_image").click("btnCheck").click("ps_complete_select").click("upData_upPost");
        // Only the second pick is uploaded, so there is one object with the clip's bytes, and the
        // post keeps its URL as videoUrl.
        assertEquals(1, server.objects.size());
        String key = server.objects.keySet().iterator().next();
        assertTrue(Arrays.equals(clip, server.objects.get(key)));
        assertEquals(IpConfig.baseApi() + key, mine().videoUrl);
    }

    /** A photo as a camera leaves it: a few kilobytes of pixels (the gallery leaves out files under 1 KB). */
    private static byte[] photo() throws java.io.IOException {
        // 64 × 48 pixels of random colour. The fixed seed 7 gives the same bytes on every run, and
        // random pixels keep the PNG from compressing below the gallery's 1 KB limit.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.util.Random random = new java.util.Random(7);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
