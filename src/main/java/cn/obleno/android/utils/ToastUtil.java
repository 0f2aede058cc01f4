/*
 * Wrappers that show a toast at once, short or long. The int overload takes a string resource id
 * rather than text.
 */
package cn.obleno.android.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void shortMessage(Context context, CharSequence text) {
        Toast.makeText(context,text, Toast.LENGTH_SHORT).show();
    }

    public static void shortMessage(Context context, int text) {
        Toast.makeText(context,text, Toast.LENGTH_SHORT).show();
    }

    public static void longMessage(Context context, CharSequence text) {
        Toast.makeText(context,text, Toast.LENGTH_LONG).show();
    }
}
