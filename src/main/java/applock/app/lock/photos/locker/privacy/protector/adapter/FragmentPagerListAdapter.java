/*
 * Feeds a list of fragments to a ViewPager by position. A null list gives a pager with no pages,
 * so getItem is never reached for it.
 */
package applock.app.lock.photos.locker.privacy.protector.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentPagerListAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public FragmentPagerListAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }
}
