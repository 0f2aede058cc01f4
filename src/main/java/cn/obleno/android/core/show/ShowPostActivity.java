/*
 * Shows two swipeable pages, a LikesFragment and a CollectFragment, under a tab bar, with a back
 * button that closes the screen. onCreate binds the views first because initTabs needs viewPager
 * and tabLayout to set the adapter and link the tabs.
 */
package cn.obleno.android.core.show;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import app.adapter.FragmentPagerAdapter;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

public class ShowPostActivity extends BaseActivity implements View.OnClickListener {
    public ViewPager2 viewPager;
    public TabLayout tabLayout;

    public final void initTabs() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new LikesFragment());
        fragments.add(new CollectFragment());
        // The tab positions below follow this list's order: position 0 is the likes page and
        // position 1 is the collect page.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), getLifecycle(), fragments));
        // attach() links the tab bar to the pager, so selecting a tab switches pages and swiping
        // moves the selected tab. Each tab's label is chosen by position, and any position past 1
        // would get no text.
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                switch (position) {
                    case 0:
                        tab.setText("点赞");
                        break;
                    case 1:
                        tab.setText("收藏");
                        break;
                }
            }
        }).attach();
        // This callback only forwards to the superclass, so a page change has no extra effect
        // here.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }
        });
    }

    public final void initViews() {
        viewPager = findViewById(R.id.viewPager2_showPost);
        tabLayout = findViewById(R.id.tabLayout_showPost);
        AppCompatImageView back = findViewById(R.id.back_showPost);
        back.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_post);
        initViews();
        initTabs();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_showPost) {
            finish();
        }
    }
}
