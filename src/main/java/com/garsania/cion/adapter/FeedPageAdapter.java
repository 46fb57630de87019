/*
 * Supplies the vertical feed pager with one fragment per FeedPage, choosing the fragment type by
 * the page's class. swapData replaces the list, and POSITION_NONE then makes the pager drop and
 * rebuild every page. instantiateItem and destroyItem keep the position map that the pause, resume
 * and lookup calls read.
 */
package com.garsania.cion.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.garsania.cion.fragment.NewsFragment;
import com.garsania.cion.fragment.SplashAdFragment;
import com.garsania.cion.model.FeedPage;
import com.garsania.cion.model.News;
import com.garsania.cion.model.SplashAd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pages of the feed: a NewsFragment for each News and a SplashAdFragment for each SplashAd. Keeps
 * the live NewsFragments by position so the feed can pause and resume their players.
 */
public class FeedPageAdapter extends FragmentStatePagerAdapter {

    private List<FeedPage> feedPages;
    /**
     * Holds only positions whose fragment currently exists; a position never created or already
     * destroyed gives null from getNewsFragmentAt.
     */
    private final Map<Integer, NewsFragment> newsFragments = new HashMap<>();

    public FeedPageAdapter(FragmentManager fm) {
        super(fm);
    }

    public void swapData(List<FeedPage> feedPages) {
        this.feedPages = feedPages;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        FeedPage feedPage = feedPages.get(position);
        if (feedPage instanceof News) {
            return NewsFragment.getInstance((News) feedPage);
        }
        // Any page that is not a News is cast to SplashAd, so another FeedPage type would throw
        // ClassCastException here.
        return SplashAdFragment.getInstance((SplashAd) feedPage);
    }

    @Override
    public int getCount() {
        // Before the first swapData the list is null and the pager shows no pages.
        return feedPages == null ? 0 : feedPages.size();
    }

    /**
     * Every page is re-created after swapData.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass restores or creates the fragment; only NewsFragments are recorded, under
        // this position.
        Object fragment = super.instantiateItem(container, position);
        if (fragment instanceof NewsFragment) {
            newsFragments.put(position, (NewsFragment) fragment);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        newsFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Returns the live map itself, so callers see later adds and removals.
     */
    public Map<Integer, NewsFragment> getAllNewsFragment() {
        return newsFragments;
    }

    public NewsFragment getNewsFragmentAt(int position) {
        return newsFragments.get(position);
    }
}
