/*
 * Collects a nickname, a sex and a birthday for the signed-in user and posts them to
 * /yindi/updateBasic. When the server answers with code "200", it opens AddTagActivity with code
 * 1. All taps go through the single onClick dispatcher, which toggles the sex choice, shows a
 * bottom date picker or, for the next button, runs checkNickname then checkBirthday before
 * sending. The validators write the trimmed values into the nickname and birthday fields, which
 * the request then reads, so they must run first. The year, month and day fields carry the
 * picker's starting date from one opening to the next.
 */
package cn.obleno.android.core.login.addinfo;

import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.utils.ToastUtil;

import config.ApiConfig;
import image.ImageOptions;
import app.net.RequestCallback;
import app.net.RequestHelper;
import dialog.DialogUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善基本信息
 */
public class AddInfoActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnClickListener {
    public final String tag = "CXC_AddInfoActivity";
    public LinearLayout bgLayout;
    public AppCompatEditText nameEdit;
    public AppCompatImageView boyImage, girlImage;
    public AppCompatTextView boyText, girlText, ageText;
    public AppCompatButton nextButton;

    /**
     * These defaults are what gets sent if the user never changes them: sex stays "男" unless the
     * girl image is tapped, and nickname and birthday are only filled in by the check methods.
     */
    public String nickname = "", sex = "男", birthday = ""; // 默认男

    /**
     * This is the date the picker opens at; month is zero-based as in Calendar, so January is 0.
     * It is seeded with today, then overwritten with each picked date.
     */
    public int year, month, day;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addinfo);
        // Registers this screen under tag with ImageOptions; the same tag is passed to
        // sendRequest.
        ImageOptions.getInstance().addActivity(this, tag);
        initViews();
        initDefaultDate();
    }

    /**
     * Seeds the picker with today's date, so the first opening shows today and later openings show
     * the last date picked.
     */
    public final void initDefaultDate(){
        Calendar calendar = Calendar.getInstance();
        year  = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day   = calendar.get(Calendar.DAY_OF_MONTH);
    }

    public final void initViews() {
        bgLayout  = findViewById(R.id.bgLinear_addinfo);
        nameEdit  = findViewById(R.id.nameEdit_addinfo);
        boyImage  = findViewById(R.id.boy_addinfo);
        girlImage = findViewById(R.id.girl_addinfo);
        boyText   = findViewById(R.id.boyTxt_addinfo);
        girlText  = findViewById(R.id.girlTxt_addinfo);
        ageText   = findViewById(R.id.age_addinfo);
        nextButton = findViewById(R.id.next_addinfo);

        bgLayout.setOnClickListener(this);
        nameEdit.setOnFocusChangeListener(this);
        nameEdit.setOnClickListener(this);
        boyImage.setOnClickListener(this);
        girlImage.setOnClickListener(this);
        ageText.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the whole task to the background; the key is still passed on to super and its
        // result returned.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            moveTaskToBack(true);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Hides the hint while the name is being edited and shows the name hint again once focus
        // leaves.
        if (hasFocus) {
            nameEdit.requestFocus();
            nameEdit.setHint(R.string.hint_null);
        } else {
            nameEdit.clearFocus();
            nameEdit.setHint(R.string.name_addinfo);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.next_addinfo) { // 下一步
            // && short-circuits, so the birthday is only checked, and only one toast is shown,
            // when the nickname passes; both calls also store the values the request below reads.
            if (checkNickname() && checkBirthday()) {
                loader = DialogUtil.showLoading(AddInfoActivity.this, null);

                // Turns the displayed label into dash form, e.g. "2000年1月5日" becomes "2000-1-5";
                // month and day stay unpadded because onDateSet builds the label without padding.
                String newBirthday = birthday.replace("年", "-").replace("月", "-").replace("日", "").trim();
                RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
                Map<String, String> map = new HashMap<>();
                map.put("id", ApiConfig.userId);
                map.put("userName", nickname);
                map.put("sex", sex);
                map.put("birthday", newBirthday);

                RequestHelper.sendRequest(config, map, ApiConfig.accessToken, "/yindi/updateBasic", this, tag);
                config.callback = new RequestCallback() {
                    @Override
                    public void onResult(String result, String error) {
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject respObj = new JSONObject(result);
                                String respCode  = respObj.optString("code");
                                // Only code "200" moves on, passing code 1 so AddTagActivity will
                                // later clear the task and open ControllerActivity; any other code
                                // or unparsable body leaves the user on this screen with no
                                // message.
                                if (respCode.equals("200")) {  // 调用结果
                                    Intent intent = new Intent(AddInfoActivity.this, AddTagActivity.class);
                                    intent.putExtra("code", 1);
                                    startActivity(intent);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Closes the loading dialog opened before the request.
                        DialogUtil.dismissLoading(loader);
                    }
                };
            }
        }
        else if (viewId == R.id.bgLinear_addinfo) { // 点击了空白区域
            // Tapping the background drops focus from the name field, which restores its hint
            // through onFocusChange.
            nameEdit.clearFocus();
        } else if (viewId == R.id.nameEdit_addinfo) {
            nameEdit.requestFocus();
        } else if (viewId == R.id.boy_addinfo) { // 选择了性别-男
            // Each sex branch sets the value sent to the server and swaps both images and both
            // label colours, so only one option looks pressed.
            sex = "男";
            boyImage.setBackgroundResource(R.mipmap.add_info_boy_pressed);
            girlImage.setBackgroundResource(R.mipmap.add_info_girl_normal);
            boyText.setTextColor(getResources().getColor(R.color.add_info_sex_pressed));
            girlText.setTextColor(getResources().getColor(R.color.add_info_sex_normal));
        } else if (viewId == R.id.girl_addinfo) { // 选择了性别-女
            sex = "女";
            boyImage.setBackgroundResource(R.mipmap.add_info_boy_normal);
            girlImage.setBackgroundResource(R.mipmap.add_info_girl_pressed);
            boyText.setTextColor(getResources().getColor(R.color.add_info_sex_normal));
            girlText.setTextColor(getResources().getColor(R.color.add_info_sex_pressed));
        } else if (viewId == R.id.age_addinfo) { // 弹出选择时间时间的底部 DatePicker
            // While the picker is up, the next button is invisible and the age label can't be
            // tapped again, which stops a second dialog opening; onDateSet and onDismiss both undo
            // this.
            nextButton.setAlpha(0);
            ageText.setTextColor(getResources().getColor(R.color.tint));
            ageText.setClickable(false);
            DatePickerDialog dialog = new DatePickerDialog(AddInfoActivity.this,
                    DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    // Stores the pick so the next opening starts from it. Example: picking 5 Jan
                    // 2000 gives year 2000, month 0, day 5 and the label "2000年1月5日", since month
                    // is shown plus one.
                    AddInfoActivity.this.year = year;
                    AddInfoActivity.this.month = month;
                    AddInfoActivity.this.day = day;

                    nextButton.setAlpha(1);
                    ageText.setTextColor(getResources().getColor(R.color.deep));
                    ageText.setText(year + "年" + (month + 1) + "月" + day + "日");
                    ageText.setClickable(true);
                }
            }, year, month, day);

            // Docks the dialog to the bottom edge at full screen width, sized to its own content
            // height.
            final Window window = dialog.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.BOTTOM;
            attributes.height = ActionBar.LayoutParams.WRAP_CONTENT;
            attributes.width = ActionBar.LayoutParams.MATCH_PARENT;
            window.setAttributes(attributes);

            // The latest pickable date is one second before now, so a future birthday can't be
            // chosen.
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    nextButton.setAlpha(1);
                    ageText.setTextColor(getResources().getColor(R.color.deep));
                    ageText.setClickable(true);
                }
            });
            dialog.show();
        }
    }

    /**
     * 检查昵称
     */
    public final boolean checkNickname() {
        // Trims before testing, so a name of only spaces is rejected; requireNonNull throws if the
        // field returns no text object.
        nickname = Objects.requireNonNull(nameEdit.getText()).toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            ToastUtil.shortMessage(this, "请输入昵称");
            return false;
        } else {
            return true;
        }
    }

    /**
     * 检查生日
     */
    public final boolean checkBirthday() {
        birthday = ageText.getText().toString().trim();
        // Only the untouched placeholder text counts as missing; any other label passes.
        if (TextUtils.equals(birthday, "请选择生日")) {
            ToastUtil.shortMessage(this, "请选择生日");
            return false;
        } else {
            return true;
        }
    }
}
