/*
 * Robolectric tests of what single feed pages show and do: news and video cards, which player runs
 * as pages and the activity change, vertical swipes, the read-more link, sharing, splash ads and
 * state across recreation. Helpers check images by source resource or aspect ratio, and clear the
 * player shadow's flags between checks.
 */
package com.garsania.cion;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CardTest extends FeedTestBase {

    @Test
    public void newsCardShowsPostAndItsImage() {
        start();
        View card = card(0);
        assertEquals("City opens new riverside park", text(card, R.id.newsTitle));
        assertEquals("Full story of: City opens new riverside park.", text(card, R.id.newsBody));
        assertEquals(" Read more click here / 2026-12-01", text(card, R.id.newsTimeDate));
        assertEquals(View.GONE, card.findViewById(R.id.youtube_layout_webview).getVisibility());
        ImageView image = card.findViewById(R.id.newsImage);
        assertEquals(View.VISIBLE, image.getVisibility());
        // The loaded image fades in over the placeholder that showed while it loaded.
        await("the news image", () -> image.getDrawable() instanceof TransitionDrawable);
        TransitionDrawable shown = (TransitionDrawable) image.getDrawable();
        assertEquals(R.drawable.splashadd_placeholder, resourceOf(shown.getDrawable(0)));
        // The loaded layer's intrinsic width equals the view's width, so the image was sized to
        // the view rather than kept at its file size.
        assertEquals(image.getWidth(), shown.getDrawable(1).getIntrinsicWidth());

        // The third news' image is missing on the server.
        pager().setCurrentItem(2, false);
        ImageView failed = card(2).findViewById(R.id.newsImage);
        // A failed load ends on img_placeholder, not the placeholder shown while loading.
        await("the error placeholder", () -> resourceOf(failed.getDrawable()) == R.drawable.img_placeholder);
    }

    @Test
    public void videoCardShowsYoutubeEmbed() {
        start();
        View card = card(1);
        WebView player = card.findViewById(R.id.youtube_layout_webview);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.newsImage).getVisibility());
        // Only the embed source is checked, so the rest of the loaded HTML can change without
        // breaking this test.
        assertTrue(shadowOf(player).getLastLoadData().data.contains("src=\"https://www.youtube.com/embed/M7lc1UVf-VE?"));
    }

    @Test
    public void onlyTheCurrentPagesVideoPlays() {
        start();
        ShadowWebView player = shadowOf((WebView) card(1).findViewById(R.id.youtube_layout_webview));
        // Page 0 is current at start, so the video on page 1 is paused. Making page 1 current
        // resumes it, an activity pause pauses it and a resume resumes it. Once page 0 is current
        // again, an activity pause and resume leaves it paused.
        assertPlayer(player, true, false);
        pager().setCurrentItem(1, false);
        assertPlayer(player, false, true);
        controller.pause();
        assertPlayer(player, true, false);
        controller.resume();
        assertPlayer(player, false, true);
        pager().setCurrentItem(0, false);
        assertPlayer(player, true, false);
        controller.pause().resume();
        assertPlayer(player, true, false);
    }

    @Test
    public void swipeUpShowsNextPage() {
        start();
        // Drags at the middle x from 90% of the height down to 10%, in eight 20 ms moves of a
        // tenth each (0.9 - 8 × 0.1 = 0.1), and lifts there at 180 ms. VerticalViewPager swaps the
        // axes, so ViewPager reads this as a leftward fling to the next page.
        long time = SystemClock.uptimeMillis();
        float x = pager().getWidth() / 2f;
        int height = pager().getHeight();
        pager().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, height * 0.9f, 0));
        for (int step = 1; step <= 8; step++) {
            pager().dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, MotionEvent.ACTION_MOVE, x, height * (0.9f - step * 0.1f), 0));
        }
        pager().dispatchTouchEvent(MotionEvent.obtain(time, time + 180, MotionEvent.ACTION_UP, x, height * 0.1f, 0));
        assertEquals(1, pager().getCurrentItem());
    }

    @Test
    public void readMoreOpensWebUrl() {
        MainActivity activity = start();
        card(0).findViewById(R.id.newsTimeDate).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.newsfeed.example/news/1", view.getDataString());
        card(1).findViewById(R.id.newsTimeDate).performClick();
        assertEquals("http://www.newsfeed.example/news/2", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * Native graphics mode makes the shared PNG hold real drawn pixels, which ImageIO reads back
     * below.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareAsksForStorageThenSharesPicture() throws IOException {
        MainActivity activity = start();
        View card = card(0);
        card.findViewById(R.id.share_news).performClick();
        // Without WRITE_EXTERNAL_STORAGE the click only requests it with code 1001. Robolectric
        // records that request as one started REQUEST_PERMISSIONS activity; the null check shows
        // nothing else was started.
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Once granted, a card's share button shares that card, and the fragment's onShareClick
        // shares the whole pager.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        card.findViewById(R.id.share_news).performClick();
        assertSharedPicture(activity, card);
        feed().onShareClick();
        assertSharedPicture(activity, pager());
    }

    @Test
    public void splashAdPageShowsAdImage() {
        start();
        pager().setCurrentItem(5, false);
        awaitAdImage();
    }

    @Test
    public void cardsSurviveRecreation() {
        start();
        pager().setCurrentItem(5, false);
        settle(0);
        Bundle state = new Bundle();
        controller.saveInstanceState(state).pause().stop().destroy();
        // The state goes through a Parcel, as when the system recreates the activity.
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        controller = Robolectric.buildActivity(MainActivity.class).setup(parcel.readBundle(getClass().getClassLoader()));
        awaitPages(14);
        // Pages 4 and 6, the posts on either side of the ad, must hold the same posts as before
        // the recreation.
        pager().setCurrentItem(5, false);
        assertEquals("Rail line to reopen in spring", text(card(4), R.id.newsTitle));
        assertEquals("Star striker signs a new contract", text(card(6), R.id.newsTitle));
        awaitAdImage();
    }

    /**
     * The first splash ad is an image 2 wide and 3 high.
     */
    private void awaitAdImage() {
        ImageView ad = pager().findViewById(R.id.adImage);
        // Compares width × 3 with height × 2 within 3, so a 2:3 image passes even with rounded
        // sides. For example, 200 × 301 gives 600 against 602.
        await("the ad image", () -> ad.getDrawable() != null
                && Math.abs(ad.getDrawable().getIntrinsicWidth() * 3 - ad.getDrawable().getIntrinsicHeight() * 2) < 3);
    }

    private static int resourceOf(Drawable drawable) {
        // Robolectric's shadow records the resource a drawable was created from; a null drawable
        // gives 0.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    private static void assertPlayer(ShadowWebView player, boolean paused, boolean resumed) {
        // settle lets queued pause or resume calls run first. The shadow's flags are then cleared,
        // so the next check sees only calls made after this one.
        settle(0);
        assertEquals("paused", paused, player.wasOnPauseCalled());
        assertEquals("resumed", resumed, player.wasOnResumeCalled());
        ReflectionHelpers.setField(player, "onPauseCalled", false);
        ReflectionHelpers.setField(player, "onResumeCalled", false);
    }

    private static void assertSharedPicture(MainActivity activity, View shared) throws IOException {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        // The stream extra is a file Uri, so its path is the PNG that startShareIntent wrote to
        // disk.
        File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        BufferedImage picture = ImageIO.read(file);
        assertEquals(shared.getWidth(), picture.getWidth());
        assertEquals(shared.getHeight(), picture.getHeight());
        // The card's white background, drawn by the native graphics.
        assertEquals(Color.WHITE, picture.getRGB(shared.getWidth() - 1, shared.getHeight() - 1));
    }
}
