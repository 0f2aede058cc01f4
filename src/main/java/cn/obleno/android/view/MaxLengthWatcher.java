/*
 * Trims an input after every change so that it never keeps more than maxLength characters.
 */
package cn.obleno.android.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/** Cuts the text of an input back to its longest allowed length. */
public class MaxLengthWatcher implements TextWatcher {
    private final int maxLength;
    private final EditText editText;

    public MaxLengthWatcher(int maxLength, EditText editText) {
        this.maxLength = maxLength;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > maxLength) {
            // The delete fires this watcher again, but the length then equals maxLength and it
            // stops. With maxLength 5, pasting "abcdefg" leaves "abcde" with the cursor after the
            // e.
            s.delete(maxLength, s.length());
            editText.setSelection(maxLength);
        }
    }
}
