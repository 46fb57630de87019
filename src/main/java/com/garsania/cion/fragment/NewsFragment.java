/*
 * Shows one news item as a card with a title, a body, a tappable date line that opens the item's
 * web link, and either an image or an embedded video. getInstance puts the News in the argument
 * bundle, and onCreate reads it back before onCreateView builds the view. An item whose post type
 * is "2" is treated as video: its id is taken from the file path and played in a WebView. The feed
 * fragment pauses and resumes that WebView through pauseYoutubePlayer and resumeYoutubePlayer as
 * pages change.
 */
package com.garsania.cion.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garsania.cion.R;
import com.garsania.cion.model.News;
import com.garsania.cion.util.Utils;

public class NewsFragment extends Fragment implements View.OnClickListener {
    public static final String KEY_NEWS = "KEY_NEWS";
    private ImageView mNewsImageIV;
    private TextView mNewsTitleTV;
    private TextView mNewsBodyTV;
    private TextView mNewsTimeTV;
    private News news;

    private WebView youtubePlayerWebView;

    private ImageView iv_share;
    private LinearLayout l_view;
    /**
     * Last path segment of the news file for video items; when it is null or empty the card shows
     * an image instead.
     */
    private String mYoutubeVideoId;


    public NewsFragment() {
        // Required empty public constructor
    }

    /**
     * Passing the item through arguments rather than a field lets the framework restore it when it
     * recreates the fragment.
     */
    public static NewsFragment getInstance(News news) {
        NewsFragment newsFragment = new NewsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_NEWS, news);
        newsFragment.setArguments(bundle);
        return newsFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            news = arguments.getParcelable(KEY_NEWS);
        }
    }

    private String getVideoId() {
        return mYoutubeVideoId;
    }

    /**
     * Returns null when there is no id. The id is URI-encoded before it goes into the embed
     * address, and autoplay is requested in the query.
     */
    public String getYoutubeVideoHtml() {
        String videoId = getVideoId();
        if (TextUtils.isEmpty(videoId)) {
            return null;
        }
        return "<body style=\"margin:0;padding:0\">\n" +
                "    <iframe style=\"margin:0px\"  width=\"100%\" height=\"100%\" src=\"https://www.youtube.com/embed/" + Uri.encode(videoId) + "?rel=0&autoplay=1&controls=1&showinfo=0&modestbranding=1&fs=0&cc_load_policy=0&iv_load_policy=3&autohide=0&enablejsapi=1&widgetid=1\" frameborder=\"0\" allowfullscreen=\"1\" allow=\"autoplay; encrypted-media\" allowfullscreen/>\n" +
                "</body>";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.news_card_model, container, false);
        rootView.setOnClickListener(this);

        // Without a News the card layout is returned unfilled, with no listeners on its children.
        if (news != null) {
            String post_typ = news.getPost_typ();
            if ("2".equals(post_typ)) {
                String file = news.getFile();
                if (!TextUtils.isEmpty(file)) {
                    // For example, "media/clip42" gives lastIndexOf 5 and the id "clip42". A value
                    // with no '/' gives -1, so the whole string becomes the id.
                    int lastIndexOf = file.lastIndexOf('/');
                    mYoutubeVideoId = file.substring(lastIndexOf + 1, file.length());
                }
            }
            mNewsTitleTV = rootView.findViewById(R.id.newsTitle);
            mNewsBodyTV = rootView.findViewById(R.id.newsBody);
            mNewsTimeTV = rootView.findViewById(R.id.newsTimeDate);
            mNewsImageIV = rootView.findViewById(R.id.newsImage);
            l_view = rootView.findViewById(R.id.ll_view);
            iv_share = rootView.findViewById(R.id.share_news);

            mNewsTimeTV.setOnClickListener(this);
            iv_share.setOnClickListener(this);


            mNewsTitleTV.setText(news.getTitle());
            mNewsBodyTV.setText(news.getContent());
            mNewsTimeTV.setText(" Read more click here / " + news.getPost_date());
            // The image loads only for non-video items; Glide shows one drawable while loading and
            // another on failure.
            if (TextUtils.isEmpty(mYoutubeVideoId)) {
                Glide.with(getContext()).load(news.getFile()).crossFade().centerCrop().error(R.drawable.img_placeholder).placeholder(R.drawable.splashadd_placeholder).diskCacheStrategy(DiskCacheStrategy.RESULT).into(mNewsImageIV);
            }
            youtubePlayerWebView = rootView.findViewById(R.id.youtube_layout_webview);
            if (!TextUtils.isEmpty(mYoutubeVideoId)) {
                WebSettings settings = youtubePlayerWebView.getSettings();
                // JavaScript must be on for the embedded player page to run.
                settings.setJavaScriptEnabled(true);
                settings.setPluginState(WebSettings.PluginState.ON);
                String data = getYoutubeVideoHtml();
                // Returning false keeps navigations inside this WebView instead of handing them to
                // another app.
                youtubePlayerWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return false;
                    }
                });
                youtubePlayerWebView.setWebChromeClient(new WebChromeClient());
                youtubePlayerWebView.setVisibility(View.VISIBLE);
                mNewsImageIV.setVisibility(View.GONE);
                youtubePlayerWebView.loadData(data, "text/html", "UTF-8");
            } else {
                youtubePlayerWebView.setVisibility(View.GONE);
                mNewsImageIV.setVisibility(View.VISIBLE);
                // Setting the field to null makes pauseYoutubePlayer and resumeYoutubePlayer do
                // nothing for image cards.
                youtubePlayerWebView = null;
            }
        }

        return rootView;
    }

    /**
     * NewsFeedFragment calls this for pages other than the selected one; it does nothing when no
     * player exists.
     */
    public void pauseYoutubePlayer() {
        if (null != youtubePlayerWebView) {
            youtubePlayerWebView.onPause();
        }
    }

    public void resumeYoutubePlayer() {
        if (null != youtubePlayerWebView) {
            youtubePlayerWebView.onResume();
        }
    }

    public void pauseYoutubeVideo() {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.newsTimeDate:
                onLinkClick();
                break;
            case R.id.share_news:
                onShareClick();
                break;
        }

    }

    /**
     * Captures the ll_view container as a bitmap for sharing. When write-storage permission is
     * missing, it only requests it and shares nothing on this tap.
     */
    public void onShareClick() {
        if (!Utils.isPermissionGranted(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1001);
        } else {
            Bitmap viewBitmap = Utils.getViewBitmap(l_view);
            Utils.startShareIntent(getActivity(), viewBitmap);
        }

    }

    public void onLinkClick() {
        String mWebURL = news.getWeb_url();
        if (!(mWebURL.startsWith("http://") || mWebURL.startsWith("https://"))) {
            mWebURL = "http://" + mWebURL;
        }
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mWebURL));
        getActivity().startActivity(browserIntent);
    }

}
