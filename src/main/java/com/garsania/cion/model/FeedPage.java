package com.garsania.cion.model;

/**
 * A page of the feed pager: a News or a SplashAd.
 */
public interface FeedPage {
}
