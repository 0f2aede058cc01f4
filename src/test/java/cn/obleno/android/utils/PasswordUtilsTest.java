package cn.obleno.android.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The share code: a post id sent as letters inside the copied text and read back from it. */
@RunWith(RobolectricTestRunner.class)
public class PasswordUtilsTest {

    @Test
    public void shareCodeCarriesThePostIdThroughTheCopiedText() {
        String code = PasswordUtils.sendPassword("1024");
        String copied = "复制口令：@#zhiban./[" + code + "]在示例APP中查看内容【标题】";
        assertEquals("1024", PasswordUtils.receivePassword(copied));
    }

    @Test
    public void textWithoutTheTagOrBracketsGivesNoPostId() {
        assertEquals("", PasswordUtils.receivePassword("[AgR]"));
        assertEquals("", PasswordUtils.receivePassword("@#zhiban./AgR"));
    }
}
