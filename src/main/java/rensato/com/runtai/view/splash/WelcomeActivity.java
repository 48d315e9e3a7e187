/*
 * Pages through three welcome fragments in a ViewPager. initView builds the fragment list and
 * hands it to PageAdapter, which serves the fragments by index.
 */
package rensato.com.runtai.view.splash;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

import rensato.com.runtai.R;
import rensato.com.runtai.eum.NetType;
import rensato.com.runtai.view.BaseActivity;

public class WelcomeActivity extends BaseActivity {

    private ViewPager viewPager;
    /**
     * Filled by initViewPager, which appends to it, so that method must run once per activity to
     * avoid duplicate pages.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private PageAdapter adapter;

    @Override
    protected int initLayout() {
        return R.layout.activity_welcome;
    }
    @Override
    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        initViewPager();

    }

    private void initViewPager() {
        fragments.add(new WelcomeFragment1());
        fragments.add(new WelcomeFragment2());
        fragments.add(new WelcomeFragment3());

        adapter = new PageAdapter(getSupportFragmentManager(), fragments);
        // The limit equals the page count, 3, so every page stays alive and swiping back does not
        // rebuild one.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void initData() {

    }
    @Override
    protected void setListener() {
    }

    @Override
    public void onConnected(NetType netType) {

    }

    @Override
    public void onDisConnected() {

    }

    public class PageAdapter extends FragmentPagerAdapter {

        /**
         * Replaced in the constructor by the activity's own list, so both refer to one list.
         */
        private List<Fragment> fragments = new ArrayList<>();

        public PageAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }


        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object obj) {
            // POSITION_NONE makes the pager treat every page as gone on a data change and ask for
            // it again.
            return POSITION_NONE;
        }
    }
}
