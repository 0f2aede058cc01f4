/*
 * Shows a two-tab page whose tabs are fragments in a ViewPager, wrapped in a pull-to-refresh
 * layout. onViewCreated binds the views and wires the click and refresh listeners first, then
 * builds the pager. Tapping a tab strip switches the pager, and a page-change listener recolours
 * the tab text and indicators to mark the selected page. A pull-down refresh rebuilds the pager
 * with new fragment instances and returns to the page index the user was on.
 */
package cn.obleno.android.core.controller;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.ViewPager;

import cn.obleno.android.R;
import cn.obleno.android.core.circle.CircleClassifyFragment;
import cn.obleno.android.core.circle.CircleMineFragment;
import cn.obleno.android.view.TabFragmentPagerAdapter;
import cn.obleno.android.view.TopBar;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class CirclePage extends BaseFragment implements OnRefreshListener, View.OnClickListener {

    public final static String TAG = "CXC_" + CirclePage.class.getSimpleName();
    /**
     * These view fields are null until initViews has run from onViewCreated, and setupPager and
     * the listeners depend on them being set.
     */
    public LinearLayout mineTabLayout, classifyTabLayout;
    public ViewPager viewPager;
    public AppCompatTextView mineTab, classifyTab, mineIndicator, classifyIndicator;
    /**
     * Kept so setupPager can remove the previous listener before adding a new one; otherwise each
     * refresh would stack another listener on the same pager.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is stored in the inherited rootView, which initViews reads every
        // lookup from.
        return rootView = inflater.inflate(R.layout.page_circle, container, false);
    }

    // Rebuilds the pages and returns to the page that was shown
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // setupPager resets the pager to page 0, so the index is captured first; e.g. on page 1 a
        // pull rebuilds the pager at 0, then jumps back to 1 without animation.
        int current = viewPager.getCurrentItem();
        setupPager();
        viewPager.setCurrentItem(current, false);
        // Ends the refresh animation after a 1000 ms delay rather than at once.
        refreshLayout.finishRefresh(1000);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The two tab strips map to indexes 0 and 1, matching the order fragments are added in
        // setupPager.
        if (id == R.id.mineLinear_circle) {
            viewPager.setCurrentItem(0);
        } else if (id == R.id.classifyLinear_circle) {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first because setupPager uses viewPager and the tab views that it
        // looks up.
        initViews();
        setupPager();
    }

    public final void setupPager() {
        // Fresh fragment instances are created on every call, in order mine then classify, and
        // given to an adapter built on the activity's fragment manager.
        List<BaseFragment> list = new ArrayList<>();
        list.add(new CircleMineFragment());
        list.add(new CircleClassifyFragment());
        TabFragmentPagerAdapter adapter = new TabFragmentPagerAdapter(requireActivity().getSupportFragmentManager(), list);
        viewPager.setAdapter(adapter);
        // The listener is added only after this call, so this reset does not trigger
        // onPageSelected or recolour the tabs.
        viewPager.setCurrentItem(0);
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The selected tab gets deep text and an only_color indicator while the other gets
                // tint text and a white indicator; positions beyond 1 change nothing.
                if (position == 0) {
                    mineTab.setTextColor(getResources().getColor(R.color.deep));
                    classifyTab.setTextColor(getResources().getColor(R.color.tint));
                    mineIndicator.setBackgroundResource(R.color.only_color);
                    classifyIndicator.setBackgroundResource(R.color.white);
                } else if (position == 1) {
                    mineTab.setTextColor(getResources().getColor(R.color.tint));
                    classifyTab.setTextColor(getResources().getColor(R.color.deep));
                    mineIndicator.setBackgroundResource(R.color.white);
                    classifyIndicator.setBackgroundResource(R.color.only_color);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    public final void initViews() {
        TopBar topBar = rootView.findViewById(R.id.topBar_circle);
        topBar.setTitleContent("圈子");
        viewPager = rootView.findViewById(R.id.viewpager_circle);
        mineTabLayout = rootView.findViewById(R.id.mineLinear_circle);
        classifyTabLayout = rootView.findViewById(R.id.classifyLinear_circle);
        mineTab = rootView.findViewById(R.id.mine_circle);
        classifyTab = rootView.findViewById(R.id.classify_circle);
        mineIndicator = rootView.findViewById(R.id.mineLine_circle);
        classifyIndicator = rootView.findViewById(R.id.classifyLine_circle);
        // Only pull-down refresh is active: load-more is switched off and over-scroll drag is
        // disabled.
        SmartRefreshLayout refreshLayout = rootView.findViewById(R.id.refreshLayout_circle);
        refreshLayout.setRefreshHeader(new ClassicsHeader(requireActivity()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(requireActivity()));
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableLoadMore(false);
        mineTabLayout.setOnClickListener(this);
        classifyTabLayout.setOnClickListener(this);
    }

}
