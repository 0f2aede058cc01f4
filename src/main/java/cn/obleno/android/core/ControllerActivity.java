package cn.obleno.android.core;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import chat.data.ChatMessage;
import chat.data.UserListBean;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.core.controller.ChatListFragment;
import cn.obleno.android.core.controller.CirclePage;
import cn.obleno.android.core.controller.HomePage;
import cn.obleno.android.core.controller.MinePage;
import cn.obleno.android.core.post.PostInfoActivity;
import cn.obleno.android.db.AppDatabase;
import cn.obleno.android.service.GrayInnerService;
import cn.obleno.android.utils.BaseUtils;
import cn.obleno.android.utils.LogUtil;
import cn.obleno.android.utils.MarketUtils;
import cn.obleno.android.utils.PasswordUtils;
import cn.obleno.android.utils.SharedPreferenceUtils;
import cn.obleno.android.view.BadgeRadioButton;
import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.enums.PopupAnimation;
import com.tencent.bugly.crashreport.CrashReport;

import image.ImageOptions;

import config.ApiConfig;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.net.RequestCallback;
import app.net.RequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

// 控制器
public class ControllerActivity extends BaseActivity implements
        RadioGroup.OnCheckedChangeListener,
        View.OnClickListener,
        Handler.Callback {

    public final String logTag = "CXC_" + ControllerActivity.class.getSimpleName();

    public BadgeRadioButton homeButton;
    public BadgeRadioButton circleButton;
    public BadgeRadioButton letterButton;
    public BadgeRadioButton mineButton;
    public FragmentManager fragmentManager;
    public Fragment currentFragment;
    public boolean backPressed, clickEnabled = true;
    public ControllerBroadcast broadcastReceiver;

    // 服务
    public GrayServiceConnection serviceConnection;
    public GrayInnerService grayService;
    // 数据库
    public List<UserListBean> unreadMessages;
    public Handler handler;
    public String messageContent, imgUrl;
    public int messageId;

    // 收到刷新广播后重新加载未读消息
    public class ControllerBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(logTag, "收到刷新消息");
            loadUnreadMessages();
        }
    }

    // 初始化JPush
    public final void initJPush() {
        // 点击homeButton内部刷新
        homeButton.setOnClickListener(this);
        // 设置别名：在极光推送查找用户
        JPushInterface.setAlias(this, ApiConfig.aliasSequence, ApiConfig.pushAlias);
        // 重设桌面图标右上角角标
        JPushInterface.setBadgeNumber(this, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_controller);
        ImageOptions.getInstance().addActivity(this, logTag);
        initViews();
        bindGrayService();
        checkNotificationPermission();
        registerBroadcast();
        fetchUserInfo();
        requestNewMessage();
        initJPush();
        initCrashReport();
        loadUnreadMessages();
    }

    @Override
    public void onDestroy() {
        unbindService(serviceConnection);
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    // 绑定保活服务
    public final void bindGrayService() {
        serviceConnection = new GrayServiceConnection();
        Intent intent = new Intent(ControllerActivity.this, GrayInnerService.class);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * 用于查询应用服务（application Service）的状态的一种interface，更详细的信息可以参考Service 和 context.bindService()中的描述，和许多来自系统的回调方式一样，ServiceConnection的方法都是进程的主线程中调用的。
     */
    public class GrayServiceConnection implements ServiceConnection {

        private GrayServiceConnection() {
        }

        public void onServiceConnected(ComponentName className, IBinder service) {
            LogUtil.d(logTag, "MainActivity服务与活动成功绑定");
            // 保活成功
            GrayInnerService.ServiceBinder serviceBinder = (GrayInnerService.ServiceBinder) service;
            grayService = serviceBinder.getService();
            //登录回调监听
            grayService.setOnLoginListener(new GrayInnerService.LoginListener() {
                @Override
                public void onLoginResult(boolean equalsUser, UserListBean distributeBeans, ChatMessage message, int unreadNum, String email, String content) {
                    LogUtil.d(logTag, "--主页面--" + equalsUser);
                    loadUnreadMessages();
                }
            });

        }

        public void onServiceDisconnected(ComponentName className) {
            grayService = null;
        }
    }

    public final void registerBroadcast() {
        broadcastReceiver = new ControllerBroadcast();
        //实例化过滤器并设置要过滤的广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ApiConfig.refreshMessageAction);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    // 查询未读消息
    public final void requestNewMessage() {
        RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
        Map<String, Object> params = new HashMap<>();
        RequestHelper.sendRequest(requestConfig, params, ApiConfig.accessToken, "/yindi/messageList/queryNew", this, logTag);
        requestConfig.callback = new RequestCallback() {
            @Override
            public void onResult(String result, String error) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optInt("code") == 200) {
                            JSONObject contentObject = jsonObject.optJSONObject("content");
                            if (contentObject != null) {
                                JSONObject dataObject = contentObject.optJSONObject("data");
                                if (dataObject != null) {
                                    messageId = dataObject.optInt("id");
                                    messageContent = dataObject.optString("content");
                                    imgUrl = dataObject.optString("imgUrl");
                                    handler.sendEmptyMessage(0);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
                int version = SharedPreferenceUtils.getInt(ControllerActivity.this, "user_Version");
                if (version == -1) {
                    checkVersion();
                } else {
                    boolean isUpData = ImageOptions.getInstance().isNewVersion(ControllerActivity.this, version);
                    if (isUpData) {
                        checkVersion();
                    }
                }
            }
        };
    }

    // 加载未读消息
    public final void loadUnreadMessages() {
        synchronized (this) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    unreadMessages = AppDatabase.getDatabase(ControllerActivity.this).userDao().getAllLists();
                    if (unreadMessages.size() > 0) {
                        handler.sendEmptyMessage(1);
                    }
                }
            }).start();
        }

    }

    // 获取用户信息
    public final void fetchUserInfo() {
        if (TextUtils.isEmpty(ApiConfig.userHead)) {
            RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
            Map<String, Object> params = new HashMap<>();
            RequestHelper.sendRequest(requestConfig, params, ApiConfig.accessToken, "/ydUser/query", this, logTag);
            requestConfig.callback = new RequestCallback() {
                @Override
                public void onResult(String result, String error) {
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.optString("code").equals("200")) {
                                JSONObject contentObject = jsonObject.optJSONObject("content");
                                if (contentObject != null) {
                                    JSONObject userObject = contentObject.optJSONObject("data");
                                    if (userObject != null) {
                                        String head = userObject.optString("photo");
                                        ApiConfig.userHead = head;
                                        SharedPreferenceUtils.putString(ControllerActivity.this, "user_Head", head);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFinish() {
                }
            };
        }
    }

    // 检查新版本
    public final void checkVersion() {
        RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
        Map<String, Object> params = new HashMap<>();
        RequestHelper.sendRequest(requestConfig, params, ApiConfig.accessToken, "/yindi/community/getVersion", this, logTag);
        requestConfig.callback = new RequestCallback() {
            @Override
            public void onResult(String result, String error) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optString("code").equals("200")) {
                            JSONObject contentObject = jsonObject.optJSONObject("content");
                            if (contentObject!= null){
                                int versionCode = contentObject.optInt("versionCode");
                                String versionName = contentObject.optString("versionName");
                                String versionContent = contentObject.optString("versionUpdateContent");
                                boolean isUpData = ImageOptions.getInstance().isNewVersion(ControllerActivity.this, versionCode);
                                if (isUpData) {
                                    new XPopup.Builder(ControllerActivity.this)
                                            .dismissOnTouchOutside(true)
                                            .popupAnimation(PopupAnimation.NoAnimation)
                                            .asCustom(new CenterPopupView(ControllerActivity.this) {

                                                public AppCompatTextView titleText, contentText, upgradeButton, nextButton, skipButton;

                                                @Override
                                                public int getImplLayoutId() {
                                                    return R.layout.pop_version;
                                                }

                                                @Override
                                                public void onCreate() {
                                                    super.onCreate();
                                                    // 初始化
                                                    titleText = findViewById(R.id.title_pop_version);
                                                    contentText = findViewById(R.id.content_pop_version);
                                                    upgradeButton = findViewById(R.id.upData_pop_version);
                                                    nextButton = findViewById(R.id.next_pop_version);
                                                    skipButton = findViewById(R.id.skip_pop_version);
                                                    // 绑定
                                                    titleText.setText("发现新版本v" + versionName);
                                                    contentText.setText(versionContent);
                                                    upgradeButton.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            MarketUtils.openAppStore(ControllerActivity.this);
                                                            dismiss();
                                                        }
                                                    });
                                                    nextButton.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            dismiss();
                                                        }
                                                    });
                                                    skipButton.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            ImageOptions.getInstance().skipVersion(ControllerActivity.this);
                                                            dismiss();
                                                        }
                                                    });
                                                }


                                            }).show();
                                } else{
                                    SharedPreferenceUtils.putInt(ControllerActivity.this, "user_Version", versionCode);
                                }
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
            }
        };
    }

    // 初始化控件
    public final void initViews() {
        RadioGroup controllerLayout = findViewById(R.id.controller_controller);
        homeButton = findViewById(R.id.home_controller);
        circleButton = findViewById(R.id.circle_controller);
        letterButton = findViewById(R.id.letter_controller);
        mineButton = findViewById(R.id.mine_controller);
        handler = new Handler(this);

        if (null != controllerLayout) {
            controllerLayout.setOnCheckedChangeListener(this);
        }

        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        currentFragment = new HomePage();
        transaction.add(R.id.container_controller, currentFragment, HomePage.TAG);
        transaction.commit();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            String text = BaseUtils.getInstance().getClipboard(this);
            if (!TextUtils.isEmpty(text)) {
                String postId = PasswordUtils.receivePassword(text);
                if (!TextUtils.isEmpty(postId)) {
                    RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
                    Map<String, Object> params = new HashMap<>();
                    params.put("id", postId);
                    RequestHelper.sendRequest(requestConfig, params, ApiConfig.accessToken, "/yindi/postcontent/queryOne", this, logTag);
                    requestConfig.callback = new RequestCallback() {
                        @Override
                        public void onResult(String result, String error) {
                            if (!TextUtils.isEmpty(result)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    if (jsonObject.optString("code").equals("200")) {
                                        JSONObject contentObject = jsonObject.optJSONObject("content");
                                        if (contentObject != null) {
                                            JSONObject postObject = contentObject.optJSONObject("data");
                                            if (postObject != null) {
                                                String username = postObject.optString("username");
                                                BaseUtils.getInstance().copyToClipboard(ControllerActivity.this, "");
                                                new XPopup.Builder(ControllerActivity.this)
                                                        .dismissOnTouchOutside(true)
                                                        .popupAnimation(PopupAnimation.NoAnimation)
                                                        .asCustom(new CenterPopupView(ControllerActivity.this) {

                                                            public LinearLayout quitLayout;
                                                            public AppCompatTextView contentText;
                                                            public AppCompatButton confirmButton;

                                                            @Override
                                                            public int getImplLayoutId() {
                                                                return R.layout.pop_password_receive;
                                                            }

                                                            @Override
                                                            public void onCreate() {
                                                                super.onCreate();
                                                                // 初始化
                                                                quitLayout = findViewById(R.id.quit_pop_password_receive);
                                                                contentText = findViewById(R.id.content_pop_password_receive);
                                                                confirmButton = findViewById(R.id.confirm_pop_password_receive);
                                                                // 绑定
                                                                SpannableStringBuilder contentBuild = new SpannableStringBuilder("@");
                                                                SpannableStringBuilder nameBuild = new SpannableStringBuilder("的作品");
                                                                nameBuild.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tint)),
                                                                        0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                                contentBuild.append(username).append(" ").append(nameBuild);
                                                                contentText.setText(contentBuild);
                                                                quitLayout.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        dismiss();
                                                                    }
                                                                });
                                                                confirmButton.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        Intent intent = new Intent(ControllerActivity.this, PostInfoActivity.class);
                                                                        intent.putExtra("id", postId);
                                                                        startActivity(intent);
                                                                        dismiss();
                                                                    }
                                                                });
                                                            }
                                                        }).show();
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFinish() {
                        }
                    };
                }
            }
        }
    }

    // 更换fragment
    public final void switchFragment(FragmentTransaction transaction, Class targetFragmentClz, String tag) {
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }

        currentFragment = fragmentManager.findFragmentByTag(tag);
        if (currentFragment != null) {
            transaction.show(currentFragment);
        } else {
            try {
                Constructor constructor = targetFragmentClz.getConstructor();
                currentFragment = (Fragment) constructor.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
            transaction.add(R.id.container_controller, currentFragment, tag);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode,data);
        getSupportFragmentManager().getFragments();
        if(getSupportFragmentManager().getFragments().size()>0){
            for (Fragment fragment:getSupportFragmentManager().getFragments()){
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (checkedId == R.id.home_controller) {
            switchFragment(transaction, HomePage.class, HomePage.TAG);
        } else if (checkedId == R.id.circle_controller) {
            switchFragment(transaction, CirclePage.class, CirclePage.TAG);
        } else if (checkedId == R.id.letter_controller) {
            switchFragment(transaction, ChatListFragment.class, ChatListFragment.TAG);
        } else if (checkedId == R.id.mine_controller) {
            switchFragment(transaction, MinePage.class, MinePage.LOG_TAG);
        }
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        // 500毫秒内再次点击才刷新主页
        if (clickEnabled) {
            clickEnabled = false;
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    clickEnabled = true;
                }
            }, 500);
        } else {
            // 主页面刷新
            LogUtil.d(logTag, "刷新主页");
            Intent intent = new Intent();
            intent.setAction(ApiConfig.refreshHomeAction);
            sendBroadcast(intent);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            new XPopup.Builder(this)
                    .dismissOnTouchOutside(true)
                    .maxHeight(BaseUtils.getInstance().dip2px(448))
                    .popupAnimation(PopupAnimation.NoAnimation)
                    .asCustom(new CenterPopupView(this) {

                        public AppCompatTextView titleText;
                        public AppCompatImageView imageView;
                        public AppCompatButton confirmButton;

                        @Override
                        public int getImplLayoutId() {
                            return R.layout.pop_message;
                        }

                        @Override
                        public void onCreate() {
                            super.onCreate();
                            // 初始化
                            titleText = findViewById(R.id.title_message_pop);
                            imageView = findViewById(R.id.image_message_pop);
                            confirmButton = findViewById(R.id.confirm_message_pop);
                            // 绑定
                            titleText.setText(messageContent);
                            if (!TextUtils.isEmpty(imgUrl)) {
                                imageView.setVisibility(View.VISIBLE);
                                Glide.with(getApplicationContext())
                                        .load(imgUrl)
                                        .centerCrop()
                                        .into(imageView);
                            } else {
                                imageView.setVisibility(View.GONE);
                            }
                            confirmButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
                                    Map<String, Object> params = new HashMap<>();
                                    params.put("id", messageId);
                                    RequestHelper.sendRequest(requestConfig, params, ApiConfig.accessToken, "/yindi/messageList/updateNew", ControllerActivity.this, logTag);
                                    requestConfig.callback = new RequestCallback() {
                                        @Override
                                        public void onResult(String result, String error) {
                                            if (!TextUtils.isEmpty(result)) {
                                                try {
                                                    JSONObject jsonObject = new JSONObject(result);
                                                    if (jsonObject.optInt("code") == 200) {
                                                        dismiss();
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFinish() {

                                        }
                                    };
                                }
                            });
                        }
                    }).show();
        } else if (msg.what == 1) {
            int unreadNumber = 0;
            for (UserListBean bean : unreadMessages) {
                unreadNumber += bean.getReads();
            }
            if (unreadNumber > 0) {
                letterButton.setNumberDot(true, "" + unreadNumber);
            } else {
                letterButton.setNumberDot(false, "");
            }
        }
        return false;
    }

    // 检查通知权限
    public final void checkNotificationPermission() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null && !notificationManager.areNotificationsEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 100);
            } else {
                requestPermissions(new String[]{Manifest.permission.ACCESS_NOTIFICATION_POLICY}, 100);
            }
        }
    }

    public final void initCrashReport() {
        /**
         * 参数1：上下文，不要丢了！！
         参数2：Bugly 中申请的 appId
         参数3：是否开启调试模式，调试模式下会输出 bugly 调试日志，并且会立即将异常上报，上线后记得将调试模式关闭
         */
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            if (!backPressed) {
                backPressed = true;
                Timer moreStateTimer = new Timer();
                moreStateTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        backPressed = false;
                    }
                }, 2000);
                Toast.makeText(this, "再次点击返回桌面", Toast.LENGTH_SHORT).show();
                return true;
            } else {
                moveTaskToBack(true);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
