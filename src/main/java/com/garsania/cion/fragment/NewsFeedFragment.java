/*
 * Shows a vertically paged feed of news items mixed with full-page splash ads, with a footer ad
 * banner that rotates every five seconds. fetchNews starts three separate requests: news, splash
 * ads and footer ads. The news and splash-ad listeners both call updateFeedData, which builds the
 * page list only once both arrays are non-null, so those two responses may arrive in either order.
 * Changing page fires onPageChangeListener, which pauses embedded video in every other held page
 * and resumes it in the selected one. Footer rotation runs through footerAdRunnable posted on the
 * banner view; onPause stops it and onResume restarts it.
 */
package com.garsania.cion.fragment;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garsania.cion.Apis;
import com.garsania.cion.App;
import com.garsania.cion.MainActivity;
import com.garsania.cion.R;
import com.garsania.cion.adapter.FeedPageAdapter;
import com.garsania.cion.customViews.VerticalViewPager;
import com.garsania.cion.model.FeedPage;
import com.garsania.cion.model.FooterAd;
import com.garsania.cion.model.News;
import com.garsania.cion.model.NewsFeedType;
import com.garsania.cion.model.SplashAd;
import com.garsania.cion.model.Topic;
import com.garsania.cion.util.Utils;
import com.garsania.cion.volley.GsonRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewsFeedFragment extends Fragment implements View.OnClickListener {

    /**
     * Each tag lets a fetch method ask the app queue to cancel a still-pending request of the same
     * kind before it queues a new one.
     */
    private static String REQUEST_TAG_FETCH_SPLASH_ADS = "fetch_splash_ads";
    private static String REQUEST_TAG_FETCH_FOOTER_ADS = "fetch_footer_ads";
    private static String REQUEST_TAG_FETCH_NEWS = "fetch_news";

    /**
     * Only the fragment at the pager's current position is resumed; the others are left unchanged.
     * Any exception is swallowed, for example one caused by calling this before onCreateView has
     * created the pager and adapter.
     */
    public void resumeAllVideos() {

        try {
            int currentItem = verticalViewPager.getCurrentItem();
            for (Map.Entry<Integer, NewsFragment> entry : newsPageAdapter.getAllNewsFragment().entrySet()) {
                if (entry.getKey() == currentItem) {
                    NewsFragment videoFragment = entry.getValue();
                    if (null != videoFragment) {
                        videoFragment.resumeYoutubePlayer();
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Pauses every page fragment the adapter currently holds and skips null entries; exceptions
     * are swallowed as in resumeAllVideos.
     */
    public void pauseAllVideos() {

        try {
            for (Map.Entry<Integer, NewsFragment> entry : newsPageAdapter.getAllNewsFragment().entrySet()) {
                NewsFragment videoFragment = entry.getValue();
                if (null != videoFragment) {
                    videoFragment.pauseYoutubePlayer();
                }
            }
        } catch (Exception e) {

        }
    }

    public void onUserInteraction() {
    }

    private VerticalViewPager verticalViewPager;
    private NewsFeedType mNewsFeedType = NewsFeedType.ALL_NEWS;
    private News[] news;
    private SplashAd[] splashAds;
    private FeedPageAdapter newsPageAdapter;
    private SwipeRefreshLayout swipeContainer;
    private View progressBar;
    private View mErrorMsgLayout;
    private Topic topic;
    private FooterAd[] footerAds;
    /**
     * Index into footerAds of the banner on show. The value -1 means none has been shown yet, and
     * playFooterNextAd turns -1 or any out-of-range value into 0.
     */
    private int mCurrentIndex = -1;
    private ArrayList<FeedPage> feedPages;
    private boolean isToolbarVisible = true;
    private View toolBar;
    private ImageView mAdIV;

    /**
     * The index advances before the banner is shown, so with three ads successive runs display 0,
     * 1, 2 and then wrap back to 0.
     */
    private Runnable footerAdRunnable = new Runnable() {
        @Override
        public void run() {
            mCurrentIndex++;
            playFooterNextAd();
        }
    };

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Pauses every held page except the one at position and then resumes the one at position,
        // so among held fragments only the selected page's player is left running.
        @Override
        public void onPageSelected(int position) {
            try {
                for (Map.Entry<Integer, NewsFragment> entry : newsPageAdapter.getAllNewsFragment().entrySet()) {
                    if (position != entry.getKey()) {
                        NewsFragment videoFragment = entry.getValue();
                        if (null != videoFragment) {
                            videoFragment.pauseYoutubePlayer();
                        }
                    }
                }

                NewsFragment newsFragmentAt = newsPageAdapter.getNewsFragmentAt(position);
                if (null != newsFragmentAt) {
                    newsFragmentAt.resumeYoutubePlayer();
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public NewsFeedFragment() {
    }

    /**
     * Replacing the list restarts the banner at the current index, which becomes 0 if it no longer
     * fits the new list.
     */
    private Response.Listener<FooterAd[]> listenerFooterAds = new Response.Listener<FooterAd[]>() {
        @Override
        public void onResponse(FooterAd[] response) {
            footerAds = response;
            playFooterNextAd();
        }
    };

    private Response.Listener<SplashAd[]> listenerSplashAds = new Response.Listener<SplashAd[]>() {
        @Override
        public void onResponse(SplashAd[] response) {
            splashAds = response;
            updateFeedData();
        }
    };

    private Response.Listener<String> listenerBookmark = new Response.Listener<String>() {
        @Override
        public void onResponse(String msg) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    };

    private Response.ErrorListener errorListenerBookmark = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            onErrorConnection(error);
        }
    };

    /**
     * A failed footer-ad request changes nothing, so footerAds from an earlier response stay in
     * place.
     */
    private Response.ErrorListener errorListenerFooterAds = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
        }
    };

    /**
     * Without splash ads the feed is built from the news alone; ads from an earlier response are
     * kept.
     */
    private Response.ErrorListener errorListenerSplashAds = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (splashAds == null) {
                splashAds = new SplashAd[0];
                updateFeedData();
            }
        }
    };

    private Response.ErrorListener errorListenerNews = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            onErrorConnection(error);
        }
    };

    /**
     * Stores the news and tries to build the feed. If splash ads are still pending, the build
     * waits until their listener fires.
     */
    private Response.Listener<News[]> listenerNews = new Response.Listener<News[]>() {
        @Override
        public void onResponse(News[] response) {
            news = response;
            updateFeedData();
        }
    };

    // Builds the feed once both news and splash ads have arrived, inserting a splash ad after every 5 news items
    private void updateFeedData() {
        if (splashAds != null && news != null) {
            feedPages = new ArrayList<>();
            int mNewsAdCount = 0;
            int mSplashAdCount = 0;
            // The i-- makes the loop revisit the same news index after an ad is added, so no news
            // item is skipped. With 12 news and 2 ads the order is n0 to n4, a0, n5 to n9, a1,
            // n10, n11. An ad only goes before a sixth item, so 5 news give no ad. With 1 ad and
            // 15 news, a0 appears twice.
            for (int i = 0; i < news.length; i++) {
                // An empty ad array makes every slot a news item; this is how the splash error
                // path produces a news-only feed.
                if (mNewsAdCount < 5 || splashAds.length == 0) {
                    feedPages.add(news[i]);
                    mNewsAdCount++;
                } else {
                    // Wraps the ad counter so ads repeat in order when the news outnumber them.
                    if (mSplashAdCount >= splashAds.length) {
                        mSplashAdCount = 0;
                    }
                    feedPages.add(splashAds[mSplashAdCount]);
                    mSplashAdCount++;
                    mNewsAdCount = 0;
                    i--;
                }
            }
            if (null != news) {
                progressBar.setVisibility(View.GONE);
            }
            swapData(feedPages);
            // Posted rather than called directly, so it runs on a later main-thread pass after the
            // adapter swap. It then pauses other held pages and resumes page 0's player.
            progressBar.post(new Runnable() {
                @Override
                public void run() {
                    onPageChangeListener.onPageSelected(0);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.newsfeed_fragment, container, false);

        rootView.setOnClickListener(this);

        verticalViewPager = rootView.findViewById(R.id.pager);
        verticalViewPager.addOnPageChangeListener(onPageChangeListener);

        mAdIV = rootView.findViewById(R.id.adsFooter);

        // A child fragment manager makes the page fragments belong to this fragment rather than to
        // the activity.
        newsPageAdapter = new FeedPageAdapter(getChildFragmentManager());

        verticalViewPager.setAdapter(newsPageAdapter);

        progressBar = rootView.findViewById(R.id.progressBar);
        mErrorMsgLayout = rootView.findViewById(R.id.error_msg_container);
        // The error container starts hidden; tapping it retries through onClick.
        mErrorMsgLayout.setVisibility(View.GONE);
        rootView.findViewById(R.id.error_msg_container).setOnClickListener(this);
        // Loading starts as soon as the view exists, using mNewsFeedType, which is ALL_NEWS unless
        // it was changed beforehand.
        fetchNews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts rotation at the stored index without advancing it, so the banner shown before
        // the pause is loaded again.
        playFooterNextAd();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseFooterAds();
    }

    private void fetchNews() {
        // Without a connection it goes straight to the error view and sends nothing.
        if (!Utils.isInternetConnected(getContext())) {
            onErrorConnection(new NoConnectionError());
            return;
        }
        String mSubUrl = null;
        // Clearing news and emptying the pager makes updateFeedData wait for the new response.
        // splashAds is not cleared, so the feed can be built as soon as news arrives and is
        // rebuilt when fresh ads come in.
        news = null;
        swapData(null);
        fetchFooterAds();
        fetchSplashAds();
        // TOPICS uses the category URL only when a topic is set, and BOOKMARKS uses the user key.
        // Every other type, and TOPICS without a topic, falls back to Apis.getNews().
        if (mNewsFeedType.equals(NewsFeedType.TOPICS) && topic != null) {
            mSubUrl = Apis.getNewsByCategory(topic.getId());
        }
        if (mNewsFeedType.equals(NewsFeedType.BOOKMARKS)) {
            mSubUrl = Apis.getBookmarkAll(App.getInstance().getUserKey());
        }
        if (null == mSubUrl) {
            mSubUrl = Apis.getNews();
        }
        progressBar.setVisibility(View.VISIBLE);
        App.getInstance().cancelRequest(REQUEST_TAG_FETCH_NEWS);
        GsonRequest<News[]> gsonRequest = new GsonRequest<>(mSubUrl, News[].class, listenerNews, errorListenerNews);
        gsonRequest.setTag(REQUEST_TAG_FETCH_NEWS);
        App.getInstance().addToQueue(gsonRequest);
    }

    private void fetchFooterAds() {
        App.getInstance().cancelRequest(REQUEST_TAG_FETCH_FOOTER_ADS);
        GsonRequest<FooterAd[]> gsonRequest = new GsonRequest<>("http://www.newsfeed.example/api/get_footer_adds.php", FooterAd[].class, listenerFooterAds, errorListenerFooterAds);
        gsonRequest.setTag(REQUEST_TAG_FETCH_FOOTER_ADS);
        App.getInstance().addToQueue(gsonRequest);
    }

    private void fetchSplashAds() {
        App.getInstance().cancelRequest(REQUEST_TAG_FETCH_SPLASH_ADS);
        GsonRequest<SplashAd[]> gsonRequest = new GsonRequest<>(Apis.getSplashAds(), SplashAd[].class, listenerSplashAds, errorListenerSplashAds);
        gsonRequest.setTag(REQUEST_TAG_FETCH_SPLASH_ADS);
        App.getInstance().addToQueue(gsonRequest);
    }

    /**
     * The topic is set before the type changes because fetchNews reads it to pick the category
     * URL.
     */
    public void updateTopic(Topic topic) {
        this.topic = topic;
        updateNewsFeedType(NewsFeedType.TOPICS);
    }

    /**
     * Each call refetches, even when the type is unchanged.
     */
    public void updateNewsFeedType(NewsFeedType newsFeedType) {
        mNewsFeedType = newsFeedType;
        fetchNews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                break;
            case R.id.bookmark:
                break;
            case R.id.error_msg_container:
                onNoInternetConnectionRetryClick();
                break;
        }
    }

    private void onNoInternetConnectionRetryClick() {
        mErrorMsgLayout.setVisibility(View.GONE);
        fetchNews();
    }

    /**
     * Replaces the adapter's pages and returns the pager to its first page.
     */
    public void swapData(List<FeedPage> feedPages) {
        newsPageAdapter.swapData(feedPages);
        verticalViewPager.setCurrentItem(0);
    }

    private void onBackClick() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof MainActivity) {
            ((MainActivity) activity).moveToMenuScreen();
        }
    }

    /**
     * Sends a GET with the current pager item's news id and the device ANDROID_ID. The server's
     * text reply is shown as a toast, and a failure shows the retry error view.
     */
    private void onBookmarkClick() {
        int currentItem = verticalViewPager.getCurrentItem();
        News news = this.news[currentItem];
        String android_id = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        String url = "http://www.newsfeed.example/api/add_to_bookmarks.php?r=" + news.getId() + "&user=" + android_id;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, listenerBookmark,
                errorListenerBookmark);
        App.getInstance().addToQueue(stringRequest);
    }

    public void onShareClick() {
        // When write-storage permission is missing, this only requests it (request code 1001) and
        // shares nothing on this tap.
        if (!Utils.isPermissionGranted(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1001);
        } else {
            Bitmap viewBitmap = Utils.getViewBitmap(verticalViewPager);
            Utils.startShareIntent(getActivity(), viewBitmap);
        }
    }

    /**
     * Hides the spinner and shows the tappable retry container.
     */
    private void onErrorConnection(VolleyError error) {
        progressBar.setVisibility(View.GONE);
        mErrorMsgLayout.setVisibility(View.VISIBLE);
        if (!(error instanceof NoConnectionError)) {
            Utils.isInternetConnected(getContext());
        }
    }

    private void pauseFooterAds() {
        if (mAdIV != null) {
            mAdIV.removeCallbacks(footerAdRunnable);
        }
    }

    private void playFooterNextAd() {
        // Cancelling any pending run first keeps repeated calls, from resume or a new response,
        // from stacking several rotations.
        pauseFooterAds();
        try {
            // Returns without rescheduling while the fragment is detached or before any footer ads
            // arrive; the footer listener starts rotation later.
            if (!isAdded() || footerAds == null) {
                return;
            }
            if (mCurrentIndex == -1 || mCurrentIndex >= footerAds.length) {
                mCurrentIndex = 0;
            }
            // The RESULT strategy caches the final image on disk while the memory cache is
            // skipped. A failed load is swallowed, and the next tick is still scheduled 5000 ms
            // later.
            Glide.with(getContext()).load(footerAds[mCurrentIndex].getImag()).crossFade().diskCacheStrategy(DiskCacheStrategy.RESULT).skipMemoryCache(true).into(mAdIV);
        } catch (Exception e) {
        }
        if (mAdIV != null) {
            mAdIV.postDelayed(footerAdRunnable, 5000L);
        }
    }
}
