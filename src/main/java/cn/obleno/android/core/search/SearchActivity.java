/*
 * Implements a search screen that shows saved search history, suggested keywords and a recommended
 * list, runs searches, and pages through the results. Search history is stored in shared
 * preferences as one comma-joined string and mirrored in historyList. Network callbacks fill the
 * bean lists and adapters, then post message codes to the Handler. handleMessage switches
 * visibility between the find area, the result list, the topic list and the empty notice, and
 * records the keyword in history. keyword, searchHint, fromHistory, searchType, currentPage,
 * totalCount and searchBeans are shared by the entry points that start a search. onCreate must
 * call initViews before initRecyclerViews, and initRecyclerViews before showHistory.
 */
package cn.obleno.android.core.search;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.bean.HotspotTalkBean;
import cn.obleno.android.bean.SearchBean;
import cn.obleno.android.bean.SearchFindBean;
import cn.obleno.android.core.hotspot.PostHotspotActivity;
import cn.obleno.android.core.post.PostInfoActivity;
import cn.obleno.android.core.show.ShowPageMineActivity;
import cn.obleno.android.core.show.ShowPageOtherActivity;
import cn.obleno.android.utils.BaseUtils;
import cn.obleno.android.utils.LogUtil;
import cn.obleno.android.utils.NumberUtils;
import cn.obleno.android.utils.SharedPreferenceUtils;
import cn.obleno.android.utils.ToastUtil;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.adapter.HotspotAdapter;
import app.adapter.SearchAdapter;
import app.adapter.SearchFindAdapter;
import app.adapter.SearchHistoryAdapter;
import app.net.RequestCallback;
import app.net.RequestHelper;

import config.ApiConfig;
import dialog.DialogUtil;
import image.ImageOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索页
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, Handler.Callback, SearchAdapter.OnItemClickListener, SearchFindAdapter.OnFindClickListener, SearchHistoryAdapter.OnHistoryClickListener, OnLoadMoreListener, RadioGroup.OnCheckedChangeListener, HotspotAdapter.OnHotspotClickListener {

	/**
	 * In-memory history with the newest entry at index 0. It is trimmed to six entries in several
	 * places and written back to preferences, joined by commas, on delete and in onDestroy.
	 */
	public List<String> historyList;
	/**
	 * Keywords from the suggestion request; handleMessage case 1 places up to six of them into the
	 * three rows of text views.
	 */
	public List<String> suggestions;

	public SearchHistoryAdapter historyAdapter;
	public RecyclerView historyRecyclerView;
	public LinearLayout historyLayout;
	/**
	 * The raw comma-joined history string read in onCreate; showHistory splits it into
	 * historyList.
	 */
	public String historyText;
	/**
	 * Replaced each time the find request returns; onFindClick looks entries up by the adapter
	 * position it receives.
	 */
	public List<SearchFindBean> findList;
	public SearchFindAdapter findAdapter;
	public RecyclerView findRecyclerView;
	public NestedScrollView findLayout;
	public List<HotspotTalkBean> hotspotList;
	/**
	 * Result list. A first-page search replaces it, loadMore appends to it, and message 5 edits
	 * the entry at clickedPosition in place.
	 */
	public List<SearchBean> searchBeans;
	public HotspotAdapter hotspotAdapter;
	public RecyclerView hotspotRecycler;
	public SearchAdapter searchAdapter;
	public RecyclerView searchListView;
	public SmartRefreshLayout refreshLayout;
	public LinearLayout noListLayout;
	public LinearLayout searchListLayout;
	public ImageView historyDelView;
	public ImageView backButton;
	public LinearLayout changeLayout;
	/**
	 * totalCount comes from the server's "total", and loadMore derives the page count from it.
	 * currentPage is the next page to request. searchType (0 to 3) is set by the radio group and
	 * picks the request: 0 sends no type, 1 sends type 1, 2 sends type 0, and 3 runs the topic
	 * search.
	 */
	public int totalCount, currentPage, totalPages, searchType = 0;
	/**
	 * keyword holds the trimmed box text or a tapped entry. searchHint comes from the intent extra
	 * and is used as the query when keyword is empty and fromHistory is false; typing clears it.
	 */
	public String keyword, searchHint;
	public AppCompatEditText searchEdit;
	/**
	 * Message codes: 0 applies the hint, 1 shows suggestions, 2 shows results, 3 shows recommended
	 * results with the empty notice, 4 shows topics, 5 copies returned counters into the clicked
	 * entry.
	 */
	public Handler handler;
	/**
	 * Used only for the post detail page, so that the counters that page returns reach
	 * handleActivityResult.
	 */
	public ActivityResultLauncher<Intent> activityLauncher;
	public RadioGroup radioGroup;
	public RadioButton firstRadio;
	public final String logTag = "CXC_SearchActivity";
	// 点击进入详情的条目位置
	public int clickedPosition = 0;
	// 是否按用户输入或点选的关键字搜索（否则使用默认提示词）
	public boolean fromHistory = false;
	public LinearLayout topLayout1, topLayout2, topLayout3;
	public TextView topText1, topText2, topText3, topText4, topText5, topText6;
	/**
	 * Counters copied from the detail page's result intent and applied to the clicked entry by
	 * message 5.
	 */
	public int likes, gifts, commentCount, shares;
	public TextView remindText;
	public TextView searchButton;

	// SearchActivity构造函数
	public SearchActivity() {

	}

	// 处理点赞、礼物等活动结果
	private void handleActivityResult(ActivityResult result) {
		// Only result code 1 with a data intent is handled. A missing extra reads as 0, so that
		// counter becomes 0 on the entry.
		if (result.getResultCode() == 1) {
			Intent data = result.getData();
			if (data != null) {
				// 获取传递过来的值
				gifts = data.getIntExtra("gifts", 0);
				likes = data.getIntExtra("likes", 0);
				commentCount = data.getIntExtra("comments", 0);
				shares = data.getIntExtra("shares", 0);

				// The update goes through the handler so the list edit and row refresh run inside
				// handleMessage case 5.
				handler.sendEmptyMessage(5);
			}
		}
	}

	// 清除历史记录
	public void clearHistory() {
		// Memory and adapter are cleared only when the removal reports success, so on failure the
		// visible list stays as it was.
		if (SharedPreferenceUtils.remove(SearchActivity.this, "user_SearchHistory")) {
			historyList.clear();
			historyAdapter.clear();
		}
	}

	/**
	 * Uses the views found by initViews and creates historyAdapter, which showHistory needs.
	 * Pull-to-refresh is turned off and only the load-more footer stays active; auto load-more
	 * calls onLoadMore as the list nears its end.
	 */
	public final void initRecyclerViews() {
		// 刷新布局
        refreshLayout = findViewById(R.id.refreshLayout_search);
		refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnLoadMoreListener(this);
		refreshLayout.setEnableOverScrollDrag(false);
		refreshLayout.setEnableAutoLoadMore(true);
		refreshLayout.setEnableRefresh(false);
		// 历史列表初始化
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(SearchActivity.this, RecyclerView.VERTICAL, false));
        // historyList at this moment is the list from field initialisation or null; showHistory
        // later builds a new list and passes it with setData, so setData decides what the adapter
        // shows.
        historyAdapter = new SearchHistoryAdapter(historyList);
        historyRecyclerView.setItemAnimator(null);
		historyRecyclerView.setAdapter(historyAdapter);
        historyAdapter.setOnHistoryClickListener(this);
        // 发现列表初始化
        findRecyclerView.setLayoutManager(new LinearLayoutManager(SearchActivity.this, RecyclerView.VERTICAL, false));
        findAdapter = new SearchFindAdapter(findList);
        findRecyclerView.setItemAnimator(new DefaultItemAnimator());
        findRecyclerView.setAdapter(findAdapter);
        findAdapter.setOnFindClickListener(this);
		// 搜索内容列表初始化
        searchListView.setLayoutManager(new LinearLayoutManager(SearchActivity.this, RecyclerView.VERTICAL, false));
        searchAdapter = new SearchAdapter(SearchActivity.this, searchBeans);
        searchListView.setItemAnimator(new DefaultItemAnimator());
        searchListView.setAdapter(searchAdapter);
        searchAdapter.setOnItemClickListener(this);
		//热词列表
        hotspotRecycler.setLayoutManager(new LinearLayoutManager(SearchActivity.this, RecyclerView.VERTICAL, false));
        hotspotAdapter = new HotspotAdapter(hotspotList);
        hotspotRecycler.setItemAnimator(new DefaultItemAnimator());
        hotspotRecycler.setAdapter(hotspotAdapter);
        hotspotAdapter.setOnItemClickListener(this);
	}

	// 加载搜索建议
	public final void loadSearchSuggestions() {
		// Two requests run in sequence: suggestions first, then, in its onFinish, the find list
		// (page 1, 10 items). The dialog opened here is dismissed only in the inner onFinish, so
		// it stays up across both requests. This runs from onCreate and again from the "change"
		// button.
		loadingDialog = DialogUtil.show(SearchActivity.this, null);
		RequestHelper.RequestConfig getSearchSuggestionsRequestConfig = new RequestHelper.RequestConfig();
		Map<String, Object> getSearchSuggestionsParams = new HashMap<>();
		RequestHelper.sendRequest(getSearchSuggestionsRequestConfig, getSearchSuggestionsParams, ApiConfig.accessToken, "/yindi/keyword/suggestions", SearchActivity.this, logTag);
		getSearchSuggestionsRequestConfig.callback = new RequestCallback() {
			@Override
			public void onResult(String body, String msg) {
				if (!TextUtils.isEmpty(body)) {
					try {
						JSONObject page = new JSONObject(body);
						String code = page.optString("code");
						// optString turns a numeric code into text, so both "200" and 200 in the
						// JSON pass this check.
						if (code.equals("200")) {
							JSONObject pageContent = page.optJSONObject("content");
							if (pageContent != null) {
								JSONArray dataArray = pageContent.optJSONArray("data");
								// A fresh list each time. Message 1 is posted only when a "data"
								// array is present, so without one the rows keep their old text.
								suggestions = new ArrayList<>();
								if (dataArray != null) {
									for (int i = 0; i < dataArray.length(); i++) {
										suggestions.add(dataArray.optString(i));
									}

									handler.sendEmptyMessage(1);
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
				// 查询推荐项
				RequestHelper.RequestConfig searchFindRequestConfig = new RequestHelper.RequestConfig();
				Map<String, Object> searchFindParams = new HashMap<>();
				searchFindParams.put("page", 1);
				searchFindParams.put("pageSize", 10);
				RequestHelper.sendRequest(searchFindRequestConfig, searchFindParams, ApiConfig.accessToken, "/yindi/keyword/searchFind", SearchActivity.this, logTag);
				searchFindRequestConfig.callback = new RequestCallback() {
					@Override
					public void onResult(String body, String msg) {
						if (!TextUtils.isEmpty(body)) {
							try {
								JSONObject page = new JSONObject(body);
								String code = page.optString("code");
								if (code.equals("200")) {
									JSONObject pageContent = page.optJSONObject("content");
									if (pageContent != null) {
										JSONArray dataArray = pageContent.optJSONArray("data");
										findList = new ArrayList<>();
										if (dataArray != null) {
											for (int i = 0; i < dataArray.length(); i++) {
												SearchFindBean bean = new SearchFindBean();
												bean.setId(dataArray.optJSONObject(i).optString("id"));
												bean.setContent(dataArray.optJSONObject(i).optString("title"));
												// The find entry's number is filled from the "likes"
												// field of each item.
												bean.setNumber(dataArray.optJSONObject(i).optInt("likes"));
												findList.add(bean);
											}

											findAdapter.setData(findList);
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
						// Closes the dialog opened at the start of loadSearchSuggestions.
						DialogUtil.dismiss(loadingDialog);
					}
				};
			}
		};
	}

	/**
	 * Splits the stored history and keeps at most the first six entries. For example,
	 * "a,b,c,d,e,f,g" gives seven entries and leaves a to f. An empty string hides the history
	 * block and still sets an empty list, so later size checks on historyList have a list to read.
	 */
	public final void showHistory() {
		LogUtil.d(logTag, "历史记录--" + historyText);
		if (TextUtils.isEmpty(historyText)) {
			historyLayout.setVisibility(View.GONE);
			historyList = new ArrayList<>();
		} else {
			historyLayout.setVisibility(View.VISIBLE);
			// The escaped comma matches a plain comma. String.split drops trailing empty strings,
			// so "a,b," yields two entries.
			historyList = new ArrayList<>(Arrays.asList(historyText.split("\\,")));
			// 当集合大小大于6时才进行截取
			if (historyList.size() > 6) {
				List<String> subList = historyList.subList(0, 6);
				List<String> strings = new ArrayList<>(subList);
				historyList.clear();
				historyList.addAll(strings);
				historyAdapter.setData(strings);
			} else {
				historyAdapter.setData(historyList);
			}
		}
	}

	/**
	 * Finds the views, wires click and radio listeners, creates the handler, queues message 0 for
	 * the hint, installs the Enter-key and text-change listeners, and registers the result
	 * launcher.
	 */
	public final void initViews() {
		// 没有相关帖子或用户提示
		remindText = findViewById(R.id.remind_search);
		// 无内容提示布局
		noListLayout = findViewById(R.id.noList_search);
		// 搜索结果布局
		searchListLayout = findViewById(R.id.searchList_search);
		// 发现布局
		findLayout = findViewById(R.id.find_search);
		// 搜索框
		searchEdit = findViewById((R.id.searchEdit_search));
		// 历史搜索布局
		historyLayout = findViewById((R.id.history_search));
		// 换换布局
		changeLayout = findViewById((R.id.change_search));
		// 搜索
		searchButton = findViewById((R.id.search_search));
		// 返回按钮
		backButton = findViewById((R.id.back_search));
		// 删除历史按钮
		historyDelView = findViewById((R.id.historyDel_search));
		//第一行布局
		topLayout1 = findViewById((R.id.topLin1_search));
		//第二行布局
		topLayout2 = findViewById((R.id.topLin2_search));
		//第三行布局
		topLayout3 = findViewById((R.id.topLin3_search));
		//数据
		topText1 = findViewById((R.id.top1_search));
		topText2 = findViewById((R.id.top2_search));
		topText3 = findViewById((R.id.top3_search));
		topText4 = findViewById((R.id.top4_search));
		topText5 = findViewById((R.id.top5_search));
		topText6 = findViewById((R.id.top6_search));
		// 热词列表
		hotspotRecycler = findViewById(R.id.recyclerHotspot_search);
		// 搜索结果列表
		searchListView = findViewById(R.id.recyclerView_search);
        // 发现列表
		findRecyclerView = findViewById(R.id.findRecyclerView_search);
		// 历史列表
		historyRecyclerView = findViewById(R.id.historyRecyclerView_search);
		// 单选组
		radioGroup = findViewById(R.id.radio_search);
		// 第一个单选按钮
		firstRadio = findViewById(R.id.oneRadio_search);
		if (radioGroup != null) {
			radioGroup.setOnCheckedChangeListener(this);
		}
		// 设置按钮点击事件
		historyDelView.setOnClickListener(this);
		changeLayout.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		topText1.setOnClickListener(this);
		topText2.setOnClickListener(this);
		topText3.setOnClickListener(this);
		topText4.setOnClickListener(this);
		topText5.setOnClickListener(this);
		topText6.setOnClickListener(this);

		// The handler must exist before the next line queues message 0 and before any network
		// callback posts to it.
		handler = new Handler(SearchActivity.this);
		// 禁止输入框输入空格
		BaseUtils.getInstance().setEditTextInputSpace(searchEdit, 0);

		// Queued, so it is handled after onCreate returns. If a hint was passed, it is shown in
		// the box and fromHistory is set to false, so an empty submission searches the hint.
		handler.sendEmptyMessage(0);

		// 监听回车
		searchEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 按下键盘上回车键的动作
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					keyword = Objects.requireNonNull(searchEdit.getText()).toString().trim();

					// 实例化输入法控制类
					InputMethodManager imm = (InputMethodManager) SearchActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					// 隐藏输入法
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

					doSearch();
				}
				return false;
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {
			// 文本改变之前调用
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// 文本改变的时候调用
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			// 文本改变之后调用
			@Override
			public void afterTextChanged(Editable s) {
				// When the box is emptied, the screen returns to its start state: type 0, the find
				// area visible, the result views hidden, and history shown again trimmed to six.
				// check() on the first radio triggers onCheckedChanged, but that returns early
				// because the button is not pressed, so no search starts.
				if (TextUtils.isEmpty(s.toString())) {
					searchType = 0;
					remindText.setText("还没有相关内容~");
					findLayout.setVisibility(View.VISIBLE);
					searchListView.setVisibility(View.GONE);
					refreshLayout.setVisibility(View.GONE);
					searchListLayout.setVisibility(View.GONE);
					hotspotRecycler.setVisibility(View.GONE);
					noListLayout.setVisibility(View.GONE);
					if (!firstRadio.isChecked()) {
						radioGroup.check(R.id.oneRadio_search);
					}
					if (historyList.size() > 0) {
						historyLayout.setVisibility(View.VISIBLE);
						if (historyList.size() > 6) {
							List<String> strings = new ArrayList<>(historyList.subList(0, 6));
							historyList.clear();
							historyList.addAll(strings);
							historyAdapter.setData(strings);
						} else {
							historyAdapter.setData(historyList);
						}
					} else {
						historyLayout.setVisibility(View.GONE);
					}
				} else {
					// Typed text replaces the hint and clears searchHint. fromHistory becomes
					// true, so an empty submit later shows a toast instead of searching, and
					// successful searches are saved to history.
					searchEdit.setHint("搜索关键字");
					searchHint = "";
					fromHistory = true;
				}
			}
		});

		// Registration happens during onCreate, before the activity is started, as the Activity
		// Result API requires.
		activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> handleActivityResult(result));
	}

	/**
	 * Appends text to the stored string and puts it at the front of historyList, so the stored
	 * order is oldest first while memory is newest first; onDestroy rewrites storage in memory
	 * order. For example, stored "cat,dog" with text "fox" becomes "cat,dog,fox", and fox goes to
	 * index 0. Text already present, like "cat", changes nothing.
	 */
	public void saveHistory(String text) {
		String searchHistory = SharedPreferenceUtils.getString(SearchActivity.this, "user_SearchHistory");
		if (TextUtils.isEmpty(searchHistory)) {
			// On an empty list, add and add(0, ...) give the same single-entry list.
			if (historyList.size() == 0) {
				historyList.add(text);
			} else {
				historyList.add(0, text);
			}
			SharedPreferenceUtils.putString(SearchActivity.this, "user_SearchHistory", text);
		} else {
			// The duplicate check compares whole entries of the stored string.
			if (!Arrays.asList(searchHistory.split(",")).contains(text)) {
				if (historyList.size() == 0) {
					historyList.add(text);
				} else {
					historyList.add(0, text);
				}
				SharedPreferenceUtils.putString(SearchActivity.this, "user_SearchHistory", searchHistory + "," + text);
			}
		}
	}

	/**
	 * Topic search: page 1, up to 100 items, type 2. currentPage is not reset here; it rises by
	 * one when data is non-empty. Message 4 is sent whenever a "data" array is present, even an
	 * empty one, which shows an empty topic list.
	 */
	public final void searchHotspots(String text) {
		if (fromHistory) {
			// When the query came from the box or was just set into it, the cursor moves to its
			// end.
			searchEdit.setSelection(text.length());
		}
		// 搜索话题
		loadingDialog = DialogUtil.show(SearchActivity.this, null);
		RequestHelper.RequestConfig findSearchPostRequestConfig = new RequestHelper.RequestConfig();
		Map<String, Object> findSearchPostParams = new HashMap<>();
		findSearchPostParams.put("title", text);
		findSearchPostParams.put("page", 1);
		findSearchPostParams.put("pageSize", 100);
		findSearchPostParams.put("type", 2);
		RequestHelper.sendRequest(findSearchPostRequestConfig, findSearchPostParams, ApiConfig.accessToken, "/yindi/postcontent/search", SearchActivity.this, logTag);
		findSearchPostRequestConfig.callback = new RequestCallback() {
			@Override
			public void onResult(String body, String msg) {
				if (!TextUtils.isEmpty(body)) {
					try {
						JSONObject page = new JSONObject(body);
						String code = page.optString("code");
						if (code.equals("200")) {
							JSONObject pageContent = page.optJSONObject("content");
							if (pageContent != null) {
								JSONArray dataArray = pageContent.optJSONArray("data");
								hotspotList = new ArrayList<>();
								if (dataArray != null) {
									if (dataArray.length() > 0) {
										currentPage++;
										refreshLayout.setEnableLoadMore((totalCount >= 10));
										for (int i = 0; i < dataArray.length(); i++) {
											HotspotTalkBean bean = new HotspotTalkBean();
											bean.setId(dataArray.optJSONObject(i).optInt("id"));
											bean.setSta(dataArray.optJSONObject(i).optInt("type"));
											// The "hot" count is formatted by
											// NumberUtils.getTenThousandOfANumber before it is
											// stored on the bean.
											bean.setNumber(NumberUtils.getTenThousandOfANumber(dataArray.optJSONObject(i).optInt("hot")));
											bean.setTitle(dataArray.optJSONObject(i).optString("name"));
											hotspotList.add(bean);
										}
									}

									hotspotAdapter.setHotspots(hotspotList);
									handler.sendEmptyMessage(4);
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
				DialogUtil.dismiss(loadingDialog);
			}
		};
	}

	/**
	 * First-page search with page size 10. A negative t leaves out the "type" parameter (doSearch
	 * passes -100 for that). currentPage starts at 1 and becomes 2 after a non-empty page, which
	 * is the page loadMore asks for next. Without results, the "reCommendedData" entries are shown
	 * with message 3. If those are also absent or empty, no message is sent and the views stay as
	 * they were.
	 */
	public final void searchPosts(String text, int t) {
		if (fromHistory) {
			searchEdit.setSelection(text.length());
		}
		// 重置页码
		currentPage = 1;
		// 执行搜索请求
		loadingDialog = DialogUtil.show(SearchActivity.this, null);
		RequestHelper.RequestConfig findSearchPostRequestConfig = new RequestHelper.RequestConfig();
		Map<String, Object> findSearchPostParams = new HashMap<>();
		findSearchPostParams.put("title", text);
		findSearchPostParams.put("page", 1);
		findSearchPostParams.put("pageSize", 10);
		// 类型
		if (t >= 0) {
			findSearchPostParams.put("type", t);
		}
		RequestHelper.sendRequest(findSearchPostRequestConfig, findSearchPostParams, ApiConfig.accessToken, "/yindi/postcontent/search", SearchActivity.this, logTag);
		findSearchPostRequestConfig.callback = new RequestCallback() {
			@Override
			public void onResult(String body, String msg) {
				if (!TextUtils.isEmpty(body)) {
					try {
						JSONObject page = new JSONObject(body);
						String code = page.optString("code");
						if (code.equals("200")) {
							JSONObject pageContent = page.optJSONObject("content");
							if (pageContent != null) {
								// 总数
								totalCount = pageContent.optInt("total");

								JSONArray dataArray = pageContent.optJSONArray("data");
								// A new list is built. The adapter receives it through
								// replaceItems, and both message 5 and loadMore work on this same
								// list afterwards.
								searchBeans = new ArrayList<>();
								if (dataArray != null) {
									if (dataArray.length() > 0) {
										currentPage++;
										// Load-more is on only when total is at least 10. For
										// example, total 7 disables it and total 23 enables it.
										refreshLayout.setEnableLoadMore((totalCount >= 10));
										for (int i = 0; i < dataArray.length(); i++) {
											SearchBean bean = new SearchBean();
											bean.setName(dataArray.optJSONObject(i).optString("username"));
											bean.setHeadUrl(dataArray.optJSONObject(i).optString("photo"));
											bean.setId(dataArray.optJSONObject(i).optString("id"));
											bean.setUserId(dataArray.optJSONObject(i).optString("userId"));
											bean.setTitle(dataArray.optJSONObject(i).optString("title"));
											bean.setTime(dataArray.optJSONObject(i).optString("releaseTime"));
											bean.setImageUrl(dataArray.optJSONObject(i).optString("imgUrl"));
											bean.setGifts(dataArray.optJSONObject(i).optInt("gifts"));
											bean.setLikes(dataArray.optJSONObject(i).optInt("likes"));
											bean.setResponse(dataArray.optJSONObject(i).optInt("response"));
											bean.setForwards(dataArray.optJSONObject(i).optInt("forwards"));
											bean.setTags(dataArray.optJSONObject(i).optJSONArray("tags"));
											bean.setAtUserList(dataArray.optJSONObject(i).optJSONArray("atUserList"));
											bean.setType(dataArray.optJSONObject(i).optInt("type"));
											bean.setPosts(dataArray.optJSONObject(i).optInt("postCount"));
											bean.setFans(dataArray.optJSONObject(i).optInt("fans"));
											searchBeans.add(bean);
										}
										searchAdapter.replaceItems(searchBeans);
										handler.sendEmptyMessage(2);
									} else {
										// Nothing matched, so there are no further pages to load.
										refreshLayout.setEnableLoadMore(false);
										// 尝试获取推荐数据
										// 如果用户没搜索结果则尝试获取系统推荐用户
										JSONArray reArray = pageContent.optJSONArray("reCommendedData");
										if (reArray != null) {
											if (reArray.length() > 0) {
												for (int i = 0; i < reArray.length(); i++) {
													SearchBean bean = new SearchBean();
													bean.setName(reArray.optJSONObject(i).optString("username"));
													bean.setHeadUrl(reArray.optJSONObject(i).optString("photo"));
													bean.setId(reArray.optJSONObject(i).optString("id"));
													bean.setUserId(reArray.optJSONObject(i).optString("userId"));
													bean.setTitle(reArray.optJSONObject(i).optString("title"));
													bean.setTime(reArray.optJSONObject(i).optString("releaseTime"));
													bean.setImageUrl(reArray.optJSONObject(i).optString("imgUrl"));
													bean.setGifts(reArray.optJSONObject(i).optInt("gifts"));
													bean.setLikes(reArray.optJSONObject(i).optInt("likes"));
													bean.setResponse(reArray.optJSONObject(i).optInt("response"));
													bean.setForwards(reArray.optJSONObject(i).optInt("forwards"));
													bean.setTags(reArray.optJSONObject(i).optJSONArray("tags"));
													bean.setAtUserList(reArray.optJSONObject(i).optJSONArray("atUserList"));
													bean.setType(reArray.optJSONObject(i).optInt("type"));
													bean.setPosts(reArray.optJSONObject(i).optInt("postCount"));
													bean.setFans(reArray.optJSONObject(i).optInt("fans"));
													searchBeans.add(bean);
												}
												searchAdapter.replaceItems(searchBeans);
												handler.sendEmptyMessage(3);
											}
										}
									}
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
				DialogUtil.dismiss(loadingDialog);
			}
		};
	}

	/**
	 * Dispatches on searchType: 0 posts with no type, 1 and 2 posts with types 1 and 0, and 3
	 * topics. Any other value does nothing. An empty keyword falls back to searchHint unless
	 * fromHistory is set, in which case a toast is shown. For example, when the screen opens with
	 * a hint and search is pressed without typing, message 0 has set fromHistory to false, so
	 * searchPosts(hint, -100) runs.
	 */
	public final void doSearch() {
		if (searchType == 0) {
			// 搜帖子
			if (TextUtils.isEmpty(keyword)) {
				if (fromHistory) {
					ToastUtil.shortMessage(SearchActivity.this, "搜索内容不能为空");
				} else {
					searchPosts(searchHint, -100);
				}
			} else {
				searchPosts(keyword, -100);
			}
		} else if (searchType == 1) {
			// 1用户
			if (TextUtils.isEmpty(keyword)) {
				if (fromHistory) {
					ToastUtil.shortMessage(SearchActivity.this, "搜索内容不能为空");
				} else {
					searchPosts(searchHint, 1);
				}
			} else {
				searchPosts(keyword, 1);
			}
		} else if (searchType == 2) {
			// 2帖子
			if (TextUtils.isEmpty(keyword)) {
				if (fromHistory) {
					ToastUtil.shortMessage(SearchActivity.this, "搜索内容不能为空");
				} else {
					searchPosts(searchHint, 0);
				}
			} else {
				searchPosts(keyword, 0);
			}
		} else if (searchType == 3) {
			// 搜索话题
			if (TextUtils.isEmpty(keyword)) {
				if (fromHistory) {
					ToastUtil.shortMessage(SearchActivity.this, "搜索内容不能为空");
				} else {
					searchHotspots(searchHint);
				}
			} else {
				searchHotspots(keyword);
			}
		}
	}


	@Override
	public boolean handleMessage(Message msg) {
		// Sets the hint only when one was passed in; otherwise fromHistory keeps its value.
		if (msg.what == 0) {
			if (!TextUtils.isEmpty(searchHint)) {
				searchEdit.setHint(searchHint);
				fromHistory = false;
			}
		} else if (msg.what == 1) {
			if (suggestions != null) {
				// Fills the first n text views in pairs per row and blanks the right slot of the
				// last row when n is odd. For example, 3 shows row 1 in full, row 2 with only its
				// left text, and hides row 3. More than six hits the default branch and changes
				// nothing.
				switch (suggestions.size()) {
					case 0:
						topLayout1.setVisibility(View.GONE);
						topLayout2.setVisibility(View.GONE);
						topLayout3.setVisibility(View.GONE);
						break;
					case 1:
						topLayout1.setVisibility(View.VISIBLE);
						topText1.setText(suggestions.get(0));
						topText2.setText("");
						topLayout2.setVisibility(View.GONE);
						topLayout3.setVisibility(View.GONE);
						break;
					case 2:
						topLayout1.setVisibility(View.VISIBLE);
						topText1.setText(suggestions.get(0));
						topText2.setText(suggestions.get(1));
						topLayout2.setVisibility(View.GONE);
						topLayout3.setVisibility(View.GONE);
						break;
					case 3:
						topLayout1.setVisibility(View.VISIBLE);
						topText1.setText(suggestions.get(0));
						topText2.setText(suggestions.get(1));
						topLayout2.setVisibility(View.VISIBLE);
						topText3.setText(suggestions.get(2));
						topText4.setText("");
						topLayout3.setVisibility(View.GONE);
						break;
					case 4:
						topLayout1.setVisibility(View.VISIBLE);
						topText1.setText(suggestions.get(0));
						topText2.setText(suggestions.get(1));
						topLayout2.setVisibility(View.VISIBLE);
						topText3.setText(suggestions.get(2));
						topText4.setText(suggestions.get(3));
						topLayout3.setVisibility(View.GONE);
						break;
					case 5:
						topLayout1.setVisibility(View.VISIBLE);
						topText1.setText(suggestions.get(0));
						topText2.setText(suggestions.get(1));
						topLayout2.setVisibility(View.VISIBLE);
						topText3.setText(suggestions.get(2));
						topText4.setText(suggestions.get(3));
						topLayout3.setVisibility(View.VISIBLE);
						topText5.setText(suggestions.get(4));
						topText6.setText("");
						break;
					case 6:
						topLayout1.setVisibility(View.VISIBLE);
						topText1.setText(suggestions.get(0));
						topText2.setText(suggestions.get(1));
						topLayout2.setVisibility(View.VISIBLE);
						topText3.setText(suggestions.get(2));
						topText4.setText(suggestions.get(3));
						topLayout3.setVisibility(View.VISIBLE);
						topText5.setText(suggestions.get(4));
						topText6.setText(suggestions.get(5));
						break;
					default:
						break;
				}
			}
		} else if (msg.what == 2) {
			// Shows the result list and saves the keyword only when fromHistory is set. A search
			// that used the passed-in hint therefore is not saved.
			findLayout.setVisibility(View.GONE);
			searchListView.setVisibility(View.VISIBLE);
			refreshLayout.setVisibility(View.VISIBLE);
			searchListLayout.setVisibility(View.VISIBLE);
			hotspotRecycler.setVisibility(View.GONE);
			noListLayout.setVisibility(View.GONE);

			if (fromHistory) {
				saveHistory(keyword);
			}
		} else if (msg.what == 3) {
			findLayout.setVisibility(View.GONE);
			searchListView.setVisibility(View.VISIBLE);
			refreshLayout.setVisibility(View.VISIBLE);
			searchListLayout.setVisibility(View.VISIBLE);
			hotspotRecycler.setVisibility(View.GONE);
			// Same as message 2, but the empty notice also shows above the recommended entries.
			noListLayout.setVisibility(View.VISIBLE);
			if (fromHistory) {
				saveHistory(keyword);
			}
		} else if (msg.what == 4) {
			// The topic list replaces the post list, and the refresh layout with its footer is
			// hidden.
			findLayout.setVisibility(View.GONE);
			searchListView.setVisibility(View.GONE);
			refreshLayout.setVisibility(View.GONE);
			searchListLayout.setVisibility(View.VISIBLE);
			hotspotRecycler.setVisibility(View.VISIBLE);
			noListLayout.setVisibility(View.GONE);
			if (fromHistory) {
				saveHistory(keyword);
			}
		} else if (msg.what == 5) {
			LogUtil.d(logTag, "==" + clickedPosition);
			// Checks the bounds first, then updates four counters of the clicked entry and
			// refreshes only that row.
			if (clickedPosition < searchBeans.size()) {
				if (searchBeans.size() > 0) {
					// 点赞数
					searchBeans.get(clickedPosition).setLikes(likes);
					// 评论数
					searchBeans.get(clickedPosition).setResponse(commentCount);
					// 礼物
					searchBeans.get(clickedPosition).setGifts(gifts);
					// 转发数
					searchBeans.get(clickedPosition).setForwards(shares);
					// 刷新列表数据
					searchAdapter.updateItemAt(searchBeans, clickedPosition);
				}
			}
		}
		// Returning false means the Handler's own handleMessage also runs, which the base Handler
		// leaves empty.
		return false;
	}

	@Override
	public void onItemClick(int position, String id, int type) {
		clickedPosition = position;
		if (type == 0) {
			// 点击内容
			Intent pageIntent = new Intent(SearchActivity.this, PostInfoActivity.class);
			pageIntent.putExtra("id", id);
			activityLauncher.launch(pageIntent);
		} else if (type == 1) {
			// 点击名字(去主页)
			if (TextUtils.equals(ApiConfig.userId, id)) {
				Intent pageIntent = new Intent(SearchActivity.this, ShowPageMineActivity.class);
				pageIntent.putExtra("userID", id);
				startActivity(pageIntent);
			} else {
				Intent pageIntent = new Intent(SearchActivity.this, ShowPageOtherActivity.class);
				pageIntent.putExtra("userID", id);
				pageIntent.putExtra("chatJoin", true);
				startActivity(pageIntent);
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only a press by the user continues; the programmatic check() in afterTextChanged stops
		// here.
		if (!findViewById(checkedId).isPressed()) {
			return;
		}
		// Each branch sets searchType before searching, so a later loadMore sends the same type,
		// then updates the empty-notice text and which list is visible.
		if (checkedId == R.id.oneRadio_search) {
			searchType = 0;
			// 搜帖子
			if (TextUtils.isEmpty(keyword)) {
				if (fromHistory) {
					ToastUtil.shortMessage(SearchActivity.this, "搜索内容不能为空");
				} else {
					searchPosts(searchHint, -100);
				}
			} else {
				searchPosts(keyword, -100);
			}
			remindText.setText("还没有相关内容~");
			hotspotRecycler.setVisibility(View.GONE);
			searchListView.setVisibility(View.VISIBLE);
		} else if (checkedId == R.id.twoRadio_search) {
			searchType = 1;
			// 1用户
			if (TextUtils.isEmpty(keyword)) {
				if (fromHistory) {
					ToastUtil.shortMessage(SearchActivity.this, "搜索内容不能为空");
				} else {
					searchPosts(searchHint, 1);
				}
			} else {
				searchPosts(keyword, 1);
			}
			remindText.setText("还没有相关用户~");
			hotspotRecycler.setVisibility(View.GONE);
			searchListView.setVisibility(View.VISIBLE);
		} else if (checkedId == R.id.threeRadio_search) {
			searchType = 2;
			// 2帖子
			if (TextUtils.isEmpty(keyword)) {
				if (fromHistory) {
					ToastUtil.shortMessage(SearchActivity.this, "搜索内容不能为空");
				} else {
					searchPosts(searchHint, 0);
				}
			} else {
				searchPosts(keyword, 0);
			}
			remindText.setText("还没有相关帖子~");
			hotspotRecycler.setVisibility(View.GONE);
			searchListView.setVisibility(View.VISIBLE);
		} else if (checkedId == R.id.fourRadio_search) {
			searchType = 3;
			// 搜索话题
			if (TextUtils.isEmpty(keyword)) {
				if (fromHistory) {
					ToastUtil.shortMessage(SearchActivity.this, "搜索内容不能为空");
				} else {
					searchHotspots(searchHint);
				}
			} else {
				searchHotspots(keyword);
			}
			remindText.setText("还没有相关内容~");
			hotspotRecycler.setVisibility(View.VISIBLE);
			searchListView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.search_search) {
			// 点击搜索
			keyword = Objects.requireNonNull(searchEdit.getText()).toString().trim();
			doSearch();
		} else if (id == R.id.change_search) {
			// Reloads both the suggestions and the find list.
			loadSearchSuggestions();
		} else if (id == R.id.back_search) {
			// 实例化输入法控制类
			InputMethodManager imm = (InputMethodManager) SearchActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			finish();
		} else if (id == R.id.top1_search) {
			// setText fires afterTextChanged first. Non-empty text clears searchHint there, and
			// the explicit fromHistory makes sure the result is saved. If a blank slot is tapped,
			// the screen resets and the empty keyword leads to the toast.
			keyword = topText1.getText().toString().trim();
			searchEdit.setText(keyword);
			fromHistory = true;
			doSearch();
		} else if (id == R.id.top2_search) {
			keyword = topText2.getText().toString().trim();
			searchEdit.setText(keyword);
			fromHistory = true;
			doSearch();
		} else if (id == R.id.top3_search) {
			keyword = topText3.getText().toString().trim();
			searchEdit.setText(keyword);
			fromHistory = true;
			doSearch();
		} else if (id == R.id.top4_search) {
			keyword = topText4.getText().toString().trim();
			searchEdit.setText(keyword);
			fromHistory = true;
			doSearch();
		} else if (id == R.id.top5_search) {
			keyword = topText5.getText().toString().trim();
			searchEdit.setText(keyword);
			fromHistory = true;
			doSearch();
		} else if (id == R.id.top6_search) {
			keyword = topText6.getText().toString().trim();
			searchEdit.setText(keyword);
			fromHistory = true;
			doSearch();
		} else if (id == R.id.historyDel_search) {
			clearHistory();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// The extra can be absent, giving null; the TextUtils.isEmpty checks accept null.
		searchHint = getIntent().getStringExtra("searchHint");
		historyText = SharedPreferenceUtils.getString(SearchActivity.this, "user_SearchHistory");
		ImageOptions.getInstance().addActivity(this, logTag);

		// 初始化控件
		initViews();
		// 初始化recyclerView
		initRecyclerViews();
		// 显示记录
		showHistory();
		// 加载推荐项
		loadSearchSuggestions();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (historyList.size() > 6) {
			List<String> strings = new ArrayList<>(historyList.subList(0, 6));
			historyList.clear();
			historyList.addAll(strings);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				StringJoiner sj = new StringJoiner(",");
				for (String item : strings) {
					sj.add(item);
				}
				SharedPreferenceUtils.putString(SearchActivity.this, "user_SearchHistory", sj.toString());
			}
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				StringJoiner sj = new StringJoiner(",");
				for (String item : historyList) {
					sj.add(item);
				}
				SharedPreferenceUtils.putString(SearchActivity.this, "user_SearchHistory", sj.toString());
			}
		}
	}

	@Override
	public void onHotspotClick(View v, int position, String text) {
		Intent postIntent = new Intent(SearchActivity.this, PostHotspotActivity.class);
		postIntent.putExtra("hotText", text);
		startActivity(postIntent);
	}

	@Override
	public void onHistoryClick(View view, int position, String text) {
		int id = view.getId();
		if (id == R.id.content_search_history) {
			// 点击内容
			this.keyword = text;
			fromHistory = true;
			searchEdit.setText(text);
			doSearch();
		}
		// 删除记录
		else if (id == R.id.del_search_history) {
			// The removal below runs only when this check on the list size passes.
			if (historyList.size() >= position) {
				// A list longer than six is first cut to six, so position indexes the trimmed list
				// that is stored.
				if (historyList.size() > 6) {
					List<String> strings = new ArrayList<>(historyList.subList(0, 6));
                    strings.remove(position);
					historyList.clear();
					historyList.addAll(strings);
                    historyAdapter.removeAt(historyList, position);
					// As in onDestroy, the shortened history is stored only on API 24 and later.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						StringJoiner sj = new StringJoiner(",");
						for (String item : strings) {
							sj.add(item);
						}
						SharedPreferenceUtils.putString(SearchActivity.this, "user_SearchHistory", sj.toString());
					}
				} else {
                    historyList.remove(position);
                    historyAdapter.removeAt(historyList, position);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						StringJoiner sj = new StringJoiner(",");
						for (String item : historyList) {
							sj.add(item);
						}
						SharedPreferenceUtils.putString(SearchActivity.this, "user_SearchHistory", sj.toString());
					}
				}
			}
		}
	}

	// 上拉加载更多
	@Override
	public void onLoadMore(RefreshLayout refreshLayout) {
		// Paging needs a non-empty keyword, so a search run on the passed-in hint does not load
		// further pages.
		if (!TextUtils.isEmpty(keyword)) {
			// 读取下一页
			loadMore(keyword);
		}
	}

	@Override
	public void onFindClick(int position, String text) {
		// 点击项
        Intent pageIntent = new Intent(SearchActivity.this, PostInfoActivity.class);
		// The post id comes from the find entry at the tapped position.
		pageIntent.putExtra("id", findList.get(position).getId());
		startActivity(pageIntent);
	}

	/**
	 * totalPages is the ceiling of totalCount / 10: 23 gives 2 with remainder 3, so 3 pages, and
	 * 20 gives exactly 2. After the first page currentPage is 2, and pages are requested while
	 * currentPage ≤ totalPages. Every branch ends the footer's loading state with finishLoadMore.
	 * searchType 1 sends type 1, 2 sends type 0, and 0 or 3 send no type.
	 */
	public final void loadMore(String t) {
		// 监听滚动到底部，加载更多数据
		int currentPages = currentPage;
		int total = totalCount;
		if ((total % 10) == 0) {
			totalPages = total / 10;
		} else {
			totalPages = (total / 10) + 1;
		}
		LogUtil.d("CXC_onLoadMore", "当前页数=" + currentPages + " 总页数=" + totalPages);
		// With one page or fewer there is nothing more to load.
		if (totalPages > 1) {
			if ((currentPages <= totalPages)) {
				RequestHelper.RequestConfig getSearchPostsRequestConfig = new RequestHelper.RequestConfig();
				Map<String, Object> getSearchPostsParams = new HashMap<>();
				getSearchPostsParams.put("title", t);
				getSearchPostsParams.put("page", currentPages);
				getSearchPostsParams.put("pageSize", 10);
				if (searchType == 1 || searchType == 2) {
					getSearchPostsParams.put("type", searchType == 1 ? 1 : 0);
				}
				RequestHelper.sendRequest(getSearchPostsRequestConfig, getSearchPostsParams, ApiConfig.accessToken, "/yindi/postcontent/search", SearchActivity.this, logTag);
				getSearchPostsRequestConfig.callback = new RequestCallback() {
					@Override
					public void onResult(String body, String msg) {
						if (!TextUtils.isEmpty(body)) {
							try {
								JSONObject page = new JSONObject(body);
								String code = page.optString("code");
								if (code.equals("200")) {
									// A code of 200 advances the page counter even when the
									// returned data is empty.
									currentPage++;
									JSONObject pageContent = page.optJSONObject("content");
									if (pageContent != null) {
										// 总数
										totalCount = pageContent.optInt("total");
										JSONArray dataArray = pageContent.optJSONArray("data");
										if (dataArray != null) {
											if (dataArray.length() > 0) {
												for (int i = 0; i < dataArray.length(); i++) {
													SearchBean bean = new SearchBean();
													bean.setName(dataArray.optJSONObject(i).optString("username"));
													bean.setHeadUrl(dataArray.optJSONObject(i).optString("photo"));
													bean.setId(dataArray.optJSONObject(i).optString("id"));
													bean.setUserId(dataArray.optJSONObject(i).optString("userId"));
													bean.setTitle(dataArray.optJSONObject(i).optString("title"));
													bean.setTime(dataArray.optJSONObject(i).optString("releaseTime"));
													bean.setImageUrl(dataArray.optJSONObject(i).optString("imgUrl"));
													bean.setGifts(dataArray.optJSONObject(i).optInt("gifts"));
													bean.setLikes(dataArray.optJSONObject(i).optInt("likes"));
													bean.setResponse(dataArray.optJSONObject(i).optInt("response"));
													bean.setForwards(dataArray.optJSONObject(i).optInt("forwards"));
													bean.setTags(dataArray.optJSONObject(i).optJSONArray("tags"));
													bean.setAtUserList(dataArray.optJSONObject(i).optJSONArray("atUserList"));
													bean.setType(dataArray.optJSONObject(i).optInt("type"));
													bean.setPosts(dataArray.optJSONObject(i).optInt("postCount"));
													bean.setFans(dataArray.optJSONObject(i).optInt("fans"));
													searchBeans.add(bean);
												}
												// New items are appended to searchBeans, and the
												// whole list is handed to the adapter again.
												searchAdapter.replaceItems(searchBeans);
											}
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
						// 刷新加载完成
						refreshLayout.finishLoadMore();
					}
				};
			} else {
				// The last page has already been loaded, so only the footer is finished.
				refreshLayout.finishLoadMore();
			}
		} else {
			refreshLayout.finishLoadMore();
		}
	}
}
