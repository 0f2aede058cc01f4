/*
 * Holds process-wide tables of emoji strings and bracketed emote tokens such as "[狗头]", each token
 * mapped to a drawable. The static initializer fills the tables once. It also turns text
 * containing those tokens into spanned text. An int fragment type picks a table through getEmoList
 * and getEmoMap, and the parse methods always resolve tokens through getEmoMap(3). Each parser
 * puts a dp-sized ImageSpan over every known token and keeps the token characters, so toString
 * still yields them. showEmoJiEdit inserts a token and re-renders a field, and deleteContent
 * backspaces a whole token or surrogate pair at once.
 */
package cn.obleno.android.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import androidx.appcompat.widget.AppCompatEditText;

import cn.obleno.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.core.content.res.ResourcesCompat;

public class EmoUtils {
    /**
     * Maps are keyed by the exact token text with brackets included. Maps and lists are public and
     * mutable, so a write from any caller changes what every parse and delete sees.
     */
    public static Map<String, Integer> emojiMap = new HashMap<>();
    /**
     * emoteMap and emoteSmallMap receive the same 23 token-to-drawable pairs. getEmoMap returns
     * emoteMap for type 2 and emoteSmallMap for type 3.
     */
    public static Map<String, Integer> emoteMap = new HashMap<>();
    public static Map<String, Integer> emoteSmallMap = new HashMap<>();
    /**
     * Union of the maps, built last in the static block. On a shared key the later putAll wins,
     * which leaves the same drawable here because the emote maps agree.
     */
    public static Map<String, Integer> allResMap = new HashMap<>();

    /**
     * Each entry is one character written as a UTF-16 surrogate pair, so its length() is 2.
     * deleteContent relies on that pairing to remove both units in one backspace.
     */
    public static List<String> emojiList = new ArrayList<>();
    public static List<String> emoteList = new ArrayList<>();
    public static List<String> allResList = new ArrayList<>();



    static {
        // emoji
        emojiList.add("\uD83D\uDE04");
        emojiList.add("\uD83D\uDE02");
        emojiList.add("\uD83D\uDE0A");
        emojiList.add("\uD83D\uDE0E");
        emojiList.add("\uD83E\uDD70");
        emojiList.add("\uD83D\uDE01");
        emojiList.add("\uD83E\uDD23");
        emojiList.add("\uD83D\uDE07");
        emojiList.add("\uD83D\uDE0B");
        emojiList.add("\uD83D\uDE1C");
        emojiList.add("\uD83D\uDE10");
        emojiList.add("\uD83D\uDE36");
        emojiList.add("\uD83D\uDE22");
        emojiList.add("\uD83D\uDE2D");
        emojiList.add("\uD83D\uDE28");
        emojiList.add("\uD83D\uDE30");
        emojiList.add("\uD83D\uDE25");
        emojiList.add("\uD83E\uDD24");
        emojiList.add("\uD83D\uDE2A");
        emojiList.add("\uD83D\uDE13");
        emojiList.add("\uD83D\uDE2E");
        emojiList.add("\uD83D\uDE32");
        emojiList.add("\uD83E\uDD2A");
        emojiList.add("\uD83E\uDD3D");
        emojiList.add("\uD83E\uDD75");
        emojiList.add("\uD83E\uDD26");
        emojiList.add("\uD83D\uDE31");
        emojiList.add("\uD83E\uDD29");
        emojiList.add("\uD83D\uDE0D");
        emojiList.add("\uD83E\uDD14");
        emojiList.add("\uD83E\uDD1F");
        emojiList.add("\uD83E\uDD7A");
        emojiList.add("\uD83D\uDE0F");
        emojiList.add("\uD83D\uDE44");
        emojiList.add("\uD83D\uDE12");
        emojiList.add("\uD83D\uDE1E");
        emojiList.add("\uD83D\uDE14");
        emojiList.add("\uD83D\uDE1F");
        emojiList.add("\uD83D\uDE15");
        emojiList.add("\uD83D\uDE26");
        emojiList.add("\uD83D\uDE23");
        emojiList.add("\uD83D\uDE16");
        emojiList.add("\uD83D\uDE2B");
        emojiList.add("\uD83D\uDE29");
        emojiList.add("\uD83E\uDD71");
        emojiList.add("\uD83D\uDE20");
        emojiList.add("\uD83D\uDE21");
        emojiList.add("\uD83E\uDD2D");
        emojiList.add("\uD83D\uDE37");
        emojiList.add("\uD83E\uDD12");
        emojiList.add("\uD83E\uDD15");
        emojiList.add("\uD83E\uDD34");
        emojiList.add("\uD83E\uDD22");
        emojiList.add("\uD83E\uDD2E");
        emojiList.add("\uD83E\uDD2F");
        emojiList.add("\uD83D\uDE35");
        emojiList.add("\uD83E\uDD73");
        emojiList.add("\uD83D\uDE2C");

        emojiList.add("\uD83E\uDD21");
        emojiList.add("\uD83D\uDE24");
        emojiList.add("\uD83E\uDD2C");
        emojiList.add("\uD83E\uDDD0");

        // 表情图标
        emoteMap.put("[狗头]", R.drawable.indeep_aa);
        emoteMap.put("[墨镜]", R.drawable.indeep_ab);
        emoteMap.put("[哭哭]", R.drawable.indeep_ac);
        emoteMap.put("[委屈]", R.drawable.indeep_ad);
        emoteMap.put("[吃瓜]", R.drawable.indeep_ae);
        emoteMap.put("[努力]", R.drawable.indeep_af);
        emoteMap.put("[抓狂]", R.drawable.indeep_ag);
        emoteMap.put("[裂开]", R.drawable.indeep_ah);
        emoteMap.put("[鄙视]", R.drawable.indeep_ai);
        emoteMap.put("[恶魔]", R.drawable.indeep_aj);
        emoteMap.put("[呕吐]", R.drawable.indeep_ak);
        emoteMap.put("[问好]", R.drawable.indeep_al);
        emoteMap.put("[害羞]", R.drawable.indeep_am);
        emoteMap.put("[惊呆]", R.drawable.indeep_an);
        emoteMap.put("[比耶]", R.drawable.indeep_ao);
        emoteMap.put("[点赞]", R.drawable.indeep_ap);
        emoteMap.put("[夸奖]", R.drawable.indeep_aq);
        emoteMap.put("[叹气]", R.drawable.indeep_ar);
        emoteMap.put("[打拳]", R.drawable.indeep_as);
        emoteMap.put("[拜拜]", R.drawable.indeep_at);
        emoteMap.put("[猪头]", R.drawable.indeep_au);
        emoteMap.put("[欧克]", R.drawable.indeep_av);
        emoteMap.put("[眩晕]", R.drawable.indeep_aw);

        // Matches emoteMap entry for entry. isOnlyEmo and every parse method read this map through
        // getEmoMap(3).
        emoteSmallMap.put("[狗头]", R.drawable.indeep_aa);
        emoteSmallMap.put("[墨镜]", R.drawable.indeep_ab);
        emoteSmallMap.put("[哭哭]", R.drawable.indeep_ac);
        emoteSmallMap.put("[委屈]", R.drawable.indeep_ad);
        emoteSmallMap.put("[吃瓜]", R.drawable.indeep_ae);
        emoteSmallMap.put("[努力]", R.drawable.indeep_af);
        emoteSmallMap.put("[抓狂]", R.drawable.indeep_ag);
        emoteSmallMap.put("[裂开]", R.drawable.indeep_ah);
        emoteSmallMap.put("[鄙视]", R.drawable.indeep_ai);
        emoteSmallMap.put("[恶魔]", R.drawable.indeep_aj);
        emoteSmallMap.put("[呕吐]", R.drawable.indeep_ak);
        emoteSmallMap.put("[问好]", R.drawable.indeep_al);
        emoteSmallMap.put("[害羞]", R.drawable.indeep_am);
        emoteSmallMap.put("[惊呆]", R.drawable.indeep_an);
        emoteSmallMap.put("[比耶]", R.drawable.indeep_ao);
        emoteSmallMap.put("[点赞]", R.drawable.indeep_ap);
        emoteSmallMap.put("[夸奖]", R.drawable.indeep_aq);
        emoteSmallMap.put("[叹气]", R.drawable.indeep_ar);
        emoteSmallMap.put("[打拳]", R.drawable.indeep_as);
        emoteSmallMap.put("[拜拜]", R.drawable.indeep_at);
        emoteSmallMap.put("[猪头]", R.drawable.indeep_au);
        emoteSmallMap.put("[欧克]", R.drawable.indeep_av);
        emoteSmallMap.put("[眩晕]", R.drawable.indeep_aw);

        // Must hold the same tokens as the maps, because deleteContent checks this list for types
        // 2 and 3. A token drawn by the parsers but missing here would be deleted one character at
        // a time.
        emoteList.add("[狗头]");
        emoteList.add("[墨镜]");
        emoteList.add("[哭哭]");
        emoteList.add("[委屈]");
        emoteList.add("[吃瓜]");
        emoteList.add("[努力]");
        emoteList.add("[抓狂]");
        emoteList.add("[裂开]");
        emoteList.add("[鄙视]");
        emoteList.add("[恶魔]");
        emoteList.add("[呕吐]");
        emoteList.add("[问好]");
        emoteList.add("[害羞]");
        emoteList.add("[惊呆]");
        emoteList.add("[比耶]");
        emoteList.add("[点赞]");
        emoteList.add("[夸奖]");
        emoteList.add("[叹气]");
        emoteList.add("[打拳]");
        emoteList.add("[拜拜]");
        emoteList.add("[猪头]");
        emoteList.add("[欧克]");
        emoteList.add("[眩晕]");

        // Runs after both lists are filled, because addAll copies only the entries present at the
        // call.
        allResList.addAll(emojiList);
        allResList.addAll(emoteList);

        allResMap.putAll(emojiMap);
        allResMap.putAll(emoteMap);
        allResMap.putAll(emoteSmallMap);
    }


    /**
     * Backspace at the cursor. If the text just before the cursor is a whole token from
     * getEmoList(fragmentType), such as "[狗头]", the whole token is removed in one step; otherwise
     * one code point is removed. Empty text, a cursor at 0, or no selection (-1) does nothing.
     */
    public static void deleteContent(int fragmentType, AppCompatEditText appCompatEditText) {
        if (!TextUtils.isEmpty(appCompatEditText.getText())) {
            int selectionStart = appCompatEditText.getSelectionStart();
            if (selectionStart <= 0) {
                return;
            }
            // Checks run on a String copy, while edits go through getEditableText(), so text and
            // spans outside the deleted range are kept.
            String substring = appCompatEditText.getText().toString();
            int lastIndex = selectionStart - 1;
            // This is the single UTF-16 unit before the cursor; only a closing bracket starts the
            // token search.
            String substring2 = substring.substring(lastIndex, selectionStart);
            if (!substring2.equals("]")) {
                // A low surrogate after a high surrogate is the second half of one emoji, so
                // stepping back one unit removes both. For example, a lone emoji with the cursor
                // at 2 gives delete(0, 2) rather than a broken half.
                if (lastIndex > 0 && Character.isLowSurrogate(substring.charAt(lastIndex))
                        && Character.isHighSurrogate(substring.charAt(lastIndex - 1))) {
                    lastIndex--;
                }
                appCompatEditText.getEditableText().delete(lastIndex, selectionStart);
                return;
            }
            // Cuts the text at the cursor so that lastIndexOf finds the nearest '[' before the
            // cursor, not one after it.
            if (selectionStart < substring.length()) {
                substring = substring.substring(0, selectionStart);
            }
            int lastIndexOf = substring.lastIndexOf("[");
            // With no '[' before the cursor, the ']' is plain text and only it is removed.
            if (lastIndexOf == -1) {
                appCompatEditText.getEditableText().delete(lastIndex, selectionStart);
                return;
            }
            // Example: "hi[狗头]" with the cursor at 6 gives index 2 and "[狗头]", so types 2 and 3
            // remove it with delete(2, 6). Type 1 searches emojiList, which holds no bracketed
            // strings, so only the ']' goes.
            String substring3 = substring.substring(lastIndexOf, selectionStart);
            if (getEmoList(fragmentType).contains(substring3)) {
                appCompatEditText.getEditableText().delete(lastIndexOf, selectionStart);
            } else {
                // Bracketed text that is not a listed token, such as "[abc]", loses only its ']'.
                appCompatEditText.getEditableText().delete(lastIndex, selectionStart);
            }
        }
    }

    /**
     * Types 2 and 3 share emoteList. Type 1 and every other value, negatives included, fall back
     * to emojiList.
     */
    public static List<String> getEmoList(int fragmentType) {
        switch (fragmentType) {
            case 1:
                return emojiList;
            case 2:
                return emoteList;
            case 3:
                return emoteList;
            default:
                return emojiList;
        }
    }

    /**
     * Unlike getEmoList, types 2 and 3 return different maps here. Type 1 and any other value give
     * emojiMap.
     */
    public static Map<String, Integer> getEmoMap(int fragmentType) {
        switch (fragmentType) {
            case 1:
                return emojiMap;
            case 2:
                return emoteMap;
            case 3:
                return emoteSmallMap;
            default:
                return emojiMap;
        }
    }

    /**
     * Returns true when a known token matches and the whole input is at most 4 characters long.
     * Every key is two characters inside brackets, 4 in all, so this holds only when the input is
     * exactly one token. "[狗头]" gives true; "[狗头]!" (5 characters) and "[abc]" (no entry) give
     * false.
     */
    public static boolean isOnlyEmo(String input) {
        // 正则表达式匹配 [] 中的内容
        String regex = "\\[[a-zA-Z0-9\\u4e00-\\u9fa5]+\\]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);
        // 遍历所有匹配的内容
        while (matcher.find()) {
            // 获取 [] 中的内容
            String matchedContent = matcher.group();
            Integer emoId = getEmoMap(3).get(matchedContent);
            if(emoId != null) {
                // emo
                if(input.length() <= 4) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Gives each known token a 16 by 15 dp image for an edit field, and leaves emoji and unknown
     * bracketed text as characters. SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed right before or
     * after a token out of its span.
     */
    public static SpannableString parseEmoJiEdit(int fragmentType, Context context, String input) {
        SpannableString spannableString = new SpannableString(input);

        // 正则表达式匹配 [] 中的内容
        String regex = "\\[[a-zA-Z0-9\\u4e00-\\u9fa5]+\\]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);

        // 遍历所有匹配的内容
        while (matcher.find()) {
            // 获取 [] 中的内容
            String matchedContent = matcher.group();

            // 定位 [] 的位置
            int start = matcher.start();
            int end = matcher.end();

            // Tokens resolve through getEmoMap(3), and a bracketed run with no entry stays plain
            // text.
            Integer emoId = getEmoMap(3).get(matchedContent);
            if(emoId != null) {
                // emo
                Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), emoId, null);
                if(drawable != null) {
                    // Bounds are set before the span is built, because ImageSpan takes its size
                    // from the drawable's bounds.
                    drawable.setBounds(0, 0, BaseUtils.getInstance().dip2px(16), BaseUtils.getInstance().dip2px(15));
                    ImageSpan imageSpan = new ImageSpan(drawable, input);
                    // The span covers exactly the token's characters [start, end), so the
                    // underlying text still reads as the token.
                    spannableString.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spannableString;
    }

    /**
     * Type 1 draws 23 by 20 dp inline images when the input is longer than 4 characters. Otherwise
     * the input, which can then only be one bare token, gets a single 62 by 58 dp image. Type 0
     * always uses 23 by 20, and any other type returns the text unspanned.
     */
    public static SpannableString parseEmoJiText(int fragmentType, Context context, String input) {
        SpannableString spannableString = new SpannableString(input);

        // 正则表达式匹配 [] 中的内容
        String regex = "\\[[a-zA-Z0-9\\u4e00-\\u9fa5]+\\]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);

        // 遍历所有匹配的内容
        while (matcher.find()) {
            // 获取 [] 中的内容
            String matchedContent = matcher.group();

            // 定位 [] 的位置
            int start = matcher.start();
            int end = matcher.end();

            Integer emoId = getEmoMap(3).get(matchedContent);
            if(emoId != null) {
                // emo
                Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), emoId, null);
                if(drawable != null) {
                    if(fragmentType == 1) {
                        if(input.length() > 4) {
                            drawable.setBounds(0, 0, BaseUtils.getInstance().dip2px(23), BaseUtils.getInstance().dip2px(20));
                            ImageSpan imageSpan = new ImageSpan(drawable, input);
                            // With INCLUSIVE_EXCLUSIVE, text inserted at a token's start joins the
                            // span, but text at its end does not.
                            spannableString.setSpan(imageSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        } else {
                            drawable.setBounds(0, 0, BaseUtils.getInstance().dip2px(62), BaseUtils.getInstance().dip2px(58));
                            ImageSpan imageSpan = new ImageSpan(drawable, input);
                            spannableString.setSpan(imageSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    } else if(fragmentType == 0) {
                        drawable.setBounds(0, 0, BaseUtils.getInstance().dip2px(23), BaseUtils.getInstance().dip2px(20));
                        ImageSpan imageSpan = new ImageSpan(drawable, input);
                        spannableString.setSpan(imageSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
            }

        }
        return spannableString;
    }

    /**
     * Applies the same 23 by 20 dp spans as type 0 of parseEmoJiText. They sit on a
     * SpannableStringBuilder, so later appends or inserts by the caller shift the spans with the
     * edits.
     */
    public static SpannableStringBuilder parseEmoReplay(Context context, String input) {
        SpannableStringBuilder builder = new SpannableStringBuilder(input);

        // 正则表达式匹配 [] 中的内容
        String regex = "\\[[a-zA-Z0-9\\u4e00-\\u9fa5]+\\]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);

        // 遍历所有匹配的内容
        while (matcher.find()) {
            // 获取 [] 中的内容
            String matchedContent = matcher.group();

            // 定位 [] 的位置
            int start = matcher.start();
            int end = matcher.end();

            Integer emoId = getEmoMap(3).get(matchedContent);
            if(emoId != null) {
                // emo
                Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), emoId, null);
                if(drawable != null) {
                    drawable.setBounds(0, 0, BaseUtils.getInstance().dip2px(23), BaseUtils.getInstance().dip2px(20));
                    ImageSpan imageSpan = new ImageSpan(drawable, input);
                    builder.setSpan(imageSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return builder;
    }

    /**
     * The selection start must lie between 0 and the text length, otherwise insert throws; a null
     * Editable fails at requireNonNull. Example: "ab" with the cursor at 1 plus "[狗头]" becomes
     * "a[狗头]b", and the cursor moves to 1 + 4 = 5.
     */
    public static void showEmoJiEdit(Context context, int fragmentType, String emo, AppCompatEditText appCompatEditText) {
        int cursor = appCompatEditText.getSelectionStart();
        Editable text = appCompatEditText.getText();
        Objects.requireNonNull(text);
        String s = text.toString();
        StringBuilder stringBuilder = new StringBuilder(s);
        stringBuilder.insert(cursor, emo);
        // setText replaces the content, so every token, old and new, is re-spanned from the
        // rebuilt string.
        appCompatEditText.setText(EmoUtils.parseEmoJiEdit(fragmentType, context, stringBuilder.toString()));
        // emo.length() counts UTF-16 units, so an inserted emoji moves the cursor past both halves
        // of its surrogate pair.
        appCompatEditText.setSelection(cursor + emo.length());
    }
}
