package com.lorvilio.dianaplay.main;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.channel.ChannelListFragment;
import app.trending.TrendingFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {
    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        //Returning the current tabs
        switch (position) {
            // Positions 0 and 1 follow the tab order in MainActivity.setupTabs. Any other position
            // falls back to trending.
            case 0:
                return new TrendingFragment();
            case 1:
                return new ChannelListFragment();
            default:
                return new TrendingFragment();
        }
    }

    /**
     * Must equal the number of tabs added in setupTabs.
     */
    @Override
    public int getCount() {
        //Here, we need to return the number of tabs, which is 2 in this case
        return 2;
    }
}
