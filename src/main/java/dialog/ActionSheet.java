/*
 * Builds a bottom dialog in code. builder creates the dialog with an empty action column and a
 * cancel line, addSheetItem appends actions to that column, and show displays it. The setters and
 * addSheetItem use the dialog and column that builder made, so builder must be called first;
 * calling it again starts a fresh, empty sheet.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A sheet of actions at the bottom of the screen, with a cancel line under them. */
public class ActionSheet {
    public enum ButtonStyle {
        Red
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int which);
    }

    private final Context context;
    private Dialog dialog;
    private LinearLayout items;

    public ActionSheet(Context context) {
        this.context = context;
    }

    public ActionSheet builder() {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        box.addView(items);
        TextView cancel = line("取消", Color.DKGRAY);
        // Cancel only dismisses the sheet; no listener is told.
        cancel.setOnClickListener(v -> dialog.dismiss());
        box.addView(cancel);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(box);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }
        return this;
    }

    public ActionSheet setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public ActionSheet setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /** Adds an action; its listener gets the action's place, counted from 1. */
    public ActionSheet addSheetItem(String title, ButtonStyle style, OnMenuItemClickListener listener) {
        // The place is fixed when the item is added: the first item gets 1 and the third gets 3.
        int which = items.getChildCount() + 1;
        // Any style other than Red, including null, draws black text.
        TextView item = line(title, style == ButtonStyle.Red ? Color.rgb(0xD3, 0x2F, 0x2F) : Color.BLACK);
        item.setOnClickListener(v -> {
            if (listener != null) {
                listener.onMenuItemClick(which);
            }
            // The sheet closes after every click, whether or not a listener was given.
            dialog.dismiss();
        });
        items.addView(item);
        return this;
    }

    public void show() {
        dialog.show();
    }

    private TextView line(String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(16);
        view.setGravity(Gravity.CENTER);
        // Padding is in pixels, so the line's height varies with screen density, while text size
        // 16 is in sp.
        view.setPadding(0, 36, 0, 36);
        return view;
    }
}
