/*
 * Shows the categories from the preview endpoint as a vertical list, each category carrying its
 * own list of circles, and offers an add button and a search button. onViewCreated binds the
 * views, attaches an adapter that starts with no data, then calls loadPreview. The loadPreview
 * callback builds CircleClassifyBean items with nested Communities and passes them to the adapter.
 * The add button opens a two-column popup of the same categories once classifyList holds at least
 * one entry, and picking one there opens ClassAddActivity. The search button opens
 * CircleBaseActivity with "cxc" in both extras, which puts that screen into search mode.
 */
package cn.obleno.android.core.circle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lzy.okgo.model.Response;

import app.adapter.CircleClassifyAdapter;
import app.adapter.CircleClassifyPopAdapter;
import app.net.RequestCallback;
import app.net.RequestHelper;

import cn.obleno.android.R;
import cn.obleno.android.bean.CircleClassifyBean;
import cn.obleno.android.utils.BaseUtils;

import com.lxj.xpopup.core.CenterPopupView;

import com.lxj.xpopup.XPopup;

import config.ApiConfig;

import com.lxj.xpopup.enums.PopupAnimation;

import dialog.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import base.BaseFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleClassifyFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Resolves to "CXC_CircleClassifyFragment" and is passed to RequestHelper with this fragment's
     * request.
     */
    private final String tag = "CXC_" + CircleClassifyFragment.class.getSimpleName();

    private LinearLayout addButton;
    private RecyclerView classifyRecycler;
    /**
     * Null until loadPreview gets a 200 response with content; the add popup reads this list at
     * the time the popup is built.
     */
    private List classifyList;
    private CircleClassifyAdapter classifyAdapter;

    /**
     * Reassigned for each category during parsing, so each bean gets its own list; after the loop
     * it holds the last category's list.
     */
    private List communityList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stored in the inherited rootView, which bindViews searches for every view it binds.
        rootView = inflater.inflate(R.layout.fragment_circle_classify, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        initRecycler();
        // The request goes out after initRecycler, so classifyAdapter already exists when the
        // response reaches setData.
        loadPreview();
    }

    private void initRecycler() {
        classifyRecycler.setLayoutManager(new LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false));
        classifyAdapter = new CircleClassifyAdapter(requireActivity(), classifyList);
        classifyRecycler.setItemAnimator(new DefaultItemAnimator());
        classifyRecycler.setAdapter(classifyAdapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add_circle_classify) {
            // Nothing happens until a preview has loaded with at least one category: before that
            // the list is null, and an empty data array leaves it empty.
            if (classifyList != null) {
                if (classifyList.size() > 0) {
                    new XPopup.Builder(requireContext())
                            .dismissOnTouchOutside(true)
                            .popupAnimation(PopupAnimation.NoAnimation)
                            .maxHeight(BaseUtils.getInstance().dip2px(400))
                            .asCustom(new CenterPopupView(requireContext()) {
                                private RecyclerView popupRecycler;
                                private CircleClassifyPopAdapter popupAdapter;

                                @Override
                                protected int getImplLayoutId() {
                                    return R.layout.pop_grid;
                                }

                                @Override
                                protected void onCreate() {
                                    super.onCreate();
                                    popupAdapter = new CircleClassifyPopAdapter();
                                    popupRecycler = findViewById(R.id.recyclerView_grid_pop);
                                    // Two categories per row.
                                    popupRecycler.setLayoutManager(new GridLayoutManager(requireContext(), 2));
                                    popupRecycler.setItemAnimator(new DefaultItemAnimator());
                                    popupRecycler.setAdapter(popupAdapter);
                                    // Fills the popup from the same list the main adapter was
                                    // given by the latest loadPreview response.
                                    popupAdapter.addItems(classifyList);
                                    popupAdapter.setOnItemClickListener(new CircleClassifyPopAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, int position, String name, String userID) {
                                            Intent intent = new Intent(requireActivity(), ClassAddActivity.class);
                                            intent.putExtra("userID", userID);
                                            startActivity(intent);
                                            dismiss();
                                        }
                                    });
                                }
                            }).show();
                }
            }
        } else if (id == R.id.search_circle_classify) {
            Intent intent = new Intent(requireActivity(), CircleBaseActivity.class);
            // CircleBaseActivity.handleMessage checks for "cxc" in circleName to show its search
            // box instead of loading types.
            intent.putExtra("circleId", "cxc");
            intent.putExtra("circleName", "cxc");
            startActivity(intent);
        }
    }

    /**
     * Requests all category previews with no parameters and, on a 200 code, rebuilds classifyList
     * from content.data, turning each data entry into one CircleClassifyBean with its communities
     * nested inside it.
     */
    private void loadPreview() {
        loadingDialog = DialogUtil.show(requireActivity(), null);
        RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
        Map<String, String> params = new HashMap<>();
        RequestHelper.sendRequest(config, params, ApiConfig.accessToken, "/yindi/community/getAllPreview", requireActivity(), tag);
        config.callback = new RequestCallback() {
            @Override
            public void onResult(String value, String error) {
                if (!TextUtils.isEmpty(value)) {
                    try {
                        JSONObject json = new JSONObject(value);
                        if (json.optString("code").equals("200")) {
                            JSONObject content = json.optJSONObject("content");
                            if (content != null) {
                                JSONArray data = content.optJSONArray("data");
                                // A fresh list is made for each 200 response with content, before
                                // checking whether data has entries, so an empty result leaves
                                // classifyList empty and the add popup disabled.
                                classifyList = new ArrayList<>();
                                if (data != null && data.length() > 0) {
                                    for (int i = 0; i < data.length(); i++) {
                                        CircleClassifyBean bean = new CircleClassifyBean();
                                        bean.setName(data.optJSONObject(i).optString("name"));
                                        // The category id goes to leftId, while each community id
                                        // below goes to rightId.
                                        bean.setLeftId(data.optJSONObject(i).optString("id"));
                                        bean.setMore(data.optJSONObject(i).optBoolean("more"));
                                        JSONArray communities = data.optJSONObject(i).optJSONArray("communities");
                                        communityList = new ArrayList<>();
                                        if (communities != null && communities.length() > 0) {
                                            for (int k = 0; k < communities.length(); k++) {
                                                CircleClassifyBean.Communities community = new CircleClassifyBean.Communities();
                                                community.setRightId(communities.optJSONObject(k).optString("id"));
                                                // Here hot is read as an int, whereas
                                                // CircleBaseActivity keeps it as a string; a missing
                                                // or non-numeric value becomes 0.
                                                community.setHot(communities.optJSONObject(k).optInt("hot"));
                                                community.setTitle(communities.optJSONObject(k).optString("name"));
                                                community.setImage(communities.optJSONObject(k).optString("imageUrl"));
                                                // isNewCommunity is false when it is absent.
                                                community.setSpecialCommunity(communities.optJSONObject(k).optBoolean("isNewCommunity", false));
                                                communityList.add(community);
                                            }
                                        }
                                        bean.setCommunities(communityList);
                                        classifyList.add(bean);
                                    }
                                    // The adapter is updated only when data has entries, so an
                                    // empty response keeps whatever the list showed before.
                                    classifyAdapter.setData(classifyList);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponse(Response<String> error) {
                // Just defers to RequestCallback's own handling of the raw response.
                super.onResponse(error);
            }

            @Override
            public void onFinish() {
                // Closes the dialog opened at the start of loadPreview.
                DialogUtil.dismiss(loadingDialog);
            }
        };
    }

    private void bindViews() {
        addButton = rootView.findViewById(R.id.add_circle_classify);
        LinearLayout circleSearch = rootView.findViewById(R.id.search_circle_classify);
        classifyRecycler = rootView.findViewById(R.id.recyclerView_circle_classify);
        // Both buttons go to onClick, which tells them apart by view id.
        addButton.setOnClickListener(this);
        circleSearch.setOnClickListener(this);
    }
}
