/*
 * Hosts a single NewsFeedFragment in the content area. It forwards the activity's resume and pause
 * to that fragment so its video players start and stop with the screen. It also turns the options
 * menu's items into feed types.
 */
package com.garsania.cion;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.garsania.cion.fragment.NewsFeedFragment;
import com.garsania.cion.model.NewsFeedType;

/**
 * Shows the news feed; its options menu is the menu screen that switches the feed type.
 */
public class MainActivity extends FragmentActivity {

    private NewsFeedFragment newsFeedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first start the fragment is created and added. After recreation the fragment manager
        // has already restored it, so it is looked up instead; adding a new one here would stack a
        // second feed over the restored one.
        if (savedInstanceState == null) {
            newsFeedFragment = new NewsFeedFragment();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, newsFeedFragment).commit();
        } else {
            newsFeedFragment = (NewsFeedFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        newsFeedFragment.resumeAllVideos();
    }

    @Override
    protected void onPause() {
        super.onPause();
        newsFeedFragment.pauseAllVideos();
    }

    public void moveToMenuScreen() {
        openOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.all_news:
                newsFeedFragment.updateNewsFeedType(NewsFeedType.ALL_NEWS);
                return true;
            case R.id.bookmarks:
                newsFeedFragment.updateNewsFeedType(NewsFeedType.BOOKMARKS);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
