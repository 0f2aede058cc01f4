/*
 * Serves a pager its pages from a fixed list of fragments; the page at a position is the list's
 * fragment at that position.
 */
package cn.obleno.android.view;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import base.BaseFragment;

/** Pages of fragments for a ViewPager. */
public class TabFragmentPagerAdapter extends FragmentPagerAdapter {
    private final List<BaseFragment> fragments;

    public TabFragmentPagerAdapter(FragmentManager manager, List<BaseFragment> fragments) {
        // With this behaviour only the page on screen is resumed, and the others stay started.
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
