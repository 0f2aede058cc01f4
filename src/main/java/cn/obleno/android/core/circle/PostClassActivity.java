/*
 * Lets the user pick a community to post into, then returns it to the caller with setResult(1,
 * ...) and the "communityId" and "communityName" extras before finishing. A category list from the
 * getCommunity endpoint drives a three-column grid of subcategories. Each category's grid is
 * fetched from getTypes/post and kept in cachedPages by list position. selectedIndex tracks the
 * highlighted category and is reused on resume and on pull-to-refresh. Pressing Enter in the
 * search field swaps the refresh area for results from search/post, and clearing the field swaps
 * it back. Entries flagged as having children open a centered popup listing them, and tapping a
 * child returns that child.
 */
package cn.obleno.android.core.circle;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.bean.ClassLeftBean;
import cn.obleno.android.bean.ClassRightBean;
import cn.obleno.android.bean.ClassSearchBean;
import cn.obleno.android.bean.PopCircleBean;
import cn.obleno.android.utils.BaseUtils;
import cn.obleno.android.utils.ToastUtil;
import cn.obleno.android.view.TopBar;

import com.lxj.xpopup.core.CenterPopupView;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.adapter.ClassSearchAdapter;
import app.adapter.LeftClassificationAdapter;
import app.adapter.PopCircleAdapter;
import app.adapter.RightClassificationAdapter;
import app.net.RequestCallback;
import app.net.RequestHelper;

import com.lzy.okgo.model.Response;
import com.lxj.xpopup.XPopup;
import config.ApiConfig;
import com.lxj.xpopup.enums.PopupAnimation;
import dialog.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as listener for all three adapters and the refresh layout, so every tap and pull comes back
 * into this activity. The two onItemClick overloads differ only by parameter list, and
 * onItemClick2 serves the search list.
 */
public class PostClassActivity extends BaseActivity implements LeftClassificationAdapter.OnItemClickListener, RightClassificationAdapter.OnItemClickListener, OnRefreshListener, ClassSearchAdapter.OnItemClickListener {

    public TopBar topBar;
    //左侧列表
    public RecyclerView linkageRecyclerView;
    /**
     * Stays null until the first getCommunity response with a "data" array arrives; onResume and
     * onRefresh use that null to tell "not loaded yet" apart from "loaded".
     */
    public List<ClassLeftBean> leftItems;
    /**
     * noIntentLayout shows when the category request reaches onResponse. haveListLayout holds the
     * two panes, noListLayout replaces the grid for a category with no entries, and noSearchLayout
     * shows for an empty search result.
     */
    public LinearLayout noIntentLayout,noListLayout,haveListLayout,noSearchLayout;
    public SmartRefreshLayout refreshLayout;
    public LeftClassificationAdapter linkageAdapter;
    public AppCompatTextView titleText;
    //右侧列表
    public RecyclerView rightGridRecyclerView;
    public List<ClassRightBean> rightItems;
    public RightClassificationAdapter rightAdapter;
    /**
     * Keyed by left-list position. A null value means never fetched. An empty list means fetched
     * with no entries, and it shows noListLayout without a new request. The map is recreated by
     * loadCommunities, which discards every page.
     */
    public Map<Integer, List<ClassRightBean>> cachedPages;
    /**
     * Starts at 0 and changes only on a left-list click. Each grid response compares its own
     * position with this value and drops itself when they differ.
     */
    public int selectedIndex;
    //搜索相关
    public AppCompatEditText searchEdit;
    public RecyclerView searchRecyclerView;
    public List<ClassSearchBean> searchItems;
    public ClassSearchAdapter searchAdapter;
    /**
     * Holds the trimmed search text captured when Enter is pressed.
     */
    public String keyword;
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_class);
        // Views and adapters must exist before loadCommunities, because its callback writes to
        // both.
        initViews();
        loadCommunities();
    }

    @Override
    public void onResume(){
        super.onResume();
        // On the first resume the category request has not returned, so leftItems is null and
        // nothing happens. Later resumes re-select the current category: position 0 refetches, and
        // other positions redraw from the cache.
        if(leftItems!=null && selectedIndex<leftItems.size() && leftItems.size() > 0)
            selectLeftItem(selectedIndex);
    }

    //初始化视图及监听器
    public final void initViews(){
        topBar = findViewById(R.id.topbar_postClass);
        topBar.setTitleContent("选择圈子");
        topBar.setLeftArrowListener(this);

        noIntentLayout = findViewById(R.id.layout_noIntent);
        noListLayout = findViewById(R.id.noList_postClass);
        noSearchLayout = findViewById(R.id.noSearch_postClass);
        searchEdit = findViewById(R.id.search_postClass);
        haveListLayout = findViewById(R.id.haveList_postClass);
        refreshLayout = findViewById(R.id.refreshLayout_postClass);
        // Pull-down shows a ClassicsHeader and calls onRefresh below; over-scroll dragging is
        // turned off.
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableAutoLoadMore(true);

        titleText = findViewById(R.id.title_postClass);

        //左侧列表
        linkageRecyclerView = findViewById(R.id.linkage_postClass);
        linkageRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // leftItems is still null at this point; the categories reach the adapter later through
        // addItems in loadCommunities.
        linkageAdapter = new LeftClassificationAdapter(this,leftItems);

        //右侧列表
        rightGridRecyclerView = findViewById(R.id.rightGrid_postClass);
        // Three columns per row for the subcategory grid.
        rightGridRecyclerView.setLayoutManager(new GridLayoutManager(this,3));
        rightAdapter = new RightClassificationAdapter(this,rightItems);
        rightGridRecyclerView.setItemAnimator(new DefaultItemAnimator());

        //搜索列表
        searchRecyclerView = findViewById(R.id.recyclerSearch_postClass);
        searchRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        searchAdapter = new ClassSearchAdapter(this,searchItems);
        searchRecyclerView.setItemAnimator(new DefaultItemAnimator());

        linkageRecyclerView.setAdapter(linkageAdapter);
        linkageAdapter.setOnItemClickListener(this);

        rightGridRecyclerView.setAdapter(rightAdapter);
        rightAdapter.setOnItemClickListener(this);

        searchRecyclerView.setAdapter(searchAdapter);
        searchAdapter.setOnItemClickListener(this);

        BaseUtils.getInstance().setEditTextInputSpace(searchEdit,25);
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A key press sends both DOWN and UP events, so matching only ACTION_DOWN runs one
                // search per Enter press.
                if (keyCode==KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    keyword = Objects.requireNonNull(searchEdit.getText()).toString().trim();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard using the window token of whichever view currently has
                    // focus.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // Whitespace-only input trims to "" and gets the toast instead of a request.
                    if(TextUtils.isEmpty(keyword)) {
                        ToastUtil.shortMessage(PostClassActivity.this,"搜索内容不能为空");
                    }
                    else
                        searchPosts(keyword);
                }
                // Returning false lets the EditText handle the key as well.
                return false;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Only an emptied field restores the category view. Other edits do not search, so
                // old results stay until Enter is pressed again.
                if(TextUtils.isEmpty(s.toString())) {
                    refreshLayout.setVisibility(View.VISIBLE);
                    searchRecyclerView.setVisibility(View.GONE);
                    noSearchLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // With categories loaded, a pull re-runs the current selection, so position 0 refetches
        // and cached positions redraw. Before any categories exist, it retries the category
        // request instead.
        if(leftItems!=null) {
            if(selectedIndex<leftItems.size() && leftItems.size() > 0)
                selectLeftItem(selectedIndex);
        }
        else
            loadCommunities();
    }

    //左侧列表二级界面跳转
    @Override
    public void onItemClick(View view, int position, String id, String name, boolean hasChildren, JSONArray children) {
        // A parent entry opens a popup of its children. A leaf entry returns at once, but only if
        // its id parses to a positive integer.
        if(hasChildren){
            //创建并呈现弹窗
            new XPopup.Builder(this).dismissOnTouchOutside(true).maxHeight(BaseUtils.getInstance().dip2px(400))
                    .popupAnimation(PopupAnimation.NoAnimation)
                    .asCustom(new CenterPopupView(this) {
                        // Popup state lives on the anonymous view and is rebuilt for each popup.
                        public RecyclerView popRecyclerView;
                        public PopCircleAdapter popCircleAdapter;
                        public List<PopCircleBean> popItems;
                        @Override
                        public void onCreate() {
                            // XPopup inflates pop_vertical (see getImplLayoutId) before calling
                            // onCreate, so the RecyclerView can be looked up here.
                            super.onCreate();
                            popRecyclerView = findViewById(R.id.recyclerView_link_pop);
                            //设置布局管理器为 LinearLayoutManager
                            popRecyclerView.setLayoutManager(new LinearLayoutManager(PostClassActivity.this, RecyclerView.VERTICAL, false));
                            // popItems is still null when the adapter is built; the list arrives
                            // through setItems once children are read.
                            popCircleAdapter = new PopCircleAdapter(popItems);
                            popRecyclerView.setItemAnimator(new DefaultItemAnimator());
                            popRecyclerView.setAdapter(popCircleAdapter);
                            // Each child becomes one bean from its "id" and "name". For example,
                            // [{"id":"12","name":"A"},{"id":"13","name":"B"}] gives two rows. A
                            // null or empty array leaves the popup without rows.
                            if (children != null && children.length() > 0) {
                                popItems = new ArrayList<>();
                                for(int i=0;i<Objects.requireNonNull(children).length();i++) {
                                    PopCircleBean bean = new PopCircleBean();
                                    bean.setClassId(children.optJSONObject(i).optString("id"));
                                    bean.setClassName(children.optJSONObject(i).optString("name"));
                                    popItems.add(bean);
                                }
                                popCircleAdapter.setItems(popItems);
                            }
                            popCircleAdapter.setOnItemClickListener(new PopCircleAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position, String className, String classID) {
                                    Intent intent = new Intent();
                                    intent.putExtra("communityId",classID);
                                    intent.putExtra("communityName",className);
                                    // Same result contract as a leaf tap: code 1 with both extras.
                                    // The popup is dismissed before the activity finishes.
                                    setResult(1,intent);
                                    dismiss();
                                    finish();
                                }
                            });
                        }
                        @Override
                        public int getImplLayoutId() {
                            return R.layout.pop_vertical;
                        }
                    }).show();
        }
        else{
            // id must be a decimal integer string, because parseInt throws otherwise. "0" or a
            // negative id does nothing and leaves the activity open.
            if(Integer.parseInt(id)>0) {
                Intent intent = new Intent();
                intent.putExtra("communityId",id);
                intent.putExtra("communityName",name);
                setResult(1,intent);
                finish();
            }
        }
    }

    //左侧列表一级界面跳转
    @Override
    public void onItemClick(View view, int position, String classID) {
        // selectedIndex is set before the request starts, so a response that arrives later for
        // another position sees the mismatch and is dropped.
        selectedIndex = position;
        selectLeftItem(position);
    }

    //搜索列表二级界面跳转
    @Override
    public void onItemClick2(View view, int position, String id, String name, boolean isParent, JSONArray children) {
        // Same two-way split as the grid handler above, driven by the search row's isParent flag.
        if(isParent){
            //创建并呈现弹窗
            new XPopup.Builder(this).dismissOnTouchOutside(true).maxHeight(BaseUtils.getInstance().dip2px(400))
                    .popupAnimation(PopupAnimation.NoAnimation)
                    .asCustom(new CenterPopupView(this) {
                        // Popup body matches the one in onItemClick: it lists the children and
                        // returns the tapped child.
                        public RecyclerView popRecyclerView;
                        public PopCircleAdapter popCircleAdapter;
                        public List<PopCircleBean> popItems;
                        @Override
                        public void onCreate() {
                            super.onCreate();
                            popRecyclerView = findViewById(R.id.recyclerView_link_pop);
                            //设置布局管理器为 LinearLayoutManager
                            popRecyclerView.setLayoutManager(new LinearLayoutManager(PostClassActivity.this, RecyclerView.VERTICAL, false));
                            popCircleAdapter = new PopCircleAdapter(popItems);
                            popRecyclerView.setItemAnimator(new DefaultItemAnimator());
                            popRecyclerView.setAdapter(popCircleAdapter);
                            // Children come from the search row's "thirds" array when the adapter
                            // passes it back.
                            if (children != null && children.length() > 0) {
                                popItems = new ArrayList<>();
                                for(int i=0;i<Objects.requireNonNull(children).length();i++) {
                                    PopCircleBean bean = new PopCircleBean();
                                    bean.setClassId(children.optJSONObject(i).optString("id"));
                                    bean.setClassName(children.optJSONObject(i).optString("name"));
                                    popItems.add(bean);
                                }
                                popCircleAdapter.setItems(popItems);
                            }
                            popCircleAdapter.setOnItemClickListener(new PopCircleAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position, String className, String classID) {
                                    Intent intent = new Intent();
                                    intent.putExtra("communityId",classID);
                                    intent.putExtra("communityName",className);
                                    // Returns the chosen child with result code 1 and closes both
                                    // the popup and the activity.
                                    setResult(1,intent);
                                    dismiss();
                                    finish();
                                }
                            });
                        }
                        @Override
                        public int getImplLayoutId() {
                            return R.layout.pop_vertical;
                        }
                    }).show();
        }
        else{
            // Leaf rows from search return directly, under the same positive-id rule as the grid.
            if(Integer.parseInt(id)>0) {
                Intent intent = new Intent();
                intent.putExtra("communityId",id);
                intent.putExtra("communityName",name);
                setResult(1,intent);
                finish();
            }
        }
    }

    //设置左侧列表
    public final void selectLeftItem(int position){
        // Three cases. An uncached position fetches and caches its grid. Position 0 fetches again
        // even when cached. Any other cached position redraws from memory without a request. For
        // example, the first tap on position 2 fetches, and a second tap reuses the stored list.
        // Flags are strings, with "1" marking the single highlighted row.
        for (int i = 0; i < leftItems.size(); i++) {
            leftItems.get(i).setIsChecked("0");
        }

        leftItems.get(position).setIsChecked("1");
        // Passing the same list back makes the adapter redraw the changed highlight.
        linkageAdapter.replaceItems(leftItems);
        titleText.setText(leftItems.get(position).getTitle());

        // 检查是否已经缓存了该页的数据
        if (cachedPages.get(position) == null) {
            // 没有缓存数据，加载网络数据并缓存
            RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
            Map<String,Object> params = new HashMap<>();
            // The category's server "id", stored through setUserId in loadCommunities, selects
            // which grid to fetch.
            params.put("id", leftItems.get(position).getUserId());
            RequestHelper.sendRequest(requestConfig, params, ApiConfig.accessToken, "/yindi/community/getTypes/post",this, "CXC_PostClassActivity");
            requestConfig.callback = new RequestCallback() {
                @Override
                public void onResult(String code, String content) {
                    // code carries the response body as JSON text in the shape
                    // {"code":"200","content":{"data":[...]}}. optString also turns a numeric 200
                    // into "200".
                    if (!TextUtils.isEmpty(code))
                        try {
                            JSONObject jsonObject = new JSONObject(code);
                            //认证码 成功
                            if (jsonObject.optString("code").equals("200")) {
                                JSONObject jsonObject1 = jsonObject.optJSONObject("content");
                                if (jsonObject1 != null) {
                                    //处理请求结果
                                    JSONArray jsonArray = jsonObject1.optJSONArray("data");
                                    // Drops stale replies. If the user taps 1 and then 3 before 1
                                    // answers, the reply for 1 is ignored, no cache is written,
                                    // and cachedPages still has no page for 1, so the next visit
                                    // to 1 fetches again.
                                    if (position != selectedIndex) return;
                                    // A fresh list per response keeps every cache entry a separate
                                    // list object.
                                    rightItems = new ArrayList<>();
                                    if (jsonArray != null) {
                                        if (jsonArray.length() > 0) {
                                            rightGridRecyclerView.setVisibility(View.VISIBLE);
                                            noListLayout.setVisibility(View.GONE);
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                ClassRightBean bean = new ClassRightBean();
                                                // Entries whose id parses to 0 or less are skipped.
                                                // For example, ids "5", "0" and "-1" leave only "5".
                                                if(Integer.parseInt(jsonArray.optJSONObject(i).optString("id"))>0) {
                                                    bean.setId(jsonArray.optJSONObject(i).optString("id"));
                                                    bean.setName(jsonArray.optJSONObject(i).optString("name"));
                                                    // "hot" is kept as text here, while the search
                                                    // results parse it as an int.
                                                    bean.setCount(jsonArray.optJSONObject(i).optString("hot"));
                                                    bean.setImage(jsonArray.optJSONObject(i).optString("imageUrl"));
                                                    bean.setSpecialCommunity(jsonArray.optJSONObject(i).optBoolean("isNewCommunity"));
                                                    // The "thirds" array is stored as-is and is what a
                                                    // parent row later shows in its popup.
                                                    bean.setThirds(jsonArray.optJSONObject(i).optJSONArray("thirds"));
                                                    rightItems.add(bean);
                                                }
                                            }
                                            // 缓存网络数据
                                            cachedPages.put(position, rightItems);
                                            //设置数据并显示
                                            rightAdapter.replaceItems(rightItems);
                                        } else {
                                            // An empty array is still cached, so revisiting shows
                                            // noListLayout with no request (except for position
                                            // 0).
                                            cachedPages.put(position, rightItems);
                                            rightAdapter.replaceItems(rightItems);
                                            rightGridRecyclerView.setVisibility(View.GONE);
                                            noListLayout.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed body is only logged; the grid keeps whatever it showed
                            // before.
                            e.printStackTrace();
                        }
                }
                @Override
                public void onFinish(){
                    // Ends the pull-to-refresh indicator for this request.
                    refreshLayout.finishRefresh();
                }
            };
        }
        else if(position==0){
            // 第一项即使已缓存也重新加载
            RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
            // Same request and handling as the uncached branch. The entry it caches for position 0
            // is never read, because position 0 always takes one of the two fetching branches.
            Map<String,Object> params = new HashMap<>();
            params.put("id", leftItems.get(position).getUserId());
            RequestHelper.sendRequest(requestConfig, params, ApiConfig.accessToken, "/yindi/community/getTypes/post",this, "CXC_PostClassActivity");
            requestConfig.callback = new RequestCallback() {
                @Override
                public void onResult(String code, String content) {
                    if (!TextUtils.isEmpty(code))
                        try {
                            JSONObject jsonObject = new JSONObject(code);
                            //认证码 成功
                            if (jsonObject.optString("code").equals("200")) {
                                JSONObject jsonObject1 = jsonObject.optJSONObject("content");
                                if (jsonObject1 != null) {
                                    //处理请求结果
                                    JSONArray jsonArray = jsonObject1.optJSONArray("data");
                                    // Same stale-reply check: the reply is dropped if the
                                    // selection has moved off position 0.
                                    if (position != selectedIndex) return;
                                    rightItems = new ArrayList<>();
                                    if (jsonArray != null) {
                                        if (jsonArray.length() > 0) {
                                            rightGridRecyclerView.setVisibility(View.VISIBLE);
                                            noListLayout.setVisibility(View.GONE);
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                ClassRightBean bean = new ClassRightBean();
                                                if(Integer.parseInt(jsonArray.optJSONObject(i).optString("id"))>0) {
                                                    bean.setId(jsonArray.optJSONObject(i).optString("id"));
                                                    bean.setName(jsonArray.optJSONObject(i).optString("name"));
                                                    bean.setCount(jsonArray.optJSONObject(i).optString("hot"));
                                                    bean.setImage(jsonArray.optJSONObject(i).optString("imageUrl"));
                                                    bean.setSpecialCommunity(jsonArray.optJSONObject(i).optBoolean("isNewCommunity"));
                                                    bean.setThirds(jsonArray.optJSONObject(i).optJSONArray("thirds"));
                                                    rightItems.add(bean);
                                                }
                                            }
                                            // 缓存网络数据
                                            cachedPages.put(position, rightItems);
                                            //设置数据并显示
                                            rightAdapter.replaceItems(rightItems);
                                        } else {
                                            // Empty result for position 0: cache it and show the
                                            // no-list layout.
                                            cachedPages.put(position, rightItems);
                                            rightAdapter.replaceItems(rightItems);
                                            rightGridRecyclerView.setVisibility(View.GONE);
                                            noListLayout.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                }
                @Override
                public void onFinish(){
                    refreshLayout.finishRefresh();
                }
            };
        }
        else {
            // 缓存了数据，直接使用缓存的数据
            rightGridRecyclerView.setVisibility(cachedPages.get(position).isEmpty() ? View.GONE : View.VISIBLE);
            noListLayout.setVisibility(cachedPages.get(position).isEmpty() ? View.VISIBLE : View.GONE);
            rightAdapter.replaceItems(cachedPages.get(position));
            refreshLayout.finishRefresh();
        }
    }

    //加载圈子信息
    public final void loadCommunities(){
        // Resets the page cache before the request. selectLeftItem needs this map to be non-null.
        cachedPages = new HashMap<>();
        RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
        Map<String,Object> params = new HashMap<>();
        // The category request sends no parameters.
        RequestHelper.sendRequest(requestConfig, params, ApiConfig.accessToken, "/yindi/community/getCommunity",this, "CXC_PostClassActivity");
        requestConfig.callback = new RequestCallback() {
            @Override
            public void onResult(String code, String content) {
                if (!TextUtils.isEmpty(code))
                    try {
                        JSONObject jsonObject = new JSONObject(code);
                        //认证码 成功
                        if (jsonObject.optString("code").equals("200")) {
                            JSONObject jsonObject1 = jsonObject.optJSONObject("content");
                            if (jsonObject1 != null) {
                                //处理请求结果
                                JSONArray jsonArray = jsonObject1.optJSONArray("data");
                                // leftItems becomes non-null once a 200 response with content
                                // arrives, even before the array is checked.
                                leftItems = new ArrayList<>();
                                if (jsonArray != null) {
                                    if (jsonArray.length() > 0) {
                                        haveListLayout.setVisibility(View.VISIBLE);
                                        noIntentLayout.setVisibility(View.GONE);
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            ClassLeftBean bean = new ClassLeftBean();
                                            bean.setTitle(jsonArray.optJSONObject(i).optString("name"));
                                            // Category "id" is stored through setUserId, which
                                            // selectLeftItem later reads as the request id.
                                            bean.setUserId(jsonArray.optJSONObject(i).optString("id"));
                                            leftItems.add(bean);
                                        }
                                        linkageAdapter.addItems(leftItems);
                                        // This runs from onCreate, or from onRefresh before any
                                        // category exists; in both cases selectedIndex is still 0,
                                        // so the stale check accepts the reply for position 0.
                                        selectLeftItem(0);
                                    }
                                    else{
                                        // An empty category array hides both the list and
                                        // noIntentLayout.
                                        haveListLayout.setVisibility(View.GONE);
                                        noIntentLayout.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
            @Override
            public void onResponse(Response<String> error) {
                super.onResponse(error);
                // This is the only place that makes noIntentLayout visible, and it also hides the
                // two-pane list.
                haveListLayout.setVisibility(View.GONE);
                noIntentLayout.setVisibility(View.VISIBLE);
            }
            @Override
            public void onFinish(){
                // Closes the refresh indicator when the category request finishes.
                refreshLayout.finishRefresh();
            }
        };
    }

    //进行关键字圈子搜索
    public final void searchPosts(String content) {
        // Moves the cursor to the end of the searched text.
        searchEdit.setSelection(content.length());
        // loadingDialog is inherited from BaseActivity; onFinish below dismisses it.
        loadingDialog = DialogUtil.show(this, null);
        RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
        Map<String,Object> params = new HashMap<>();
        params.put("keyword",content);
        RequestHelper.sendRequest(requestConfig, params, ApiConfig.accessToken, "/yindi/community/search/post",this, "CXC_PostClassActivity");
        requestConfig.callback = new RequestCallback() {
            @Override
            public void onResult(String code, String content) {
                if (!TextUtils.isEmpty(code))
                    try {
                        JSONObject jsonObject = new JSONObject(code);
                        //认证码 成功
                        if (jsonObject.optString("code").equals("200")) {
                            JSONObject jsonObject1 = jsonObject.optJSONObject("content");
                            if (jsonObject1 != null) {
                                //处理请求结果
                                JSONArray jsonArray = jsonObject1.optJSONArray("data");
                                if (jsonArray != null) {
                                    // A non-empty result hides the category view and shows the
                                    // search list.
                                    if (jsonArray.length() > 0) {
                                        refreshLayout.setVisibility(View.GONE);
                                        searchRecyclerView.setVisibility(View.VISIBLE);
                                        noSearchLayout.setVisibility(View.GONE);
                                        // A fresh list per search replaces the earlier results in
                                        // the adapter.
                                        searchItems = new ArrayList<>();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            ClassSearchBean bean = new ClassSearchBean();
                                            bean.setId(jsonArray.optJSONObject(i).optString("id"));
                                            bean.setName(jsonArray.optJSONObject(i).optString("name"));
                                            // A missing or non-numeric "hot" becomes 0.
                                            bean.setCount(jsonArray.optJSONObject(i).optInt("hot",0) );
                                            bean.setImage(jsonArray.optJSONObject(i).optString("imageUrl"));
                                            bean.setSpecialCommunity(jsonArray.optJSONObject(i).optBoolean("isNewCommunity"));
                                            bean.setThirds(jsonArray.optJSONObject(i).optJSONArray("thirds"));
                                            searchItems.add(bean);
                                        }
                                        searchAdapter.replaceItems(searchItems);
                                    }
                                    else{
                                        // An empty array shows noSearchLayout. A non-200 code or a
                                        // missing "data" leaves the views as they were.
                                        refreshLayout.setVisibility(View.GONE);
                                        searchRecyclerView.setVisibility(View.GONE);
                                        noSearchLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
            @Override
            public void onFinish(){
                // Removes the loading dialog shown when the search started.
                DialogUtil.dismiss(loadingDialog);
            }
        };
    }
}
