package cn.obleno.android.base;

import android.app.Dialog;

import androidx.appcompat.app.AppCompatActivity;

/** The base of the app's screens: the loading dialog that a screen shows while it waits. */
public class BaseActivity extends AppCompatActivity {
    public Dialog loadingDialog;
    public Dialog loader;
    public Dialog loadDialog;
    public Dialog requestDialog;
}
