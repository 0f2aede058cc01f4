/*
 * Shows a home page with three tabbed feed pages in a ViewPager2, a side drawer of shortcuts, and
 * reminder dots for gift tasks. onViewCreated binds views and listeners and builds the pager;
 * lazyLoad, gated by the shouldLoad flag that markShouldLoad sets again, requests the gift task
 * list. The request callback parses tasks into taskList and signInDays, then posts message 0 to
 * the handler, whose handleMessage toggles the reminder dots and may open a sign-in popup. The
 * popup stores today's date in shared preferences so it appears at most once per day.
 */
package cn.obleno.android.core.controller;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager2.widget.ViewPager2;

import cn.obleno.android.R;
import cn.obleno.android.bean.TaskBean;
import cn.obleno.android.core.home.AttentionFragment;
import cn.obleno.android.core.home.HotspotFragment;
import cn.obleno.android.core.home.RecommendFragment;
import cn.obleno.android.core.mine.check.CheckActivity;
import cn.obleno.android.core.mine.drafts.DraftsActivity;
import cn.obleno.android.core.mine.gift.GiftActivity;
import cn.obleno.android.core.mine.history.HistoryActivity;
import cn.obleno.android.core.mine.vip.VipActivity;
import cn.obleno.android.core.post.UpPostActivity;
import cn.obleno.android.utils.SharedPreferenceUtils;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.lxj.xpopup.core.CenterPopupView;

import app.adapter.FragmentPagerAdapter;
import base.BaseFragment;
import config.ApiConfig;
import app.net.RequestCallback;
import app.net.RequestHelper;
import app.net.ResultListener;
import image.ImageOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePage extends BaseFragment implements View.OnClickListener, Handler.Callback {

    public final static String TAG = "CXC_" + HomePage.class.getSimpleName();
    public ViewPager2 viewPager;
    public TabLayout tabLayout;
    /**
     * Starts true so the first lazyLoad fetches; lazyLoad clears it and markShouldLoad sets it
     * again for the next load.
     */
    public boolean shouldLoad = true;
    public AppCompatImageView remindAllImage, remindGiftImage;
    /**
     * Raw list holding TaskBean objects; it stays null until a response arrives with a non-empty
     * task array.
     */
    public List taskList;
    public Handler handler;
    public DrawerLayout drawerLayout;
    /**
     * Days count from the latest response, passed into the sign-in popup text.
     */
    public int signInDays = 0;

    public static String getCurrentDate() {
        // Formats only year, month and day, so two calls on the same local day give equal strings,
        // which showSignInRemind relies on.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(new Date());
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Only message 0 is handled; loadGiftTasks sends it after parsing a response.
        if (msg.what == 0) {
            if (taskList != null) {
                // The reminder dots stay visible as soon as one task can be received
                for (TaskBean task : (List<TaskBean>) taskList) {
                    // This check runs before the visibility check, so a receivable task with id 1
                    // triggers the popup even when it is the task that ends the loop. Trace: tasks
                    // [id 2 not receivable, id 1 receivable] hide the dots on the first pass, then
                    // the second pass calls showSignInRemind, shows the dots and returns.
                    if (task.getId() == 1 && task.isReceive())
                        showSignInRemind(signInDays);
                    if (task.isReceive()) {
                        remindAllImage.setVisibility(View.VISIBLE);
                        remindGiftImage.setVisibility(View.VISIBLE);
                        // Returning stops later non-receivable tasks from hiding the dots again;
                        // tasks after the first receivable one are never examined.
                        return false;
                    } else {
                        // If no task is receivable, every pass hides the dots, so they end hidden.
                        remindAllImage.setVisibility(View.GONE);
                        remindGiftImage.setVisibility(View.GONE);
                    }
                }
            }
        }
        // Returning false lets the Handler's own handleMessage run too, which does nothing for a
        // plain Handler.
        return false;
    }

    @Override
    public void markShouldLoad() {
        shouldLoad = true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return rootView = inflater.inflate(R.layout.page_home, container, false);
    }

    @Override
    public void lazyLoad() {
        // Guarded so repeated lazyLoad calls send only one request until markShouldLoad re-arms
        // it.
        if (shouldLoad) {
            shouldLoad = false;
            loadGiftTasks();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.post_up_home) {
            // Opens the post editor with an empty communityId extra.
            Intent intent1 = new Intent(requireActivity(), UpPostActivity.class);
            intent1.putExtra("communityId", "");
            startActivity(intent1);
        } else if (id == R.id.more_home) {
            drawerLayout.openDrawer(Gravity.START);
        } else if (id == R.id.drafts_home) {
            // Each drawer shortcut starts its activity, then closes the drawer without animation
            // so it is already shut behind the new screen.
            ImageOptions.getInstance().startActivity(requireActivity(), DraftsActivity.class);
            drawerLayout.closeDrawer(Gravity.START, false);
        } else if (id == R.id.check_home) {
            ImageOptions.getInstance().startActivity(requireActivity(), CheckActivity.class);
            drawerLayout.closeDrawer(Gravity.START, false);
        } else if (id == R.id.history_home) {
            ImageOptions.getInstance().startActivity(requireActivity(), HistoryActivity.class);
            drawerLayout.closeDrawer(Gravity.START, false);
        } else if (id == R.id.gift_home) {
            ImageOptions.getInstance().startActivity(requireActivity(), GiftActivity.class);
            drawerLayout.closeDrawer(Gravity.START, false);
        } else if (id == R.id.vip_home) {
            ImageOptions.getInstance().startActivity(requireActivity(), VipActivity.class);
            drawerLayout.closeDrawer(Gravity.START, false);
        } else if (id == R.id.closeDrawer_home) {
            // The drawer's close button is the only path that closes it with animation.
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first because setupViewPager uses viewPager and tabLayout.
        initViews();
        setupViewPager();
    }

    public final void setupViewPager() {
        // Page order here sets the tab labels in the mediator below: 0 hotspot, 1 recommend, 2
        // attention.
        List list = new ArrayList<>();
        list.add(new HotspotFragment());
        list.add(new RecommendFragment());
        list.add(new AttentionFragment());
        // The adapter is given the activity's fragment manager together with this fragment's
        // lifecycle.
        FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(requireActivity().getSupportFragmentManager(), getLifecycle(), list);
        viewPager.setAdapter(fragmentPagerAdapter);
        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            switch (position) {
                case 0:
                    tab.setText(R.string.hotspot);
                    break;
                case 1:
                    tab.setText(R.string.recommend);
                    break;
                case 2:
                    tab.setText(R.string.attention);
            }
        });
        // attach creates the tabs and keeps TabLayout and pager in step; it requires the adapter
        // set above, as TabLayoutMediator throws if the pager has none.
        mediator.attach();
    }

    public final void loadGiftTasks() {
        RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
        // Sends an empty parameter map with the access token to /gift/query, tagged with TAG.
        RequestHelper.sendRequest(requestConfig, new HashMap<>(), ApiConfig.accessToken,
                "/gift/query", requireActivity(), TAG);
        requestConfig.callback = new RequestCallback() {
            @Override
            public void onResult(String result, String msg) {
                // Parsing happens only for a non-empty result whose code is the string "200";
                // malformed JSON is caught and printed, leaving taskList and signInDays unchanged.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject data = new JSONObject(result);
                        String code = data.optString("code");
                        if (code.equals("200")) {
                            JSONObject jb = data.optJSONObject("content");
                            if(jb != null) {
                                JSONArray ja = jb.optJSONArray("task");
                                // A missing or empty task array leaves taskList at its earlier
                                // value (null on first load), yet signInDays is still updated and
                                // message 0 still sent.
                                if (ja != null && ja.length() > 0) {
                                    taskList = new ArrayList<>();
                                    for (int i = 0; i < ja.length(); i++) {
                                        TaskBean task = new TaskBean();
                                        // Absent fields fall back to opt defaults: receive false
                                        // and id 0.
                                        task.setReceive(ja.optJSONObject(i).optBoolean("receive"));
                                        task.setId(ja.optJSONObject(i).optInt("id"));
                                        taskList.add(task);
                                    }
                                }
                                signInDays = jb.optInt("signInDays");
                                // Views are updated from handleMessage on the handler's thread
                                // rather than inside this callback.
                                handler.sendEmptyMessage(0);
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

    public final void initViews() {
        viewPager = rootView.findViewById(R.id.viewpager_home);
        tabLayout = rootView.findViewById(R.id.tabLayout_home);
        AppCompatImageButton postUp = rootView.findViewById(R.id.post_up_home);
        AppCompatImageButton more = rootView.findViewById(R.id.more_home);
        AppCompatImageView closeDrawer = rootView.findViewById(R.id.closeDrawer_home);
        remindAllImage = rootView.findViewById(R.id.remindAll_home);
        remindGiftImage = rootView.findViewById(R.id.remindGift_home);
        LinearLayout gift = rootView.findViewById(R.id.gift_home);
        LinearLayout vip = rootView.findViewById(R.id.vip_home);
        LinearLayout check = rootView.findViewById(R.id.check_home);
        LinearLayout history = rootView.findViewById(R.id.history_home);
        LinearLayout drafts = rootView.findViewById(R.id.drafts_home);
        drawerLayout = rootView.findViewById(R.id.drawer_home);
        // Keeps up to two pages either side alive offscreen, so all three pages stay created.
        viewPager.setOffscreenPageLimit(2);
        postUp.setOnClickListener(this);
        more.setOnClickListener(this);
        gift.setOnClickListener(this);
        vip.setOnClickListener(this);
        check.setOnClickListener(this);
        history.setOnClickListener(this);
        drafts.setOnClickListener(this);
        closeDrawer.setOnClickListener(this);
        // Created here with this fragment as its callback, on the looper of the thread running
        // initViews.
        handler = new Handler(this);
    }

    // Shows the sign-in popup at most once per day
    public final void showSignInRemind(int signInDays) {
        // A missing stored value or one from another day opens the popup; e.g. a value saved
        // yesterday differs from today's string, so the popup shows, and a second call later today
        // finds an equal value and skips.
        String today = getCurrentDate();
        String only = SharedPreferenceUtils.getString(requireContext(), "user_only_day");
        if (!today.equals(only)) {
            // The popup closes on an outside touch and appears without animation.
            new XPopup.Builder(requireActivity())
                    .dismissOnTouchOutside(true)
                    .popupAnimation(PopupAnimation.NoAnimation)
                    .asCustom(new CenterPopupView(requireActivity()) {

                        public AppCompatTextView contentText;
                        public AppCompatImageButton closeButton;
                        public AppCompatButton confirmButton;


                        @Override
                        public int getImplLayoutId() {
                            return R.layout.pop_remind_gift;
                        }

                        @Override
                        public void onCreate() {
                            super.onCreate();
                            contentText = findViewById(R.id.content_gift_remind_pop);
                            closeButton = findViewById(R.id.quit_gift_remind_pop);
                            confirmButton = findViewById(R.id.confirm_gift_remind_pop);
                            // The text wraps signInDays between two fixed strings, e.g. 5 days
                            // puts "5" between the prefix and the suffix.
                            StringBuilder content = new StringBuilder("您已连续签到");
                            content.append(signInDays).append("天");
                            contentText.setText(content);
                            // Today is recorded when the popup content is created, not on close,
                            // so any way of dismissing still counts as shown today.
                            SharedPreferenceUtils.putString(requireContext(), "user_only_day", today);
                            closeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dismiss();
                                }
                            });
                            confirmButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Confirm opens the gift screen before dismissing, while the
                                    // close button only dismisses.
                                    ImageOptions.getInstance().startActivity(requireActivity(), GiftActivity.class);
                                    dismiss();
                                }
                            });
                        }

                    }).show();
        }
    }
}
