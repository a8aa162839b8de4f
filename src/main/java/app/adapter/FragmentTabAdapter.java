/*
 * Serves a caller-supplied list of fragments as the pages of a pager, with the page index equal to
 * the list index.
 */
package app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentTabAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public FragmentTabAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // The list is held by reference, so later changes to the caller's list change the pages
        // and the count.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * 导航栏的数量
     */
    @Override
    public int getCount() {
        return fragments.size();
    }

}
