/*
 * Center popup, inflated from the pop_ip layout, that lets the user set a server address before
 * the splash screen logs in. Both buttons hand control back to the owning SplashActivity through
 * startLogin() and then close the popup, but only the confirm button changes the shared static
 * IpConfig.ip.
 */
package cn.obleno.android.core.login.splash;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import cn.obleno.android.R;

import com.lxj.xpopup.core.CenterPopupView;

import java.util.Objects;

import config.IpConfig;

class IpConfigPopupView extends CenterPopupView {

    /**
     * Must be assigned by whoever shows the popup before a button is tapped, because both
     * listeners call it directly.
     */
    public SplashActivity activity;

    public IpConfigPopupView(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.pop_ip;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatTextView cancelButton = contentView.findViewById(R.id.but_cancel_ip);
        AppCompatTextView confirmButton = contentView.findViewById(R.id.but_confirm_ip);
        AppCompatEditText ipEditText = contentView.findViewById(R.id.edit_ip);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.startLogin();
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so "  abc " is stored as "abc", and a blank field stores an
                // empty string.
                IpConfig.ip = Objects.requireNonNull(ipEditText.getText()).toString().trim();
                activity.startLogin();
                dismiss();
            }
        });
    }
}
