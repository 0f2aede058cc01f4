/*
 * Groups UI helpers reached through a lazily created shared instance. They convert dp to pixels
 * with the app's display density and copy text to or read it from the system clipboard. They also
 * hide the soft keyboard, read a privacy flag from shared preferences, and attach input filters
 * that block spaces and newlines, with an optional length cap.
 */
package cn.obleno.android.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

import cn.obleno.android.base.BaseApp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseUtils {

    public static BaseUtils getInstance() {
        if (baseUtils == null) {
            baseUtils = new BaseUtils();
        }
        return baseUtils;
    }

    private BaseUtils() {
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dip2px(int dpValue) {
        float scale = BaseApp.getInstance().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, so 28 px rather than 27.
        return (int) (dpValue * scale + 0.5);
    }

    public static Boolean isShowPrivacy(Context context) {
        return SharedPreferenceUtils.getBoolean(context, "user_Power");
    }

    public void ConnectDots() {
        Math.abs(System.currentTimeMillis() - 0L);
    }

    public boolean copyToClipboard(Context context, String Msg) {
        ClipboardManager myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData myClip;
        if (!TextUtils.isEmpty(Msg)) {
            // Non-empty copies are labelled "indeep" so getClipboard can recognise them. A null or
            // empty message puts an empty clip on the clipboard.
            myClip = ClipData.newPlainText("indeep", Msg);
        } else {
            myClip = ClipData.newPlainText("", "");
        }
        myClipboard.setPrimaryClip(myClip);
        return myClipboard.hasPrimaryClip();
    }

    //获取剪切板文本信息
    public String getClipboard(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard.hasPrimaryClip()) {
            ClipData clip = clipboard.getPrimaryClip();
            if (clip != null) {
                // A clip whose description contains the label set by copyToClipboard is skipped
                // and "" is returned. Only the first item of clips from other sources is returned,
                // coerced to text.
                if (clip.getItemCount() > 0 && !clip.getDescription().toString().contains("indeep")) {
                    CharSequence text = clip.getItemAt(0).coerceToText(context);
                    return text.toString();
                }
            }
        }
        return "";
    }

    public void hideKeyboard(Context context, AppCompatEditText res1) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(res1.getWindowToken(), 0);
    }

    public String removeEmoji(String text) {
        Pattern emoji = Pattern.compile("");
        Matcher emojiMatcher = emoji.matcher(text);
        text = emojiMatcher.replaceAll("");
        return text;
    }

    public void setEditTextInputSpace(AppCompatEditText res, int subject) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The whole inserted text is compared, so a single typed space or newline is
                // dropped while a pasted string containing spaces passes. Returning null keeps the
                // input unchanged.
                if (source.toString().equals(" ") || source.toString().contentEquals("\n")) {
                    return "";
                }
                return null;
            }
        };
        // A subject of 0 means no length limit; any other value adds a LengthFilter capping the
        // field at that many characters.
        if (subject == 0) {
            res.setFilters(new InputFilter[]{filter});
        } else {
            res.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(subject)});
        }
    }

    private static BaseUtils baseUtils;
}
