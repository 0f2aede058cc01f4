/*
 * Shows the user's collected posts in a vertical list, filters them by keyword and opens a post's
 * detail screen when a row is tapped. Each onResume fetches the full list from the server, and a
 * search fetches matching posts instead; both parse the same JSON item shape into AttentionBean
 * rows and pass them to the adapter. When the detail screen returns result code 1, its counts are
 * saved in fields and a handler message writes them into the row whose index was kept in
 * clickPosition. initViews must run before initRecyclerView and before any load, because it
 * creates the views, the handler and the launcher.
 */
package cn.obleno.android.core.mine.collect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.bean.AttentionBean;
import cn.obleno.android.core.post.PostInfoActivity;
import cn.obleno.android.utils.BaseUtils;
import cn.obleno.android.utils.LogUtil;
import cn.obleno.android.utils.ToastUtil;
import cn.obleno.android.view.TopBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapter.AttentionAdapter;
import http.HttpCallback;
import http.HttpClient;
import loading.LoadingUtil;
import network.HttpResponse;
import session.UserSession;

public class CollectActivity extends BaseActivity implements Handler.Callback, AttentionAdapter.OnItemClickListener, AttentionAdapter.OnItemLongClickListener, View.OnClickListener {
	public TopBar topBar;
	public RecyclerView recyclerView;
	public AttentionAdapter adapter;
	public List dataList;
	public Handler handler;
	public ActivityResultLauncher<Intent> launcher;
	/**
	 * Filled from the last detail-screen result; handleMessage writes only likes and comments back
	 * into the row.
	 */
	public int likes, collects, comments;
	public Boolean isCollect, isLike;
	public AppCompatEditText searchEdit;
	public TextView searchButton;
	public String keyword;
	/**
	 * Index of the row last tapped, used later to find which row gets the returned counts.
	 */
	public int clickPosition = 0;
	
	public final void initRecyclerView() {
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		// The adapter is built over whatever dataList holds now; each later response replaces the
		// rows through setData.
		adapter = new AttentionAdapter(this, dataList);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener(this);
		adapter.setOnItemLongClickListener(this);
	}
	
	public final void initViews() {
		topBar = findViewById(R.id.topBar_collect);
		emptyLayout = findViewById(R.id.noList_collect);
		noNetworkLayout = findViewById(R.id.layout_noIntent);
		searchEdit = findViewById(R.id.edit_collect);
		searchButton = findViewById(R.id.serach_collect);
		recyclerView = findViewById(R.id.recyclerView_collect);
		handler = new Handler(this);
		topBar.setLeftArrowListener(this);
		topBar.setTitleContent("收藏");
		searchButton.setOnClickListener(this);
		BaseUtils.setEditTextInputSpace(searchEdit);
		//搜索
		searchEdit.setOnKeyListener((view, i, keyEvent) -> {
			// Acting only on ACTION_DOWN means one Enter press, which sends both a down and an up
			// event, starts one search.
			if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
				keyword = Objects.requireNonNull(searchEdit.getText()).toString().trim();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard from the focused view's window before the search starts.
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				if (TextUtils.isEmpty(keyword)) {
					ToastUtil.shortMessage(this,"搜索内容不能为空");
				} else {
					searchCollects(keyword);
				}
			}
			// Returning false lets the key event continue to the view's normal handling.
			return false;
		});
		// 帖子详情返回结果码为 1 时，刷新点击项的点赞数和评论数
		launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
			if (result.getResultCode() == 1 && result.getData() != null) {
				likes = result.getData().getIntExtra("likes", 0);
				collects = result.getData().getIntExtra("collects", 0);
				isCollect = result.getData().getBooleanExtra("isCollect", false);
				isLike = result.getData().getBooleanExtra("isLike", false);
				comments = result.getData().getIntExtra("comments", 0);
				// Message 0 is the only one handleMessage acts on; the row update runs there, not
				// in this callback.
				handler.sendEmptyMessage(0);
			}
		});
	}
	
	/**
	 * 加载收藏列表
	 */
	public final void loadCollectList() {
		// The loader is shown before the request and closed in onFinish, whether the request ends
		// in a result or an error.
		loader = LoadingUtil.show(this, null);
		HttpClient.RequestParams params = new HttpClient.RequestParams();
		// Sends an empty parameter map with the session token, unlike searchCollects, which sends
		// a keyword.
		HttpClient.send(params, new HashMap<>(), UserSession.token, "/ydUser/queryPostContentListCollects", CollectActivity.this, "CXC_CollectActivity");
		params.callback = new HttpCallback() {
			
			@Override
			public void onResult(String t, String strMsg) {
				if (!TextUtils.isEmpty(t)) {
					try {
						JSONObject allObject = new JSONObject(t);
						// Only the string code "200" is handled. Any other code, a missing content
						// object or a missing data array leaves the list and the layouts as they
						// were. A parse error is printed and also leaves the screen unchanged.
						if (allObject.optString("code").equals("200")) {
							JSONObject contentObject = allObject.optJSONObject("content");
							if (contentObject != null) {
								JSONArray dataArray = contentObject.optJSONArray("data");
								// A new list replaces the field on each response, so handleMessage
								// indexes into the latest rows.
								dataList = new ArrayList();
								if (dataArray != null) {
									if (dataArray.length() > 0) {
										recyclerView.setVisibility(View.VISIBLE);
										noNetworkLayout.setVisibility(View.GONE);
										emptyLayout.setVisibility(View.GONE);
										for (int i = 0; i < dataArray.length(); i++) {
											AttentionBean bean = new AttentionBean();
											// Field mapping: photo becomes the head image,
											// username the title, title the content and id the
											// user id; missing ints read as 0.
											bean.setHeadUrl(dataArray.optJSONObject(i).optString("photo"));
											bean.setTitle(dataArray.optJSONObject(i).optString("username"));
											bean.setContent(dataArray.optJSONObject(i).optString("title"));
											bean.setLikes(dataArray.optJSONObject(i).optInt("likes"));
											bean.setResponse(dataArray.optJSONObject(i).optInt("response"));
											bean.setUserId(dataArray.optJSONObject(i).optString("id"));
											dataList.add(bean);
										}
										adapter.setData(dataList);
									} else {
										// 没有收藏时显示空提示和推荐内容
										recyclerView.setVisibility(View.VISIBLE);
										noNetworkLayout.setVisibility(View.GONE);
										emptyLayout.setVisibility(View.VISIBLE);
										// With no collected posts, rows come from reCommendedData
										// and are shown together with the empty layout. If that
										// array is absent or empty, the adapter gets an empty
										// list.
										JSONArray recArray = contentObject.optJSONArray("reCommendedData");
										if (recArray != null && recArray.length() > 0) {
											for (int i = 0; i < recArray.length(); i++) {
												AttentionBean bean = new AttentionBean();
												bean.setHeadUrl(recArray.optJSONObject(i).optString("photo"));
												bean.setTitle(recArray.optJSONObject(i).optString("username"));
												bean.setContent(recArray.optJSONObject(i).optString("title"));
												bean.setLikes(recArray.optJSONObject(i).optInt("likes"));
												bean.setResponse(recArray.optJSONObject(i).optInt("response"));
												bean.setUserId(recArray.optJSONObject(i).optString("id"));
												dataList.add(bean);
											}
										}
										adapter.setData(dataList);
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
			public void onError(HttpResponse e) {
				super.onError(e);
				// A failed request hides both the list and the empty layout so that only the
				// no-network layout shows.
				recyclerView.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.GONE);
				noNetworkLayout.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onFinish() {
				LoadingUtil.dismiss(loader);
			}
		};
	}
	
	/**
	 * 按关键词收藏搜索
	 * @param key   关键字
	 */
	public final void searchCollects(String key) {
		loader = LoadingUtil.show(this, null);
		HttpClient.RequestParams params = new HttpClient.RequestParams();
		Map<String, String> map = new HashMap<>();
		map.put("keyword", key);
		// Same response handling as loadCollectList, but sent to a different endpoint with the
		// keyword as the only parameter.
		HttpClient.send(params, map, UserSession.token, "/ydUser/queryPostContentListCollectNoClear", CollectActivity.this, "CXC_CollectActivity");
		params.callback = new HttpCallback() {
			
			@Override
			public void onResult(String t, String strMsg) {
				if (!TextUtils.isEmpty(t)) {
					try {
						JSONObject allObject = new JSONObject(t);
						if (allObject.optString("code").equals("200")) {
							JSONObject contentObject = allObject.optJSONObject("content");
							if (contentObject != null) {
								JSONArray dataArray = contentObject.optJSONArray("data");
								dataList = new ArrayList();
								if (dataArray != null) {
									if (dataArray.length() > 0) {
										recyclerView.setVisibility(View.VISIBLE);
										noNetworkLayout.setVisibility(View.GONE);
										emptyLayout.setVisibility(View.GONE);
										for (int i = 0; i < dataArray.length(); i++) {
											AttentionBean bean = new AttentionBean();
											bean.setHeadUrl(dataArray.optJSONObject(i).optString("photo"));
											bean.setTitle(dataArray.optJSONObject(i).optString("username"));
											bean.setContent(dataArray.optJSONObject(i).optString("title"));
											bean.setLikes(dataArray.optJSONObject(i).optInt("likes"));
											bean.setResponse(dataArray.optJSONObject(i).optInt("response"));
											bean.setUserId(dataArray.optJSONObject(i).optString("id"));
											dataList.add(bean);
										}
										adapter.setData(dataList);
									} else {
										// Only the toast is shown here; setData is not called, so
										// the adapter is not updated.
										ToastUtil.shortMessage(CollectActivity.this,"搜索无结果");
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
				LoadingUtil.dismiss(loader);
			}
		};
		
	}
	
	@Override
	public void onItemClick(int position, String id) {
		// Saved before launching so that the result handler knows which row to update.
		clickPosition = position;
		Intent intent = new Intent(this, PostInfoActivity.class);
		intent.putExtra("id", id);
		launcher.launch(intent);
	}
	
	@Override
	public void onItemLongClick(int position, String id) {
	
	
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 0) {
			LogUtil.d("CXC_CollectActivity", "==" + clickPosition);
			// Updates only an index inside the current list. For example, with 3 rows a
			// clickPosition of 3 is skipped. A search that returned fewer rows before the detail
			// screen closed can also cause the update to be skipped.
			if (clickPosition < dataList.size() && dataList.size() > 0) {
				((AttentionBean) dataList.get(clickPosition)).setLikes(likes);
				((AttentionBean) dataList.get(clickPosition)).setResponse(comments);
				// Passes the whole list and the index so the adapter can refresh just that row.
				adapter.updateItem(dataList, clickPosition);
			}
		}
		// Returning false reports the message as not fully handled by this callback.
		return false;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.serach_collect:
				// Same checks as the Enter key path, but the keyboard is not hidden here.
				keyword = Objects.requireNonNull(searchEdit.getText()).toString().trim();
				if (TextUtils.isEmpty(keyword)) {
					ToastUtil.shortMessage(this,"搜索内容不能为空");
				} else {
					searchCollects(keyword);
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		initViews();
		initRecyclerView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the list is fetched on first display and again each time the
		// user comes back to this screen.
		loadCollectList();
	}
}
