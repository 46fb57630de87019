/*
 * Shows one splash ad as a full feed page. getInstance passes the SplashAd through the argument
 * bundle, onCreate reads it back, and onCreateView loads its image with Glide. Taps reach onClick,
 * which handles no view ids.
 */
package com.garsania.cion.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garsania.cion.R;
import com.garsania.cion.model.SplashAd;

public class SplashAdFragment extends Fragment implements View.OnClickListener {

    public static final String KEY_SPLASH_AD = "KEY_SPLASH_AD";
    private ImageView mAdImageIV;

    private SplashAd splashAd;

    public SplashAdFragment() {
        // Required empty public constructor
    }

    /**
     * Passing the ad through arguments lets the framework restore it when it recreates the
     * fragment.
     */
    public static SplashAdFragment getInstance(SplashAd splashAd) {
        SplashAdFragment splashAdFragment = new SplashAdFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_SPLASH_AD, splashAd);
        splashAdFragment.setArguments(bundle);
        return splashAdFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            splashAd = arguments.getParcelable(KEY_SPLASH_AD);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_splash_ad, container, false);

        rootView.setOnClickListener(this);

        // Without an ad the empty layout is returned.
        if (splashAd != null) {
            mAdImageIV = rootView.findViewById(R.id.adImage);
            // The final image is cached on disk but kept out of the memory cache, so each new page
            // reads it from disk or the network.
            Glide.with(getContext()).load(splashAd.getImage()).crossFade().diskCacheStrategy(DiskCacheStrategy.RESULT).skipMemoryCache(true).into(mAdImageIV);
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}
