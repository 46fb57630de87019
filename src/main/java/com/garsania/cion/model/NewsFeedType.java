/*
 * Feeds the news screen can show; the menu picks ALL_NEWS or BOOKMARKS.
 */
package com.garsania.cion.model;

public enum NewsFeedType {
    ALL_NEWS, TOPICS, BOOKMARKS
}
