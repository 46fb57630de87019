/*
 * Builds each news API URL by appending a script name, and for the category and bookmark calls a
 * query value as given, to one shared base URL.
 */
package com.garsania.cion;

public class Apis {

    private static final String BASE_URL = "http://www.newsfeed.example/api/";

    public static String getNews() {
        return BASE_URL + "get_news.php";
    }

    public static String getSplashAds() {
        return BASE_URL + "get_splash_adds.php";
    }

    public static String getNewsByCategory(String id) {
        return BASE_URL + "get_news_by_category.php?category=" + id;
    }

    public static String getBookmarkAll(String user) {
        return BASE_URL + "get_bookmarks.php?user=" + user;
    }
}
