/*
 * Robolectric tests of the feed as a whole. They cover which posts and ads each feed type shows
 * and in what order, the offline error screen and its retry, a failed ad request, and the footer
 * ad rotation that pause and resume stop and restart. Helpers read each page's parceled News back
 * out of its fragment's arguments.
 */
package com.garsania.cion;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.garsania.cion.fragment.NewsFragment;
import com.garsania.cion.fragment.SplashAdFragment;
import com.garsania.cion.model.News;
import com.garsania.cion.model.SplashAd;
import com.garsania.cion.model.Topic;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedTest extends FeedTestBase {

    /**
     * The start: prints the feed that MainActivity shows.
     */
    @Test
    public void startShowsAllNewsFeed() {
        MainActivity activity = start();
        for (int i = 0; i < 14; i++) {
            // Pages 5 and 11 are splash ads; every other page is printed with its post's title.
            String page = i == 5 || i == 11 ? "splash ad " + ((SplashAd) adapter().getItem(i).getArguments().getParcelable(SplashAdFragment.KEY_SPLASH_AD)).getImage() : news(i).getTitle();
            System.out.println(i + ": " + page);
        }
        // With this data a splash ad follows every fifth post, so 12 posts make 14 pages, with ads
        // at 5 and 11.
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", null, "6", "7", "8", "9", "10", null, "11", "12"), ids());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals("City opens new riverside park", text(card(0), R.id.newsTitle));
    }

    @Test
    public void topicFeedShowsOnlyThatCategoryWithSplashAds() {
        start();
        feed().updateTopic(new Gson().fromJson("{\"id\": \"1\"}", Topic.class));
        awaitPages(7);
        // Category 1 holds the odd-numbered posts, and after the fifth of them a splash ad is
        // inserted, as in the full feed.
        assertEquals(Arrays.asList("1", "3", "5", "7", "9", null, "11"), ids());
        assertEquals("Council approves the new budget", text(card(1), R.id.newsTitle));
    }

    @Test
    public void bookmarksMenuShowsUsersBookmarksAndAllNewsBringsFeedBack() throws Exception {
        MainActivity activity = start();
        // Bookmarks go straight to the local API under this device's user key, the same key the
        // app sends when reading bookmarks.
        for (String id : new String[]{"4", "9"}) {
            URL url = new URL("http://www.newsfeed.example/api/add_to_bookmarks.php?r=" + id + "&user=" + App.getInstance().getUserKey());
            assertEquals(200, ((HttpURLConnection) url.openConnection()).getResponseCode());
        }
        shadowOf(activity).clickMenuItem(R.id.bookmarks);
        awaitPages(2);
        assertEquals(Arrays.asList("4", "9"), ids());
        shadowOf(activity).clickMenuItem(R.id.all_news);
        awaitPages(14);
    }

    @Test
    public void connectionErrorShowsErrorContainerAndTapRetries() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the error container shows and no request is sent, as the empty
        // served list confirms.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        View error = controller.get().findViewById(R.id.error_msg_container);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, controller.get().findViewById(R.id.progressBar).getVisibility());
        assertTrue(api.served.isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        error.performClick();
        assertEquals(View.GONE, error.getVisibility());
        awaitPages(14);

        // The server answers 404 for a category it doesn't know.
        feed().updateTopic(new Gson().fromJson("{\"id\": \"99\"}", Topic.class));
        await("the error container", () -> error.getVisibility() == View.VISIBLE);
    }

    @Test
    public void failedSplashAdsStillShowTheNews() {
        // Only the splash ad request fails, so the 12 posts still show, without ad pages.
        api.failing.add("/api/get_splash_adds.php");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        awaitPages(12);
        assertEquals(View.GONE, controller.get().findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void footerAdsRotateEveryFiveSecondsAndStopWhilePaused() {
        ImageView footer = start().findViewById(R.id.adsFooter);
        // Ads 1, 2, 3 and then 1 again appear five seconds apart, so the rotation wraps after the
        // third; the loop's last five seconds bring ad 2.
        for (int ad : new int[]{1, 2, 3, 1}) {
            awaitFooterAd(footer, ad);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        awaitFooterAd(footer, 2);

        // Fifteen paused seconds must change neither the image nor the request count; settle gives
        // pending deliveries time to land first.
        controller.pause();
        Drawable shown = footer.getDrawable();
        int served = api.served.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        settle(500);
        assertSame(shown, footer.getDrawable());
        assertEquals(served, api.served.size());

        // After resume the rotation continues from ad 2 to ad 3 rather than starting over.
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        awaitFooterAd(footer, 3);
    }

    /**
     * Footer ad N is an image (N + 1) times as wide as it is high.
     */
    private static void awaitFooterAd(ImageView footer, int ad) {
        // Ad 1 is 2:1, ad 2 is 3:1 and ad 3 is 4:1, so the ratio tells which ad the footer shows.
        await("footer ad " + ad, () -> footer.getDrawable() != null
                && footer.getDrawable().getIntrinsicWidth() == (ad + 1) * footer.getDrawable().getIntrinsicHeight());
    }

    private News news(int position) {
        // getItem builds a new fragment whose arguments hold the News parceled under KEY_NEWS.
        return adapter().getItem(position).getArguments().getParcelable(NewsFragment.KEY_NEWS);
    }

    /**
     * The news id of each page, null for a splash ad.
     */
    private List<String> ids() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter().getCount(); i++) {
            ids.add(adapter().getItem(i) instanceof NewsFragment ? news(i).getId() : null);
        }
        return ids;
    }
}
