/*
 * Shows a spinner dialog, with an optional message under it, and closes it again. Every show name
 * and every dismiss name routes to the same two methods.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The loading dialog that screens show while a request runs: show it, keep it, dismiss it.
 */
public class DialogUtil {

    public static Dialog show(Context context, String message) {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(48, 48, 48, 48);
        box.addView(new ProgressBar(context));
        // A null or empty message leaves only the spinner.
        if (!TextUtils.isEmpty(message)) {
            TextView text = new TextView(context);
            text.setText(message);
            box.addView(text);
        }
        Dialog dialog = new Dialog(context);
        dialog.setContentView(box);
        // The dialog is not cancelable, so back presses and outside touches leave it up; only a
        // dismiss call closes it.
        dialog.setCancelable(false);
        // The dialog is already showing on return, so callers keep it only to dismiss it later.
        dialog.show();
        return dialog;
    }

    public static Dialog showLoading(Context context, String message) {
        return show(context, message);
    }

    public static Dialog showLoadingDialog(Context context, String message) {
        return show(context, message);
    }

    public static Dialog createLoading(Context context, String message) {
        return show(context, message);
    }

    public static void dismiss(Dialog dialog) {
        // Null or already hidden dialogs are ignored, so dismissing twice does nothing more.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void dismissLoading(Dialog dialog) {
        dismiss(dialog);
    }

    public static void dismissLoadingDialog(Dialog dialog) {
        dismiss(dialog);
    }
}
