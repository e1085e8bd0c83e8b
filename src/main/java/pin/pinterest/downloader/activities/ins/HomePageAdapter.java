/*
 * Feeds the home pager from a fixed list of fragments, taking the page count and pages from that
 * list and each tab title from titleResIds at the same position.
 */
package pin.pinterest.downloader.activities.ins;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import pin.pinterest.downloader.base.PBaseFragment;
import pin.pinterest.video.downloader.pinterest.downloader.R;

import common.AppHelper;

public class HomePageAdapter extends FragmentPagerAdapter {
    public List<PBaseFragment> fragments;
    /**
     * Only two titles exist, so a list longer than two throws in getPageTitle. Position 1 must
     * hold the file list, because DownloadFragment.hasDownloaded casts fragments.get(1) to
     * MyFileListFragment.
     */
    public final int[] titleResIds = new int[]{
            R.string.pin_download,
            R.string.my_files,
    };

    public HomePageAdapter(FragmentManager fm, List<PBaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return AppHelper.getString(titleResIds[position]);
    }
}
