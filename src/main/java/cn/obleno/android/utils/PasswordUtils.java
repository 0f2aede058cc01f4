/*
 * Swaps each decimal digit of a password for a fixed letter before sending, and turns those
 * letters back into digits on receipt. Two static tables built once are exact inverses, so
 * decoding an encoded value brings back its digits. sendPassword drops every non-digit character.
 * receivePassword only decodes input containing a fixed marker and reads only the letters between
 * the first '[' and the first ']'.
 */
package cn.obleno.android.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PasswordUtils {

    // 创建密码对照映射表
    private static final Map<String, String> passwordSend;
    /**
     * Must stay the exact inverse of passwordSend; keys are case sensitive, so "f" is not "F".
     */
    private static final Map<String, String> passwordReceive;

    static {
        passwordSend = new HashMap<>();
        // 初始化数字到字母的映射
        passwordSend.put("0", "F");
        passwordSend.put("1", "A");
        passwordSend.put("2", "g");
        passwordSend.put("3", "R");
        passwordSend.put("4", "l");
        passwordSend.put("5", "e");
        passwordSend.put("6", "Y");
        passwordSend.put("7", "W");
        passwordSend.put("8", "o");
        passwordSend.put("9", "U");
        passwordReceive = new HashMap<>();
        // 初始化字母到数字的映射
        passwordReceive.put("F", "0");
        passwordReceive.put("A", "1");
        passwordReceive.put("g", "2");
        passwordReceive.put("R", "3");
        passwordReceive.put("l", "4");
        passwordReceive.put("e", "5");
        passwordReceive.put("Y", "6");
        passwordReceive.put("W", "7");
        passwordReceive.put("o", "8");
        passwordReceive.put("U", "9");
    }

    /**
     * 接收端，即发送出去密码被转换为原样密码
     */
    public static String receivePassword(String password) {
        // 传递的文本包含TAG
        if (password.contains("@#zhiban./")) {
            // 找到方括号的位置
            int startIndex = password.indexOf("[");
            // Both indexes are first occurrences; input such as "]x[" fails the check below and
            // yields "".
            int endIndex = password.indexOf("]");

            // 检查是否找到了方括号
            if (startIndex != -1 && endIndex != -1 && startIndex < endIndex) {
                // 提取方括号内的字母串
                String alphabetString = password.substring(startIndex + 1, endIndex);
                StringBuilder stringBuilder = new StringBuilder();

                // 遍历字符串，逐个字母获取对应的数字
                for (char c : alphabetString.toCharArray()) {
                    // Example: marker plus "[AgR]" decodes to "123", and any character missing
                    // from the table, such as "x", is skipped.
                    String number = String.valueOf(c); // 获取字母
                    String word = passwordReceive.get(number); // 根据字母获取对应的数字

                    // 忽略不在对照表中的字符
                    if (!TextUtils.isEmpty(word)) {
                        stringBuilder.append(word);
                    }
                }
                return stringBuilder.toString();
            }
        }
        // Returned when the marker or a valid bracket pair is missing; a null argument throws from
        // contains.
        return "";
    }

    /**
     * 发送端, 即原样密码被转换发送到接收端
     */
    public static String sendPassword(String password) {
        // Example: "1a2" maps to "A", skips "a", then maps to "g", giving "Ag"; null or empty
        // input returns "".
        StringBuilder stringBuilder = new StringBuilder();
        // 检查密码是否为空
        if (!TextUtils.isEmpty(password)) {
            // 遍历字符串，逐个数字获取对应的字母
            for (char c : password.toCharArray()) {
                String number = String.valueOf(c); // 获取数字
                String word = passwordSend.get(number); // 根据数字获取对应的字母

                // 忽略不在对照表中的字符
                if (!TextUtils.isEmpty(word)) {
                    stringBuilder.append(word);
                }
            }
            return stringBuilder.toString();
        }
        return "";
    }
}
