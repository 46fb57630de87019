/*
 * Shared setup for the feed tests: each test gets a new local API and empty Glide caches, and
 * start builds MainActivity and waits for the 14-page all-news feed. await and settle pump the
 * main looper in real time, so replies from the app's background threads reach the UI. The other
 * helpers reach the pager, its adapter, the feed fragment and a card's text.
 */
package com.garsania.cion;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garsania.cion.adapter.FeedPageAdapter;
import com.garsania.cion.customViews.VerticalViewPager;
import com.garsania.cion.fragment.NewsFeedFragment;
import com.garsania.cion.stubs.NewsApiStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs MainActivity under Robolectric against the news API stand-in in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FeedTestBase {

    protected NewsApiStub api;
    protected ActivityController<MainActivity> controller;

    @Before
    public void startApi() throws Exception {
        api = new NewsApiStub();
        // Each test is a new start of the app: Glide's caches start empty too.
        ReflectionHelpers.setStaticField(Glide.class, "glide", null);
    }

    @After
    public void stopApi() {
        // Stopping the server frees its port; the next test's API points the proxy at its own new
        // port.
        api.stop();
    }

    protected MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        awaitPages(14);
        return controller.get();
    }

    /**
     * Idles the main looper, where Volley and Glide deliver, until the condition holds.
     */
    protected static void await(String what, BooleanSupplier condition) {
        // Polls in steps of about 20 ms of real time for up to 10 seconds, then fails with the
        // awaited thing's name.
        long end = System.currentTimeMillis() + 10000;
        do {
            settle(20);
            if (condition.getAsBoolean()) {
                return;
            }
        } while (System.currentTimeMillis() < end);
        fail("timed out waiting for " + what);
    }

    /**
     * Idles the main looper for a while of real time, for the app's network threads to deliver.
     */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // idle runs only what is already queued, so sleeping between idles lets network threads
        // post their replies. The final idle runs the last of them, and settle(0) still idles
        // twice.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void awaitPages(int count) {
        // The count alone is not enough; the pager must also have added a child view before cards
        // can be looked up.
        await(count + " pages", () -> adapter().getCount() == count && pager().getChildCount() > 0);
    }

    protected VerticalViewPager pager() {
        return controller.get().findViewById(R.id.pager);
    }

    protected FeedPageAdapter adapter() {
        return (FeedPageAdapter) pager().getAdapter();
    }

    protected NewsFeedFragment feed() {
        return (NewsFeedFragment) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    protected View card(int position) {
        // Works only for a news page whose fragment exists; other positions give a null fragment
        // and a NullPointerException.
        return adapter().getNewsFragmentAt(position).getView();
    }

    protected static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }
}
