/*
 * Supplies the home ViewPager pages. The page count and titles come from R.array.pager_titles, and
 * positions 0 to 2 map to the news list, news and video list fragments. Every other position gets
 * a TV program fragment.
 */
package app.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelrolor.R;
import com.pelrolor.ui.fragment.BaseFragment;
import com.pelrolor.ui.fragment.NewsFragment;
import com.pelrolor.ui.fragment.NewsListFragment;
import com.pelrolor.ui.fragment.TvProgramFragment;
import com.pelrolor.ui.fragment.VideoListFragment;

public class HomePagerAdapter extends FragmentStatePagerAdapter {

  private int currentPage = -1;

  private String[] pageTitles;

  /**
   * Forwarded only to the first page's NewsListFragment.
   */
  private boolean showSummary;

  public HomePagerAdapter(FragmentManager fragmentManager, Context context, boolean showSummary) {
    super(fragmentManager);
    pageTitles = context.getResources().getStringArray(R.array.pager_titles);
    this.showSummary = showSummary;
  }

  @Override
  public Fragment getItem(int position) {
    Fragment fragment;
    switch (position) {
      case 0:
        fragment = NewsListFragment.newInstance(showSummary);
        break;
      case 1:
        fragment = NewsFragment.newInstance();
        break;
      case 2:
        fragment = VideoListFragment.newInstance();
        break;
      // Any position from 3 upward lands here, so every title beyond the third gets a
      // TvProgramFragment.
      default:
        fragment = TvProgramFragment.newInstance();
    }
    return fragment;
  }

  /**
   * instantiateItem returns the fragment already held for the current position or creates it
   * through getItem. The cast requires every page fragment to be a BaseFragment.
   */
  public BaseFragment getCurrentFragment(ViewPager pager) {
    return (BaseFragment) instantiateItem(pager, pager.getCurrentItem());
  }

  @Override
  public int getCount() {
    return pageTitles.length;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return pageTitles[position];
  }
}
